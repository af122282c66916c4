package com.cynovio.android.push.error;

/**
 * An error answered by the push server: its result code and message.
 */
public class PushError {
    private final int code;
    private final String message;
    private final Throwable cause;

    public PushError(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Whatever the constructor received, unchecked, so it may be null. This class is no Throwable.
     */
    public Throwable getCause() {
        return cause;
    }
}
