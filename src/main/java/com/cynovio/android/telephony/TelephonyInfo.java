package com.cynovio.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM facts.
 */
public final class TelephonyInfo {

    private TelephonyInfo() {
    }

    /**
     * The SIM provider's country code (ISO 3166-1), or null without a SIM.
     */
    public static String getSimCountryIso(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null comes only when the service is missing. Otherwise the system's answer is returned
        // as it is.
        return manager != null ? manager.getSimCountryIso() : null;
    }
}
