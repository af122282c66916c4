/*
 * The two severities a LogData entry can carry.
 */
package com.cynovio.android.logger;

public enum LogLevel {
    INFO,
    ERROR
}
