package com.cynovio.android.util;

import java.util.TimeZone;

/**
 * Only static helpers; the private constructor keeps it from being instantiated.
 */
public final class TimeZoneUtil {

    private TimeZoneUtil() {
    }

    /**
     * The device's time zone id, e.g. "Asia/Seoul".
     */
    public static String getId() {
        return TimeZone.getDefault().getID();
    }
}
