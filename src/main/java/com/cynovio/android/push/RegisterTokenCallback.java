package com.cynovio.android.push;

/**
 * Receives the result of CynoVioPush.registerToken, with the registered token's information on success.
 */
public interface RegisterTokenCallback {
    void onRegister(PushResult result, TokenInfo tokenInfo);
}
