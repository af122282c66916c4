/*
 * Static pass-throughs: each method hands its tag, message and, where given, Throwable to the
 * android.util.Log method of the same level, with nothing added or filtered. The private
 * constructor keeps the class from being instantiated.
 */
package com.cynovio.android;

import android.util.Log;

/**
 * Log output of the SDK, through android.util.Log.
 */
public final class CynoVioLog {

    private CynoVioLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
