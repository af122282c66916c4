/*
 * Parses a server token record from JSON into getter-only fields: push type, token, user ID,
 * country, language, time zone, activation time and consent agreement.
 */
package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.util.DateUtils;
import com.cynovio.android.push.util.ToStringUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push Token 정보
 */
public class TokenInfo {

    private final String pushType;
    private final String token;
    private final String userId;
    private final String country;
    private final String language;
    private final String timeZone;
    private final CynoVioPushAgreement agreement;
    private Date activatedDateTime;

    /**
     * Required keys are read with getString, so a missing key throws JSONException out of the
     * constructor. The JSON keys "uid" and "timezoneId" fill the userId and timeZone fields.
     */
    public TokenInfo(JSONObject json) throws JSONException {
        pushType = json.getString("pushType");
        token = json.getString("token");
        userId = json.getString("uid");
        country = json.getString("country");
        language = json.getString("language");
        timeZone = json.getString("timezoneId");
        activatedDateTime = DateUtils.dateFromIso8601String(json.getString("activatedDateTime"));

        // Notification consent is false when the key is absent, because optBoolean defaults to
        // false.
        CynoVioPushAgreement.Builder builder = CynoVioPushAgreement.newBuilder(json.optBoolean("isNotificationAgreement"));

        // For any language other than "ko", ad and night-ad consent start as true, and explicit
        // keys then override either one. For example, language "en" with only "isAdAgreement":
        // false gives ads false and night ads true. For "ko", absent keys leave the builder's own
        // values.
        if (!language.equals("ko")) {
            builder.setAllowAdvertisements(true);
            builder.setAllowNightAdvertisements(true);
        }
        if (json.has("isAdAgreement")) {
            builder.setAllowAdvertisements(json.getBoolean("isAdAgreement"));
        }
        if (json.has("isNightAdAgreement")) {
            builder.setAllowNightAdvertisements(json.getBoolean("isNightAdAgreement"));
        }
        agreement = builder.build();
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @NonNull
    public String getToken() {
        return token;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * 푸시 토큰을 등록한 국가 정보를 반환
     *
     * @return 국가명
     */
    @NonNull
    public String getCountry() {
        return country;
    }

    /**
     * 푸시 토큰을 등록한 언어 정보를 반환
     *
     * @return 언어
     */
    @NonNull
    public String getLanguage() {
        return language;
    }

    /**
     * 푸시 토큰을 등록한 시간대 정보를 반환
     *
     * @return 시간대명
     */
    @NonNull
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * 푸시 토큰을 등록한 동의서 정보를 반환
     *
     * @return 푸시 동의서 정보
     */
    @NonNull
    public CynoVioPushAgreement getAgreement() {
        return agreement;
    }

    /**
     * 푸시 토큰을 등록한 날짜 정보를 반환
     *
     * @return 푸시 토큰을 등록한 날짜
     */
    @Nullable
    public Date getActivatedDateTime() {
        return activatedDateTime;
    }

    @Override
    public String toString() {
        // The agreement is serialized as nested text through ToStringUtils. A JSONException falls
        // back to Object's default string.
        try {
            return new JSONObject()
                    .put("pushType", pushType)
                    .put("token", token)
                    .put("userId", userId)
                    .put("country", country)
                    .put("language", language)
                    .put("timeZone", timeZone)
                    .put("agreement", ToStringUtils.nestedToString(agreement))
                    .put("activatedDateTime", activatedDateTime)
                    .toString(2);
        } catch (JSONException e) {
            return super.toString();
        }
    }

}
