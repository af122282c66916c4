/*
 * Passes log messages to the AdCore instance fetched when the logger is built, adding the
 * throwable's stack trace after a newline.
 */
package com.kakao.ad.log

import android.util.Log
import com.kakao.ad.core.AdCore

class StackTraceLogger : LogWriter {
    private val delegate = AdCore.getInstance()

    override fun log(logLevel: Int, message: String, t: Throwable?) {
        if (t == null) {
            delegate.log(message)
        } else {
            delegate.log("$message\n${Log.getStackTraceString(t)}")
        }
    }
}
