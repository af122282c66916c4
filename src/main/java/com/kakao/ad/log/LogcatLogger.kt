/*
 * Sends each log call to Logcat under one fixed tag and picks the Log method from the level flag;
 * any other level value writes nothing.
 */
package com.kakao.ad.log

import android.util.Log

class LogcatLogger : LogWriter {
    private val tag = "KakaoAdTracker"
    override fun log(logLevel: Int, message: String, t: Throwable?) {
        // Level flags: 2 error, 4 warn, 8 info, 16 debug, 32 verbose
        when (logLevel) {
            2 -> Log.e(tag, message, t)
            4 -> Log.w(tag, message, t)
            8 -> Log.i(tag, message, t)
            16 -> Log.d(tag, message, t)
            32 -> Log.v(tag, message, t)
        }
    }
}
