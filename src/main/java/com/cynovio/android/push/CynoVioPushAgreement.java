package com.cynovio.android.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 알림 동의 정보
 */
public class CynoVioPushAgreement {

    private final boolean notifications;

    private final boolean advertisements;

    private final boolean nightAdvertisements;

    /**
     * Copies the builder's values, so later builder changes do not affect a built agreement.
     */
    private CynoVioPushAgreement(Builder builder) {
        this.notifications = builder.notifications;
        this.advertisements = builder.advertisements;
        this.nightAdvertisements = builder.nightAdvertisements;
    }

    /**
     * 알림 수신 여부를 반환합니다.
     *
     * @return 수신 여부
     */
    public boolean allowNotifications() {
        return notifications;
    }

    /**
     * 광고성 메시지의 수신 여부를 반환합니다.
     * <br/>기본값은 false 입니다.
     *
     * @return 광고성 메시지의 수신 여부
     */
    public boolean allowAdvertisements() {
        return advertisements;
    }

    /**
     * 광고성 메시지를 밤에 수신할 수 있는지 여부를 반환합니다.
     * <br/>기본값은 false 입니다.
     *
     * @return 밤에 광고성 메시지를 수신할지 여부
     */
    public boolean allowNightAdvertisements() {
        return nightAdvertisements;
    }

    /**
     * {@link CynoVioPushAgreement} 생성을 위한 {@link Builder} 를 생성합니다.
     *
     * @param allowNotifications 알림 수신 여부
     * @return {@link Builder} 인스턴스
     */
    public static Builder newBuilder(boolean allowNotifications) {
        return new Builder(allowNotifications);
    }

    /**
     * 알림 수신 여부가 true인 기본값의 {@link CynoVioPushAgreement} 를 반환합니다.
     *
     * @return 기본 {@link CynoVioPushAgreement} 인스턴스
     */
    public static CynoVioPushAgreement defaultAgreement() {
        // Notifications are allowed, while advertisements and night advertisements are left false.
        return newBuilder(true).build();
    }

    @Override
    public String toString() {
        // Returns indented JSON for logging, and falls back to the default Object string if
        // building the JSON fails.
        try {
            return new JSONObject()
                    .put("allowNotifications", notifications)
                    .put("allowAdvertisements", advertisements)
                    .put("allowNightAdvertisements", nightAdvertisements)
                    .toString(2);
        } catch (JSONException ignored) {
            return super.toString();
        }
    }

    /**
     * {@link CynoVioPushAgreement} 를 생성하기 위한 클래스입니다.
     *
     * @see CynoVioPushAgreement
     */
    public static class Builder {

        private boolean notifications;

        private boolean advertisements;

        private boolean nightAdvertisements;

        /**
         * Advertisement consents always start false and have to be set explicitly.
         */
        public Builder(boolean allowNotifications) {
            this.notifications = allowNotifications;
            advertisements = false;
            nightAdvertisements = false;
        }

        public Builder setAllowAdvertisements(boolean allowAdvertisements) {
            this.advertisements = allowAdvertisements;
            return this;
        }

        /**
         * This flag is kept independent of the advertisement flag; the builder does not force it
         * false when advertisements are off.
         */
        public Builder setAllowNightAdvertisements(boolean allowNightAdvertisements) {
            this.nightAdvertisements = allowNightAdvertisements;
            return this;
        }

        public CynoVioPushAgreement build() {
            return new CynoVioPushAgreement(this);
        }
    }
}
