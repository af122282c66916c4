package com.cynovio.android;

import android.content.Context;
import android.provider.Settings;

import com.cynovio.android.util.TextUtil;

import java.util.UUID;

/**
 * Device facts the SDK reports.
 */
public final class SdkInfo {

    private static final SdkInfo INSTANCE = new SdkInfo();

    private SdkInfo() {
    }

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    /**
     * The device's ANDROID_ID, or a random UUID where there is none.
     */
    public String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A fresh UUID is made on each call where there is no ANDROID_ID, so the id then differs
        // between calls.
        return TextUtil.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId;
    }
}
