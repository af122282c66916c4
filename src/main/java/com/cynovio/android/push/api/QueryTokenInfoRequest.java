/*
 * Token and push type of a token lookup; PushApiClient URL-encodes both into the query string of a
 * GET on the tokens path.
 */
package com.cynovio.android.push.api;

public class QueryTokenInfoRequest {
    private final String token;
    private final String pushType;

    public QueryTokenInfoRequest(String token, String pushType) {
        this.token = token;
        this.pushType = pushType;
    }

    String getToken() {
        return token;
    }

    String getPushType() {
        return pushType;
    }
}
