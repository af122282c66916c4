package com.cynovio.android.push;

/**
 * Receives the result of CynoVioPush.queryTokenInfo.
 */
public interface QueryTokenInfoCallback {
    /**
     * Called once with both the outcome and the token information.
     */
    void onQuery(PushResult result, TokenInfo tokenInfo);
}
