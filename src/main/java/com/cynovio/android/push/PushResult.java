/*
 * Holds the result of a push operation: a numeric code, a message and an optional cause. Code 0
 * means success and any other code means failure. The factory methods give fixed codes: 0 for
 * success, 100 when the SDK is not initialized and 102 for an invalid user ID.
 */
package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushResult {

    /**
     * 초기화 되지 않은 상태
     */
    public static PushResult newNotInitialize() {
        return new PushResult(100, "You must initialize the CynoVioPush by calling CynoVioPush.initialize(...).");
    }

    /**
     * UserId 가 없거나 잘못된 경우
     */
    public static PushResult newUserInvalid() {
        return new PushResult(102, "user id is null or empty");
    }

    /**
     * 응답 성공 정보
     */
    public static PushResult newSuccess() {
        return new PushResult(0, "SUCCESS");
    }

    private final int code;
    @NonNull
    private final String message;
    @Nullable
    private final Throwable cause;

    public PushResult(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
        cause = null;
    }

    public PushResult(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * Depends only on the code, so a result with code 0 counts as success whatever its message or
     * cause.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Prints as JSON with a two-space indent. A null cause removes the key instead of writing
        // null, and a JSONException falls back to Object's default string.
        try {
            return new JSONObject()
                    .put("isSuccess", isSuccess())
                    .put("code", code)
                    .put("message", message)
                    .put("cause", cause)
                    .toString(2);
        } catch (JSONException e) {
            return super.toString();
        }
    }

}
