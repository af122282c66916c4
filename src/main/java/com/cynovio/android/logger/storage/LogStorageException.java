package com.cynovio.android.logger.storage;

/**
 * A log storage task failed; the cause tells why.
 */
public class LogStorageException extends Exception {
    private static final long serialVersionUID = -3384532906227331162L;

    /**
     * The message becomes cause.toString(), or null when there is no cause.
     */
    public LogStorageException(Throwable cause) {
        super(cause);
    }
}
