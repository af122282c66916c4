package com.cynovio.android;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The SDK user id, shared by the SDK's modules. A change is announced with the local broadcast
 * "com.cynovio.core.USER_ID_CHANGED".
 */
public final class CynoVioSdk {

    public static final String ACTION_USER_ID_CHANGED = "com.cynovio.core.USER_ID_CHANGED";

    private static volatile String userId;

    private CynoVioSdk() {
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Sets the user id (null when logged out); the broadcast is sent only when the id changes.
     */
    public static void setUserId(Context context, String newUserId) {
        // Two nulls count as equal, so logging out twice sends only one broadcast.
        if (TextUtils.equals(userId, newUserId)) {
            return;
        }
        // The new id is stored before the broadcast goes out, so receivers reading getUserId see
        // it.
        userId = newUserId;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_USER_ID_CHANGED));
    }
}
