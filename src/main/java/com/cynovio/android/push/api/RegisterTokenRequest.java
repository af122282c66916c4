/*
 * The builder gathers fields into one JSONObject, which build passes to the request without
 * copying, and PushApiClient posts that object as the body of a token registration. Each setter
 * writes one key, or three for the agreement, and returns the builder for chaining; calling a
 * setter again overwrites its key.
 */
package com.cynovio.android.push.api;

import com.cynovio.android.push.CynoVioPushAgreement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a token registration.
 */
public class RegisterTokenRequest {
    private final JSONObject json;

    private RegisterTokenRequest(JSONObject json) {
        this.json = json;
    }

    JSONObject toJSONObject() {
        return json;
    }

    public static Builder newBuilder(String token) {
        return new Builder(token);
    }

    public static class Builder {
        private final JSONObject json = new JSONObject();

        Builder(String token) {
            put("token", token);
        }

        public Builder setAgreement(CynoVioPushAgreement agreement) {
            // Three booleans taken from the agreement: notifications, advertisements and night
            // advertisements.
            put("isNotificationAgreement", agreement.allowNotifications());
            put("isAdAgreement", agreement.allowAdvertisements());
            return put("isNightAdAgreement", agreement.allowNightAdvertisements());
        }

        public Builder setCountry(String country) {
            return put("country", country);
        }

        public Builder setLanguage(String language) {
            return put("language", language);
        }

        public Builder setDeviceId(String deviceId) {
            return put("deviceId", deviceId);
        }

        public Builder setPushType(String pushType) {
            return put("pushType", pushType);
        }

        public Builder setTimeZone(String timeZone) {
            return put("timezoneId", timeZone);
        }

        public Builder setUserId(String userId) {
            return put("uid", userId);
        }

        public Builder setOldToken(String oldToken) {
            return put("oldToken", oldToken);
        }

        public RegisterTokenRequest build() {
            // The request shares the builder's JSONObject, so setters called after build also
            // change the built request.
            return new RegisterTokenRequest(json);
        }

        private Builder put(String key, Object value) {
            try {
                // org.json removes the key when value is null, so a null field is left out of the
                // body. A JSONException, such as one for a non-finite double, is rethrown
                // unchecked.
                json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }
}
