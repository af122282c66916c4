/*
 * Builds an event from a message plus the stored app key, service zone and device id, then posts
 * it through a new PushApiClient. The outcome is only logged, so callers get no result and a
 * failed event is not retried.
 */
package com.cynovio.android.push.analytics;

import android.content.Context;

import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.api.ApiCallback;
import com.cynovio.android.push.api.PushApiClient;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.util.DeviceIdUtils;

/**
 * Sends message events (RECEIVED, OPENED) to the push server.
 */
public final class CynoVioPushAnalytics {
    private static final String TAG = "CynoVioPushAnalytics";

    private CynoVioPushAnalytics() {
    }

    /**
     * The event for the message, with the app key and service zone stored by
     * CynoVioPush.initialize.
     */
    public static AnalyticsEvent getAnalyticsEvent(Context context, String eventType, CynoVioPushMessage message) {
        // The app key and zone come from preferences; if either is missing, isValid later makes
        // sendEvent drop the event.
        PushPreferences preferences = PushPreferences.getPreferences(context);
        return new AnalyticsEvent(eventType, message.getMessageId(), preferences.getAppKey(),
                preferences.getServiceZone(), DeviceIdUtils.getDeviceId(context));
    }

    /**
     * Sends in the background; an invalid event is not sent.
     */
    public static void sendEvent(Context context, final AnalyticsEvent event) {
        // The check runs before any network work, so an invalid event only produces a warning.
        if (!event.isValid()) {
            PushLog.w(TAG, "Invalid analytics event: " + event);
            return;
        }
        // A client is made for the event's own zone. Its callback runs on a background thread and
        // only logs.
        new PushApiClient(context, event.getServiceZone()).sendAnalyticsEvent(event.getAppKey(), event, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                PushLog.d(TAG, "Sent analytics event: " + event);
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                PushLog.e(TAG, "Failed to send analytics event: " + event, e);
            }
        });
    }
}
