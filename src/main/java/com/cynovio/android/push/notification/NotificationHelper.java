/*
 * Process-wide singleton that links stored options, channel lookup and posting. showNotification
 * resolves the channel id and picks the tap intent. It then runs a NotificationTask with the
 * options loaded at that moment, and posts the result through NotificationManagerCompat. The
 * constructor moves legacy options into the store when the migrator asks for it, so that happens
 * before this instance serves any getOptions call.
 */
package com.cynovio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.util.NotificationUtils;

/**
 * Helper class to load, store the configurations and show the notification.
 */
class NotificationHelper {
    private static NotificationHelper instance;

    public static NotificationHelper getInstance(@NonNull Context context) {
        // Only the first caller's context builds the instance; contexts passed on later calls are
        // ignored.
        if (instance == null) {
            instance = new NotificationHelper(context);
        }

        return instance;
    }

    private final Context context;

    private final OptionsStore optionStorage;

    private final NotificationManagerCompat notificationManager;

    private final ChannelProvider channelManager;

    private NotificationHelper(Context context) {
        // Keeps the application context, so a shorter-lived context passed in is not held by the
        // singleton.
        this.context = context.getApplicationContext();
        optionStorage = OptionsStore.getInstance(this.context);
        notificationManager = NotificationManagerCompat.from(this.context);
        channelManager = ChannelProvider.getInstance(this.context);

        OptionsMigrator optionsMigrator = OptionsMigrator.getInstance(this.context);
        if (optionsMigrator.isMigrationNeeded()) {
            // Saving through setOptions makes the migrated options what getOptions returns
            // afterwards.
            setOptions(optionsMigrator.getLegacyOptions());
        }
    }

    CynoVioNotificationOptions getOptions() {
        return optionStorage.load();
    }

    void setOptions(@NonNull CynoVioNotificationOptions options) {
        optionStorage.save(options);
    }

    @Deprecated
    @Nullable
    PendingIntent createServiceIntent(@NonNull CynoVioPushMessage message, @NonNull PendingIntent contentIntent) {
        Intent intent = new Intent(context, CynoVioNotificationService.class);
        intent.putExtra(CynoVioNotificationService.PUSH_MESSAGE_KEY, message);
        intent.putExtra(CynoVioNotificationService.CONTENT_INTENT_KEY, contentIntent);

        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there; older versions use FLAG_UPDATE_CURRENT alone.
        int flag = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                PendingIntent.FLAG_UPDATE_CURRENT;
        // A fresh request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT cannot
        // overwrite another notification's extras.
        return PendingIntent.getService(context, NotificationUtils.createNewId(), intent, flag);
    }

    /**
     * Shows the notification.
     *
     * @param notificationChannelId The id of the notification channel of the notification to be shown
     * @param message        The push message to show
     * @param contentIntent  The content intent to use
     */
    void showNotification(@Nullable String notificationChannelId, @NonNull CynoVioPushMessage message,
                          @NonNull PendingIntent contentIntent) {
        // Only the DEFAULT_CHANNEL_ID placeholder is replaced; any other id passes through
        // unchanged. On API 26+ the id is read from the default channel object, below that from
        // the stored default id.
        if (CynoVioNotification.DEFAULT_CHANNEL_ID.equals(notificationChannelId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannelId = channelManager.getDefaultChannel().getId();
            } else {
                notificationChannelId = channelManager.getDefaultChannelId();
            }
        }

        // Up to API 30 a tap goes through CynoVioNotificationService, which handles analytics, the
        // listener and the URL. Above that the caller's content intent is used directly and the
        // service is bypassed.
        PendingIntent finalIntent = Build.VERSION.SDK_INT <= Build.VERSION_CODES.R ? createServiceIntent(message, contentIntent) :
                contentIntent;
        NotificationTask task = new NotificationTask(NotificationUtils.createNewId(), notificationChannelId, message,
                finalIntent);
        // Options are read at show time, so a setOptions call applies to notifications shown
        // later.
        task.execute(context, getOptions(), new NotificationTask.ResultCallback() {
            @Override
            public void onResult(int notificationId, Notification notification) {
                postNotification(notificationId, notification);
            }
        });
    }

    void postNotification(int notificationId, @NonNull Notification notification) {
        notificationManager.notify(notificationId, notification);
    }
}
