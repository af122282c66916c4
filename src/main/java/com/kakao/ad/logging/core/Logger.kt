/*
 * Forwards each log call to every writer in `writers`. Each level method passes its own fixed
 * integer priority along with the message and optional throwable.
 */
package com.kakao.ad.logging.core

import com.kakao.ad.log.LogWriter
import com.kakao.ad.log.LogcatLogger
import com.kakao.ad.log.StackTraceLogger

object Logger {

    val instance get() = this

    /**
     * Writers receive each message in list order: `LogcatLogger` first, then `StackTraceLogger`.
     */
    private val writers: List<LogWriter> = listOf(
        LogcatLogger(),
        StackTraceLogger()
    )

    fun info(message: String, throwable: Throwable? = null) {
        dispatch(8, message, throwable)
    }

    fun verbose(message: String, throwable: Throwable? = null) {
        dispatch(32, message, throwable)
    }

    fun warn(message: String, throwable: Throwable? = null) {
        dispatch(4, message, throwable)
    }

    fun debug(message: String, throwable: Throwable? = null) {
        dispatch(16, message, throwable)
    }

    fun error(message: String, throwable: Throwable? = null) {
        dispatch(2, message, throwable)
    }

    /**
     * A writer that throws stops delivery to the writers after it.
     */
    private fun dispatch(priority: Int, message: String, throwable: Throwable?) {
        writers.forEach { it.log(priority, message, throwable) }
    }
}
