package com.cynovio.android.push;

/**
 * Receives the token issued by a push provider.
 */
public interface RequestTokenCallback {
    /**
     * AdmPushService calls this on the UI thread.
     */
    void onReceive(PushResult result, String token);
}
