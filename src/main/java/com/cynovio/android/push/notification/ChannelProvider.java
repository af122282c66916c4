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
    private static final String PREFERENCES_NAME = "com.cynovio.push.notification";
    private static final String KEY_CHANNEL_NAME = "default-channel-name";

    private final Context context;
    private final SharedPreferences preferences;

    static ChannelProvider getInstance(Context context) {
        return new ChannelProvider(context.getApplicationContext());
    }

    private ChannelProvider(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    void setDefaultChannelName(String name) {
        preferences.edit().putString(KEY_CHANNEL_NAME, name).apply();
    }

    /**
     * Creates the channel or renames it to the current name; its importance follows the default
     * options' priority when it is first created.
     */
    @RequiresApi(26)
    NotificationChannel getDefaultChannel() {
        String name = preferences.getString(KEY_CHANNEL_NAME, NotificationUtils.getApplicationName(context));
        int importance = NotificationUtils.getNotificationImportance(OptionsStore.getInstance(context).load().getPriority());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(getDefaultChannelId(), name, importance));
        return manager.getNotificationChannel(getDefaultChannelId());
    }

    String getDefaultChannelId() {
        return CynoVioNotification.DEFAULT_CHANNEL_ID;
    }
}
