/*
 * Delivers one received push message inside the app. It first records a RECEIVED analytics event
 * when the message allows analytics. It then broadcasts the message to the app's own receivers for
 * the message-event action, or shows a notification itself when none resolve. PushListenerManager
 * is told in both cases, together with whether the app was in the foreground.
 */
package com.cynovio.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.application.ActivityLifecycleTracker;
import com.cynovio.android.push.analytics.CynoVioPushAnalytics;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.CynoVioNotification;
import com.cynovio.android.push.notification.CynoVioNotificationOptions;

import java.util.ArrayList;
import java.util.List;

public final class CynoVioPushMessageHandler {

    private static final String TAG = "CynoVioPushMessageHandler";

    private static final String PERMISSION_RECEIVE = "toast.push.permission.RECEIVE";
    private static final String ACTION_MESSAGE_EVENT = "com.toast.android.push.MESSAGE_EVENT";

    public static final String PUSH_MESSAGE_KEY = "com.cynovio.push.message";
    public static final String PUSH_SENDER_KEY = "com.cynovio.push.sender";

    public static void post(@NonNull Context context, @NonNull CynoVioPushMessage message, @Nullable String sender) {
        if (message.isAnalyticsEnabled()) {
            CynoVioPushAnalytics.sendEvent(context, CynoVioPushAnalytics.getAnalyticsEvent(context, "RECEIVED", message));
        }

        final ArrayList<Intent> receiverIntentList = getReceiverIntents(context);
        // Read once here, so the choice of notification and the listener call both see the same
        // foreground state.
        final boolean isForeground = ActivityLifecycleTracker.isForeground();
        if (receiverIntentList.size() > 0) {
            // The receive permission is prefixed with the package name, so package com.example.app
            // gives "com.example.app.toast.push.permission.RECEIVE". Only receivers holding that
            // app-scoped permission get the broadcast.
            final String permission = String.format("%s.%s", context.getPackageName(), PERMISSION_RECEIVE);

            for (final Intent intent : receiverIntentList) {
                intent.putExtra(PUSH_MESSAGE_KEY, message);
                if (sender != null) {
                    intent.putExtra(PUSH_SENDER_KEY, sender);
                }
                context.sendBroadcast(intent, permission);
            }
        } else {
            // With no receivers, an app in the background always gets a notification. An app in
            // the foreground gets one only when default notification options exist and allow
            // foreground display.
            if (isForeground) {
                // 앱이 foreground 상태
                final CynoVioNotificationOptions options = CynoVioNotification.getDefaultOptions(context);
                if (options != null && options.isForegroundEnabled()) {
                    // foreground 메시지 수신 시 노티를 표시할지에 대한 옵션이 true 인 경우
                    CynoVioNotification.notify(context, message);
                }
            } else {
                // 앱이 Background 상태인 경우
                CynoVioNotification.notify(context, message);
            }
        }

        PushListenerManager.getInstance().onReceiveMessage(message, isForeground);
    }

    private static ArrayList<Intent> getReceiverIntents(@NonNull Context context) {
        // Looks only at this package's own receivers. Each resolved class is loaded and turned
        // into an explicit Intent, and a class that cannot be loaded is logged and skipped, so the
        // returned list may be empty.
        final Intent intent = new Intent(ACTION_MESSAGE_EVENT);
        intent.setPackage(context.getPackageName());

        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> resolveInfos = packageManager.queryBroadcastReceivers(intent, 0);

        final ArrayList<Intent> receiverIntents = new ArrayList<>();
        if (resolveInfos.size() > 0) {
            for (final ResolveInfo resolveInfo : resolveInfos) {
                try {
                    final Class<?> receiverClass = Class.forName(resolveInfo.activityInfo.name);
                    receiverIntents.add(new Intent(context, receiverClass));
                } catch (ClassNotFoundException e) {
                    PushLog.e(TAG, "class not found.", e);
                }
            }
        }

        return receiverIntents;
    }

}
