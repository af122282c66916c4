/*
 * Moves notification options from the legacy store: isMigrationNeeded checks for the stored JSON,
 * and getLegacyOptions returns it as options, so a caller checks first and then reads once.
 */
package com.cynovio.android.push.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynovio.android.push.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves the notification options that earlier versions kept in the "toast.pushsdk" store.
 */
final class OptionsMigrator {
    private static final String TAG = "OptionsMigrator";
    private static final String LEGACY_PREFERENCES_NAME = "toast.pushsdk";
    private static final String KEY_LEGACY_OPTIONS = "notificationOptions";

    private final SharedPreferences legacyPreferences;

    static OptionsMigrator getInstance(Context context) {
        return new OptionsMigrator(context);
    }

    private OptionsMigrator(Context context) {
        legacyPreferences = context.getSharedPreferences(LEGACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    boolean isMigrationNeeded() {
        return legacyPreferences.contains(KEY_LEGACY_OPTIONS);
    }

    /**
     * Reads the legacy options and removes them, so that they are moved once.
     */
    CynoVioNotificationOptions getLegacyOptions() {
        String json = legacyPreferences.getString(KEY_LEGACY_OPTIONS, null);
        // The key is removed before parsing, so unreadable legacy data is dropped rather than
        // retried, and isMigrationNeeded turns false at once because apply updates memory
        // immediately.
        legacyPreferences.edit().remove(KEY_LEGACY_OPTIONS).apply();
        try {
            return new CynoVioNotificationOptions(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            PushLog.e(TAG, "Failed to read legacy notification options.", e);
            return CynoVioNotificationOptions.newDefaultOptions();
        }
    }
}
