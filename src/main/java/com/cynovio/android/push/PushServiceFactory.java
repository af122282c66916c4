/*
 * Maps a push type to its provider: only the exact string "ADM" gives the ADM service; any other
 * value, null or "adm" included, gives FCM.
 */
package com.cynovio.android.push;

import android.content.Context;

import com.cynovio.android.push.adm.AdmPushService;
import com.cynovio.android.push.fcm.FcmPushService;

/**
 * Creates the provider of a push type.
 */
final class PushServiceFactory {

    private PushServiceFactory() {
    }

    static PushService create(Context context, String pushType) {
        if ("ADM".equals(pushType)) {
            return new AdmPushService();
        }
        return new FcmPushService();
    }
}
