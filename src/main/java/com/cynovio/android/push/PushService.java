package com.cynovio.android.push;

import android.content.Context;

/**
 * A push provider ("FCM" or "ADM") that issues the device's push token.
 */
public interface PushService {
    /**
     * PushServiceFactory gives FCM for any type other than "ADM".
     */
    String getPushType();

    void requestToken(Context context, RequestTokenCallback callback);
}
