/*
 * Builds futures that are already done: immediate runs a FutureTask on the calling thread before
 * returning, so get returns the value at once without blocking.
 */
package com.cynovio.android.push.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class Futures {

    private Futures() {
    }

    /**
     * An already completed future holding the value.
     */
    public static <T> Future<T> immediate(final T value) {
        FutureTask<T> future = new FutureTask<>(new Callable<T>() {
            @Override
            public T call() {
                return value;
            }
        });
        future.run();
        return future;
    }
}
