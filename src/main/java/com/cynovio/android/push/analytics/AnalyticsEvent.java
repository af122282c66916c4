package com.cynovio.android.push.analytics;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RECEIVED or OPENED event of a tracked message, for the app key and service zone the SDK was
 * initialized with.
 */
public class AnalyticsEvent {
    private final String eventType;
    private final String messageId;
    private final String appKey;
    private final ServiceZone serviceZone;
    private final String deviceId;
    private final long eventTime;

    AnalyticsEvent(String eventType, String messageId, String appKey, ServiceZone serviceZone, String deviceId) {
        this.eventType = eventType;
        this.messageId = messageId;
        this.appKey = appKey;
        this.serviceZone = serviceZone;
        this.deviceId = deviceId;
        // Taken at construction, so the event carries the time it happened, not the time it was
        // sent.
        this.eventTime = System.currentTimeMillis();
    }

    String getAppKey() {
        return appKey;
    }

    ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * An event can be sent only for a message id, once the SDK has been initialized.
     */
    public boolean isValid() {
        // deviceId is not checked. appKey and serviceZone come from the stored preferences.
        return !TextUtil.isEmpty(eventType) && !TextUtil.isEmpty(messageId)
                && !TextUtil.isEmpty(appKey) && serviceZone != null;
    }

    /**
     * appKey and serviceZone stay out of the body: PushApiClient puts the app key in the path and
     * uses the zone to choose the server.
     */
    public JSONObject toJSONObject() {
        try {
            return new JSONObject()
                    .put("eventType", eventType)
                    .put("messageId", messageId)
                    .put("deviceId", deviceId)
                    .put("eventTime", eventTime);
        } catch (JSONException e) {
            // Not expected to happen, because put fails only for a null key or a non-finite
            // number.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
