package com.cynovio.android.push;

import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;

/**
 * Push Log 출력
 */
public class PushLog {

    /**
     * Debug Level 로그를 출력
     *
     * @param tag Log Tag
     * @param msg Log message
     */
    public static void d(String tag, String msg) {
        CynoVioLog.d(tag, msg);
    }

    /**
     * Error Level 로그를 출력
     *
     * @param tag Log Tag
     * @param msg Log message
     */
    public static void e(String tag, String msg) {
        CynoVioLog.e(tag, msg);
    }

    /**
     * Error Level 로그를 출력
     *
     * @param tag Log Tag
     * @param msg Log message
     * @param tr  Log throwable
     */
    public static void e(String tag, String msg, @Nullable Throwable tr) {
        // A null throwable goes to the two-argument overload, so CynoVioLog never receives a null
        // throwable.
        if (null == tr) {
            CynoVioLog.e(tag, msg);
        } else {
            CynoVioLog.e(tag, msg, tr);
        }
    }

    /**
     * Warning Level 로그를 출력
     *
     * @param tag Log Tag
     * @param msg Log message
     */
    public static void w(String tag, String msg) {
        CynoVioLog.w(tag, msg);
    }

    /**
     * Warning Level 로그를 출력
     *
     * @param tag Log Tag
     * @param msg Log message
     * @param tr  Log throwable
     */
    public static void w(String tag, String msg, @Nullable Throwable tr) {
        // Same null routing as the error overload.
        if (null == tr) {
            CynoVioLog.w(tag, msg);
        } else {
            CynoVioLog.w(tag, msg, tr);
        }
    }

    /**
     * Info Level 로그를 출력
     *
     * @param tag Log Tag
     * @param msg Log message
     */
    public static void i(String tag, String msg) {
        CynoVioLog.i(tag, msg);
    }

}
