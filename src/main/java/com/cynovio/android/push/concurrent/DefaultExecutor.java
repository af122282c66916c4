package com.cynovio.android.push.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads for network and image work.
 */
public final class DefaultExecutor {

    /**
     * A cached pool with no upper bound. Each task finds an idle thread or gets a new one, and
     * idle threads end after a while.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private DefaultExecutor() {
    }

    public static ExecutorService getExecutor() {
        return executor;
    }
}
