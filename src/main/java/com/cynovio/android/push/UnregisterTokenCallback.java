package com.cynovio.android.push;

/**
 * Receives the result of CynoVioPush.unregisterToken, with the unregistered token (null when none was registered).
 */
public interface UnregisterTokenCallback {
    void onUnregister(PushResult result, String token);
}
