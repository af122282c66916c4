/*
 * Immutable holder filled once per exchange: the numeric status, its reason phrase and the decoded
 * body text, which may be null when no body could be read.
 */
package com.cynovio.android.http;

/**
 * Status line and body of an HTTP response.
 */
public class HttpResponse {
    private final int code;
    private final String message;
    private final String body;

    public HttpResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }
}
