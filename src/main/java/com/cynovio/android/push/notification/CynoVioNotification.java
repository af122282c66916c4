package com.cynovio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.listener.OnActionListener;
import com.cynovio.android.push.listener.OnClickListener;
import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.listener.ReplyActionListener;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.util.NotificationUtils;

/**
 * This class provides how to show or set the options of the notification.
 */
public final class CynoVioNotification {
    /**
     * The default notification channel id
     */
    public static final String DEFAULT_CHANNEL_ID = "toast-default-channel";

    /**
     * Sets the default notification channel name for the SDK.
     *
     * @param context        application context
     * @param defaultChannelName default notification channel name
     */
    public static void setDefaultChannelName(@NonNull Context context, @NonNull String defaultChannelName) {
        // The name goes to the channel provider that NotificationHelper also uses. It applies to
        // the channel that DEFAULT_CHANNEL_ID resolves to when a notification is shown.
        ChannelProvider.getInstance(context).setDefaultChannelName(defaultChannelName);
    }

    /**
     * Set the default notification options used when converting {@link CynoVioPushMessage} to {@link Notification}.
     *
     * @param context application context
     * @param options the options to set
     */
    public static void setDefaultOptions(@NonNull Context context, @NonNull CynoVioNotificationOptions options) {
        // Options are stored, not applied to notifications already posted. Each later notify call
        // reads the stored options when it builds its notification.
        NotificationHelper.getInstance(context).setOptions(options);
    }

    /**
     * Gets the default notification options to create a {@link Notification} from {@link CynoVioPushMessage} object.
     *
     * @param context application context
     * @return notification options
     */
    @NonNull
    public static CynoVioNotificationOptions getDefaultOptions(@NonNull Context context) {
        return NotificationHelper.getInstance(context).getOptions();
    }

    /**
     * Sets the listener to handle when user clicks an action button in the notification.
     *
     * @param onActionListener on action listener
     */
    public static void setOnActionListener(@Nullable OnActionListener onActionListener) {
        // Action and click listeners are registered under separate types, so setting one never
        // replaces the other.
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION, onActionListener);
    }

    /**
     * Sets the listener to handle when a user clicks the notification.
     *
     * @param onClickListener on click listener
     */
    public static void setOnClickListener(@Nullable OnClickListener onClickListener) {
        PushListenerManager.getInstance().setListener(PushListener.Type.CLICK_NOTIFICATION, onClickListener);
    }

    /**
     * Shows notification from {@link CynoVioPushMessage}.
     *
     * The default notification channel will be used.
     *
     * @param context application context
     * @param message push message object
     */
    public static void notify(@NonNull Context context, @NonNull CynoVioPushMessage message) {
        // With no caller-supplied intent, the click target comes from NotificationUtils for this
        // message.
        PendingIntent contentIntent = NotificationUtils.getApplicationContentIntent(context, message);
        // DEFAULT_CHANNEL_ID works as a marker. NotificationHelper swaps it for the channel
        // provider's default channel id before building.
        NotificationHelper.getInstance(context).showNotification(DEFAULT_CHANNEL_ID, message, contentIntent);
    }

    /**
     * Shows notification from {@link CynoVioPushMessage} with custom content intent.
     *
     * The {@code contentIntent} will be used when a user clicks the notification.
     *
     * @param context       application context
     * @param message       push message object
     * @param contentIntent pending intent used when a user clicks the notification
     */
    public static void notify(@NonNull Context context, @NonNull CynoVioPushMessage message, @NonNull PendingIntent contentIntent) {
        NotificationHelper.getInstance(context).showNotification(DEFAULT_CHANNEL_ID, message, contentIntent);
    }

    /**
     * Shows notification from {@link CynoVioPushMessage} with the given notification channel.
     *
     * @param context        application context
     * @param notificationChannelId notification channel id
     * @param message        push message object
     */
    public static void notify(@NonNull Context context, @NonNull String notificationChannelId,
                              @NonNull CynoVioPushMessage message) {
        PendingIntent contentIntent = NotificationUtils.getApplicationContentIntent(context, message);
        // Any id other than DEFAULT_CHANNEL_ID is passed through unchanged.
        NotificationHelper.getInstance(context).showNotification(notificationChannelId, message, contentIntent);
    }

    /**
     * Shows notification from {@link CynoVioPushMessage} with custom content intent.
     *
     * The
     * {@code contentIntent} will be used when a user clicks the notification.
     *
     * It is the same as {@link #notify(Context, CynoVioPushMessage, PendingIntent)} except notification channel id.
     *
     * @param context               application context
     * @param notificationChannelId notification channel id
     * @param message               push message object
     * @param contentIntent         pending intent used when a user clicks the notification
     */
    public static void notify(@NonNull Context context, @NonNull String notificationChannelId,
                              @NonNull CynoVioPushMessage message, @NonNull PendingIntent contentIntent) {
        NotificationHelper.getInstance(context).showNotification(notificationChannelId, message, contentIntent);
    }

    /**
     * Shows the notification.
     *
     * @param context        application context
     * @param notificationId notification id
     * @param notification   notification to post
     */
    public static void notify(@NonNull Context context, int notificationId, @NonNull Notification notification) {
        // Posts the given notification as it is: no stored options, channel substitution or click
        // service are applied. Posting again with the same id replaces the notification already
        // shown.
        NotificationHelper.getInstance(context).postNotification(notificationId, notification);
    }

    /**
     * Create a service intent from the {@link CynoVioPushMessage}.
     *
     * @param context       application context
     * @param message       push message object
     * @param contentIntent content intent
     * @return service intent
     */
    @Nullable
    @Deprecated
    public static PendingIntent getServiceIntent(@NonNull Context context, @NonNull CynoVioPushMessage message,
                                                 @NonNull PendingIntent contentIntent) {
        // Returns whatever createServiceIntent gives, which the annotation allows to be null.
        return NotificationHelper.getInstance(context).createServiceIntent(message, contentIntent);
    }

    /**
     * Sets the listener to handle when user clicks an action button in the notification.
     *
     * @param replyActionListener on reply action listener
     */
    @Deprecated
    public static void setReplyActionListener(@Nullable ReplyActionListener replyActionListener) {
        // Stored under its own listener type, separate from the one set by setOnActionListener, so
        // the two do not replace each other.
        PushListenerManager.getInstance().setListener(PushListener.Type.DEPRECATED_RECEIVE_ACTION, replyActionListener);
    }
}
