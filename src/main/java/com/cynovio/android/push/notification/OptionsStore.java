/*
 * Persists the default notification options as a JSON string under one key; load parses it again
 * on every call, and ChannelProvider reads it when creating the default channel.
 */
package com.cynovio.android.push.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynovio.android.push.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the default notification options, as their JSON.
 */
final class OptionsStore {
    private static final String TAG = "OptionsStore";
    /**
     * Shared with ChannelProvider, which keeps the channel name in this file.
     */
    static final String PREFERENCES_NAME = "com.cynovio.push.notification";
    private static final String KEY_OPTIONS = "options";

    private final SharedPreferences preferences;

    static OptionsStore getInstance(Context context) {
        return new OptionsStore(context);
    }

    private OptionsStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved options, or the default ones when none are saved.
     */
    CynoVioNotificationOptions load() {
        String json = preferences.getString(KEY_OPTIONS, null);
        if (json != null) {
            try {
                return new CynoVioNotificationOptions(new JSONObject(json));
            } catch (JSONException e) {
                // Malformed saved JSON is logged and falls through to the defaults; the bad value
                // stays stored.
                PushLog.e(TAG, "Failed to read notification options.", e);
            }
        }
        return CynoVioNotificationOptions.newDefaultOptions();
    }

    void save(CynoVioNotificationOptions options) {
        try {
            preferences.edit().putString(KEY_OPTIONS, options.toJSONObject().toString()).apply();
        } catch (JSONException e) {
            // If serializing fails nothing is written, so the previously saved options remain.
            PushLog.e(TAG, "Failed to save notification options.", e);
        }
    }
}
