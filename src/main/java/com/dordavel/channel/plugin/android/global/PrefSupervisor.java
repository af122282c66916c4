/*
 * Reads and writes two booleans in the private "ch_plugin_preferences" file. Each getter opens the
 * preferences again from the context it is given. Both values are true until first written.
 * Setters use apply, so the write reaches disk in the background while the new value is visible at
 * once.
 */
package com.dordavel.channel.plugin.android.global;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plug-in's settings kept on the device.
 */
public class PrefSupervisor {

    private static final String PREFERENCES = "ch_plugin_preferences";
    private static final String TRANSLATE_OPTION = "translate_option";
    private static final String POPUP_ALARM = "popup_alarm";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getTranslateOption(Context context) {
        // The default true matches SettingsStore's starting value, so a fresh install sees no
        // change when ChannelIO.initialize copies this in.
        return preferences(context).getBoolean(TRANSLATE_OPTION, true);
    }

    public static void setTranslateOption(Context context, boolean translate) {
        preferences(context).edit().putBoolean(TRANSLATE_OPTION, translate).apply();
    }

    public static boolean getPopupAlarm(Context context) {
        return preferences(context).getBoolean(POPUP_ALARM, true);
    }

    public static void setPopupAlarm(Context context, boolean popupAlarm) {
        preferences(context).edit().putBoolean(POPUP_ALARM, popupAlarm).apply();
    }
}
