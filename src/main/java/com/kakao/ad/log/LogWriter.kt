package com.kakao.ad.log

/**
 * One destination of Logger's lines; logLevel is one of Logger's level flags.
 */
interface LogWriter {
    /**
     * t is null for a line without an exception.
     */
    fun log(logLevel: Int, message: String, t: Throwable?)
}
