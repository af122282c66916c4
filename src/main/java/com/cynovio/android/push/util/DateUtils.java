package com.cynovio.android.push.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Parses an ISO-8601 date and time with an offset ("2024-05-01T09:30:00.000+09:00", "...Z"),
     * with or without milliseconds. Null when the text is not one.
     */
    public static Date dateFromIso8601String(String text) {
        if (text == null) {
            return null;
        }
        // SimpleDateFormat's "Z" reads "+0900", so "Z" and "+09:00" are rewritten to that form.
        String normalized = text.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // The pattern with milliseconds is tried first and the one without next. For example,
        // "2024-05-01T09:30:00+09:00" becomes "...+0900" and fails the first pattern, so the
        // second one parses it.
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ"}) {
            try {
                // A new format on every call, since SimpleDateFormat is not thread-safe. It is
                // lenient, so out-of-range fields roll over instead of failing, and text after a
                // match is ignored.
                return new SimpleDateFormat(pattern, Locale.US).parse(normalized);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
