package com.cynovio.android.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.RequiresApi;

import com.cynovio.android.push.notification.util.NotificationUtils;

/**
 * The SDK's default notification channel: its name is the one set with
 * CynoVioNotification.setDefaultChannelName, else the application's name.
 */
final class ChannelProvider {
    private static final String KEY_CHANNEL_NAME = "default-channel-name";

    private final Context context;
    private final SharedPreferences preferences;

    static ChannelProvider getInstance(Context context) {
        // A new instance on every call. It holds the application context, never the caller's
        // activity.
        return new ChannelProvider(context.getApplicationContext());
    }

    private ChannelProvider(Context context) {
        this.context = context;
        // This is the same store as OptionsStore, under its own key.
        preferences = context.getSharedPreferences(OptionsStore.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    void setDefaultChannelName(String name) {
        preferences.edit().putString(KEY_CHANNEL_NAME, name).apply();
    }

    /**
     * Creates the channel or renames it to the current name. From API 26 importance, lights,
     * vibration, sound and badge belong to the channel: they follow the default options when the
     * channel is first created (the system keeps them afterwards).
     */
    @RequiresApi(26)
    NotificationChannel getDefaultChannel() {
        // A stored name wins. Until one is set, the application's name is used.
        String name = preferences.getString(KEY_CHANNEL_NAME, NotificationUtils.getApplicationName(context));
        CynoVioNotificationOptions options = OptionsStore.getInstance(context).load();
        NotificationChannel channel = new NotificationChannel(getDefaultChannelId(), name,
                NotificationUtils.getNotificationImportance(options.getPriority()));
        if (options.getLightColor() != CynoVioNotificationOptions.NOT_CONFIGURED) {
            channel.enableLights(true);
            channel.setLightColor(options.getLightColor());
        }
        if (options.getVibratePattern() != null) {
            channel.enableVibration(true);
            channel.setVibrationPattern(options.getVibratePattern());
        }
        if (options.getSound() != null) {
            channel.setSound(options.getSound(), null);
        }
        channel.setShowBadge(options.isBadgeEnabled());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        // The channel is read back from the manager so the caller sees the settings the system
        // kept, not the ones just built.
        return manager.getNotificationChannel(getDefaultChannelId());
    }

    String getDefaultChannelId() {
        // The id is fixed, so a rename changes only the shown name and the channel stays the same.
        return CynoVioNotification.DEFAULT_CHANNEL_ID;
    }
}
