/*
 * Converts ISO 8601 style date-time strings to Date objects, trying the Android Time RFC 3339
 * parser first and falling back to a fixed minute-precision pattern when that parser rejects the
 * text.
 */
package com.pelvivio.rtp.livepasslibrary.util;

import android.text.format.Time;
import android.util.TimeFormatException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class to parse ISO8601-format DateTime strings in
 * android-compatible Date objects.
 *
 */
public class DateParser {


    /**
     * Returns null only when both parsers fail, after printing the second parser's stack trace.
     */
    public static Date parseIsoDate(String timeString) {
        Time time = new Time();
        try {
            time.parse3339(timeString);
        } catch (TimeFormatException e) {
            try {
                return parseDate(timeString);
            } catch (ParseException e1) {
                e1.printStackTrace();
                return null;
            }
        }
        return new Date(time.toMillis(true));
    }

    private final static SimpleDateFormat standardDateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);

    public static Date parseDate(String stringtime) throws ParseException {
        // SimpleDateFormat keeps mutable state, so the shared instance is locked for each parse.
        synchronized (standardDateFormat) {
            return standardDateFormat.parse(stringtime);
        }
    }
}
