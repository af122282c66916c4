/*
 * Wraps one named SharedPreferences file opened in private mode and stores strings as given;
 * writes use apply, so they reach memory at once and disk in the background.
 */
package com.cynovio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A private preference store of string values.
 */
public class SecurePreferences {

    private final SharedPreferences preferences;

    public SecurePreferences(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
