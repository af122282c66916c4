/*
 * Handles the tap on a notification whose intent came from createServiceIntent. onHandleIntent,
 * which IntentService runs on a worker thread, reads the push message and the app's content intent
 * from the extras. It reports an opened event when analytics is on, tells the click listener, then
 * opens the message's click URL. The content intent is sent only when no URL is set, the URL fails
 * to open, or no usable message was found.
 */
package com.cynovio.android.push.notification;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.CynoVioPushAnalytics;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.util.NotificationUtils;
import com.cynovio.android.util.TextUtil;

@Deprecated
public class CynoVioNotificationService extends IntentService {
    /**
     * The key of push message.
     */
    public static final String PUSH_MESSAGE_KEY = "com.toast.android.push.notification.message";

    /**
     * The key of the content intent.
     */
    public static final String CONTENT_INTENT_KEY = "com.toast.android.push.notification.contentIntent";

    private static final String TAG = "CynoVioNotificationService";

    public CynoVioNotificationService() {
        // TAG serves both as the log tag and as the worker thread name passed to IntentService.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without extras neither key can be read, so the tap is only logged.
        if (intent == null || intent.getExtras() == null) {
            PushLog.e(TAG, "Failed to handle notification intent: intent or bundle is null");
            return;
        }

        Context context = getApplicationContext();
        Bundle bundle = intent.getExtras();

        // send the SDK open event when a user clicks a notification.
        Parcelable rawMessage = bundle.getParcelable(PUSH_MESSAGE_KEY);
        // The instanceof test also covers a missing extra: then the analytics, listener and URL
        // steps are skipped, but the content intent is still tried.
        if (rawMessage instanceof CynoVioPushMessage) {
            CynoVioPushMessage message = (CynoVioPushMessage) rawMessage;
            if (message.isAnalyticsEnabled()) {
                AnalyticsEvent event = CynoVioPushAnalytics.getAnalyticsEvent(context,
                        "OPENED", message);
                // Only events that pass validation are sent; invalid ones are dropped silently.
                if (event.isValid()) {
                    CynoVioPushAnalytics.sendEvent(context, event);
                }
            }

            // The listener runs before the URL step, so it fires even when a URL opens and the
            // content intent is skipped.
            PushListenerManager.getInstance().onClickNotification(message);

            // if the message has a click uri action, try opening the url.
            if (!TextUtil.isEmpty(message.getClickAction())) {
                // skip the content intent if the given url was opened
                if (NotificationUtils.openURL(context, message.getClickAction())) {
                    return;
                }

                // After a failed open, control falls through and the content intent is sent
                // instead.
                PushLog.e(TAG, "Failed to open url: " + message.getClickAction());
            }
        }

        Parcelable rawIntent = bundle.getParcelable(CONTENT_INTENT_KEY);
        if (rawIntent instanceof PendingIntent) {
            PendingIntent contentIntent = (PendingIntent) rawIntent;

            try {
                contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent is logged and swallowed, so the handler ends normally.
                PushLog.e(TAG, "Failed to send pending intent for notification", e);
            }
        }
    }
}
