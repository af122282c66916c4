/*
 * Holds a static close helper that ignores null and discards any IOException from close; unchecked
 * exceptions still propagate.
 */
package com.cynovio.android.push.util;

import java.io.Closeable;
import java.io.IOException;

public final class CloseableUtils {

    private CloseableUtils() {
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void closeSafety(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
