/*
 * Immutable settings for push initialization: context, app key, service zone, country and
 * language. Builder collects the values and fills in a missing country or language in build().
 * CynoVioPush.initialize then rejects a configuration with an empty app key, country or language,
 * or a null zone.
 */
package com.cynovio.android.push;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;

public class CynoVioPushConfiguration {
    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Copies the builder's fields, so the defaults chosen in build() are already applied.
     */
    private CynoVioPushConfiguration(Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.serviceZone = builder.serviceZone;
        this.country = builder.country;
        this.language = builder.language;
    }

    /**
     * Context and appKey are not checked here. An empty appKey only fails later, in
     * CynoVioPush.initialize.
     */
    public static Builder newBuilder(Context context, String appKey) {
        return new Builder(context, appKey);
    }

    private final String appKey;

    private final Context context;

    private final ServiceZone serviceZone;

    private final String country;

    private final String language;

    public static class Builder {

        public Builder(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
            // REAL is used unless setServiceZone overrides it; passing null makes
            // CynoVioPush.initialize reject the configuration.
            this.serviceZone = ServiceZone.REAL;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        /**
         * Null and "" both count as missing. Country falls back first to the SIM country and then
         * to the device locale. Language comes from the locale. The chosen values are written back
         * into the builder, so a second build() reuses them.
         */
        public CynoVioPushConfiguration build() {
            if (TextUtils.isEmpty(country)) {
                country = TelephonyInfo.getSimCountryIso(context);
                if (TextUtils.isEmpty(country)) {
                    country = LocaleUtil.getCountry();
                }
            }

            if (TextUtils.isEmpty(language)) {
                language = LocaleUtil.getLanguage();
            }

            return new CynoVioPushConfiguration(this);
        }

        private String appKey;

        private Context context;

        private ServiceZone serviceZone;

        private String country;

        private String language;

    }
}
