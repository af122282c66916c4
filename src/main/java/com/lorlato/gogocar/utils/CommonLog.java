/*
 * Static helpers over android.util.Log with a fixed tag unless one is given; String.valueOf writes
 * a null message as the text "null".
 */
package com.lorlato.gogocar.utils;

import android.util.Log;

public class CommonLog {

    private static final String TAG = "gogocar";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
