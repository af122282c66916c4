package com.dordavel.channel.plugin.android.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import androidx.annotation.Nullable;

public class ParseUtils {

    /**
     * Formats a phone number for the device's country; a number it can't format is left as it is.
     */
    @Nullable
    public static String formatPhoneNumber(Context context, @Nullable String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        // The region is the country of the configuration's primary locale, e.g. KR for ko_KR;
        // formatNumber returns null when it can't format.
        String formatted = PhoneNumberUtils.formatNumber(phoneNumber,
                context.getResources().getConfiguration().locale.getCountry());
        return formatted != null ? formatted : phoneNumber;
    }
}
