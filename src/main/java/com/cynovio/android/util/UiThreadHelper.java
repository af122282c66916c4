package com.cynovio.android.util;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadHelper {

    /**
     * One handler on the main looper serves every post from any thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private UiThreadHelper() {
    }

    /** Runs at once on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the runnable finishes before this returns; from other threads it
            // runs later.
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }
}
