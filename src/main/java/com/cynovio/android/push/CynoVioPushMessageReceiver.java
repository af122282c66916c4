/*
 * Receivers built on this class get every message tagged with the same fixed channel ID, and
 * subclasses decide what to do in onMessageReceived. The final helpers let a subclass check
 * foreground state and post notifications through CynoVioNotification. They also build a content
 * PendingIntent whose form depends on the platform API level.
 */
package com.cynovio.android.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.application.ActivityLifecycleTracker;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.CynoVioRemoteMessage;
import com.cynovio.android.push.notification.CynoVioNotification;
import com.cynovio.android.push.notification.util.NotificationUtils;

/**
 * Base for app receivers. onReceive is final and unpacks the extras set by
 * CynoVioPushMessageHandler, then hands them to onMessageReceived.
 */
public abstract class CynoVioPushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // The message is null if the broadcast lacks the extra. The sender is null when post was
        // given no sender.
        final CynoVioPushMessage message = intent.getParcelableExtra(CynoVioPushMessageHandler.PUSH_MESSAGE_KEY);
        final String sender = intent.getStringExtra(CynoVioPushMessageHandler.PUSH_SENDER_KEY);
        // Every message from this path carries the same channel ID, which the notify overloads
        // below then use.
        final CynoVioRemoteMessage remoteMessage = new CynoVioRemoteMessage("toast-default-channel", message, sender);
        onMessageReceived(context, remoteMessage);
    }

    public abstract void onMessageReceived(@NonNull Context context, @NonNull CynoVioRemoteMessage message);

    public final boolean isAppForeground() {
        return ActivityLifecycleTracker.isForeground();
    }

    public final void notify(@NonNull Context context, @NonNull CynoVioRemoteMessage message) {
        CynoVioNotification.notify(context, message.getChannelId(), message.getMessage());
    }

    public final void notify(@NonNull Context context, @NonNull CynoVioRemoteMessage message, @Nullable PendingIntent contentIntent) {
        CynoVioNotification.notify(context, message.getChannelId(), message.getMessage(), contentIntent);
    }

    public final void notify(@NonNull Context context, int id, @NonNull Notification notification) {
        CynoVioNotification.notify(context, id, notification);
    }

    /**
     * Deprecated. It only wraps the caller's PendingIntent through
     * CynoVioNotification.getServiceIntent and may return null.
     */
    @Deprecated
    @Nullable
    public final PendingIntent getNotificationServiceIntent(@NonNull Context context, @NonNull CynoVioRemoteMessage message, @Nullable PendingIntent contentIntent) {
        return CynoVioNotification.getServiceIntent(context, message.getMessage(), contentIntent);
    }

    /**
     * SDK 레벨이 30 초과인 경우 Activity 를 직접 실행하는 PendingIntent 를 반환
     *
     * @param context       Context
     * @param message       RemoteMessage
     * @param contentIntent PendingIntent
     * @return PendingIntent
     */
    @Nullable
    public final PendingIntent getContentIntent(@NonNull Context context, @NonNull CynoVioRemoteMessage message, @NonNull Intent contentIntent) {
        // SDK 30 초과 인 경우
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            // Analytics 관련 값을 세팅
            Bundle analyticsData = new Bundle();
            // This branch starts the activity directly with no service step. The message is
            // therefore attached to the content intent itself, nested in a bundle under the
            // analytics-data extra.
            analyticsData.putParcelable("cynovio.push.message", message.getMessage());
            contentIntent.putExtra("cynovio.push.analytics.data", analyticsData);

            // FLAG 값 설정
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // A fresh request code from createNewId keeps this PendingIntent from replacing
            // another notification's. FLAG_IMMUTABLE gives the mutability flag that API 31 and
            // above require.
            return PendingIntent.getActivity(context,
                    NotificationUtils.createNewId(), contentIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // SDK 30 이하 인 경우
        else {
            // 앱에 정의 되어있는 PendingIntent; a new request code per call keeps
            // FLAG_UPDATE_CURRENT from overwriting another notification's extras.
            final PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, NotificationUtils.createNewId(), contentIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The activity PendingIntent is passed to getServiceIntent. The caller gets that
            // result, which may be null, and not the activity intent itself.
            return CynoVioNotification.getServiceIntent(context, message.getMessage(), pendingIntent);
        }
    }

}
