/*
 * Turns one message into a notification: execute applies the configured options to a
 * NotificationCompat builder, may block to load the image, adds one action per recognized button
 * and hands the built notification with its id to ResultCallback. createAction puts the message
 * and an action-data bundle under the same extra keys that NotificationActionReceiver reads, so
 * both sides must change together.
 */
package com.cynovio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.util.BitmapLoader;
import com.cynovio.android.push.notification.util.NotificationUtils;
import com.cynovio.android.util.TextUtil;

/**
 * Builds the notification of a message with the given options: title, body, image and action
 * buttons. A button that opens the app or a URL carries the message and its action data for
 * NotificationLaunchTracker; a reply or dismiss button goes to NotificationActionReceiver.
 */
class NotificationTask {
    private static final String TAG = "NotificationTask";

    /**
     * The id and channel are also written into every button's action data, so the receiver can
     * address this notification.
     */
    private final int notificationId;
    private final String channelId;
    private final CynoVioPushMessage message;
    /**
     * Used for a tap on the notification body; button taps get their own intents.
     */
    private final PendingIntent contentIntent;

    NotificationTask(int notificationId, String channelId, CynoVioPushMessage message, PendingIntent contentIntent) {
        this.notificationId = notificationId;
        this.channelId = channelId;
        this.message = message;
        this.contentIntent = contentIntent;
    }

    /**
     * Builds on the calling thread (an image is loaded there too) and hands the result over.
     */
    void execute(Context context, CynoVioNotificationOptions options, ResultCallback callback) {
        // The options' icon wins when configured; otherwise the app icon is used, and if that
        // resolves to 0 the builder falls back to the system default app icon.
        int smallIcon = options.getSmallIcon() != CynoVioNotificationOptions.NOT_CONFIGURED ? options.getSmallIcon()
                : NotificationUtils.getApplicationIcon(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon != 0 ? smallIcon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getBody()))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // Unconfigured values are left at the builder defaults rather than set to NOT_CONFIGURED.
        if (options.getPriority() != CynoVioNotificationOptions.NOT_CONFIGURED) {
            builder.setPriority(options.getPriority());
        }
        if (options.getColor() != CynoVioNotificationOptions.NOT_CONFIGURED) {
            builder.setColor(options.getColor());
        }
        if (options.getLightColor() != CynoVioNotificationOptions.NOT_CONFIGURED) {
            builder.setLights(options.getLightColor(), options.getLightOnMs(), options.getLightOffMs());
        }
        if (options.getVibratePattern() != null) {
            builder.setVibrate(options.getVibratePattern());
        }
        if (options.getSound() != null) {
            builder.setSound(options.getSound());
        }
        // Only disabling changes the badge; an enabled badge keeps the builder default.
        if (!options.isBadgeEnabled()) {
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
        }

        if (!TextUtil.isEmpty(message.getImageUrl())) {
            Bitmap image = null;
            try {
                // get blocks this thread until the image is loaded; any failure, including
                // interruption, is logged and the notification is built without the image.
                image = new BitmapLoader(message.getImageUrl()).load(context).get();
            } catch (Exception e) {
                PushLog.e(TAG, "Failed to load image: " + message.getImageUrl(), e);
            }
            if (image != null) {
                // This second setStyle replaces the BigTextStyle, so the body moves to the
                // picture's summary text.
                builder.setLargeIcon(image)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(message.getBody()));
            }
        }

        for (ButtonInfo button : message.getButtons()) {
            // Buttons with an unrecognized type are skipped, so a message with only such buttons
            // shows none.
            if (button.getButtonType() != ButtonInfo.ButtonType.UNKNOWN) {
                builder.addAction(createAction(context, button));
            }
        }

        // The callback runs on the same thread as execute, after any image load.
        callback.onResult(notificationId, builder.build());
    }

    private NotificationCompat.Action createAction(Context context, ButtonInfo button) {
        final PushAction.ActionType type = PushAction.ActionType.from(button.getButtonType());

        Bundle actionData = new Bundle();
        actionData.putInt("cynovio.push.action.notification.id", notificationId);
        actionData.putString("cynovio.push.action.notification.channel", channelId);
        actionData.putString("cynovio.push.action.type", type.name());
        // The outer bundle travels as one intent extra; the message is parceled through
        // CynoVioPushMessage.writeToParcel.
        Bundle data = new Bundle();
        data.putParcelable("cynovio.push.message", message);
        data.putBundle("cynovio.push.action.data", actionData);

        PendingIntent actionIntent;
        // Opening buttons launch an activity directly; reply and dismiss go to the broadcast
        // receiver.
        if (type == PushAction.ActionType.OPEN_APP || type == PushAction.ActionType.OPEN_URL) {
            Intent intent = type == PushAction.ActionType.OPEN_URL ? NotificationUtils.getOpenURLIntent(button.getLink())
                    : NotificationUtils.getLaunchIntentForPackage(context);
            intent.putExtra("cynovio.push.analytics.data", data);
            // A new request code per intent keeps this PendingIntent from matching another
            // button's equal intent, whose extras FLAG_UPDATE_CURRENT would overwrite.
            actionIntent = PendingIntent.getActivity(context, NotificationUtils.createNewId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            Intent intent = new Intent(context, NotificationActionReceiver.class)
                    .putExtra("cynovio.push.analytics.data", data);
            // The system writes a reply's text into the intent, so from API 31 it must be mutable.
            int mutability = type != PushAction.ActionType.REPLY ? PendingIntent.FLAG_IMMUTABLE
                    : Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_MUTABLE : 0;
            actionIntent = PendingIntent.getBroadcast(context, NotificationUtils.createNewId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | mutability);
        }

        // Icon 0 means the action has no icon.
        NotificationCompat.Action.Builder action = new NotificationCompat.Action.Builder(0, button.getName(), actionIntent);
        if (type == PushAction.ActionType.REPLY) {
            // The button's hint is shown as the reply field's label.
            action.addRemoteInput(new RemoteInput.Builder(NotificationActionReceiver.KEY_REPLY_TEXT)
                    .setLabel(button.getHint()).build());
        }
        return action.build();
    }

    interface ResultCallback {
        void onResult(int notificationId, Notification notification);
    }
}
