/*
 * Push type and token of an unregistration, sent URL-encoded in the query of a DELETE; note the
 * constructor takes push type first.
 */
package com.cynovio.android.push.api;

public class UnregisterTokenRequest {
    private final String pushType;
    private final String token;

    public UnregisterTokenRequest(String pushType, String token) {
        this.pushType = pushType;
        this.token = token;
    }

    String getPushType() {
        return pushType;
    }

    String getToken() {
        return token;
    }
}
