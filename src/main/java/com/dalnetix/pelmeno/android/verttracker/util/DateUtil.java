package com.dalnetix.pelmeno.android.verttracker.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Day arithmetic for the tracker: a track belongs to the local calendar day it was recorded on,
 * stored as that day's midnight, so two dates are on the same day when getDay gives equal times.
 */
public class DateUtil {

    /** Midnight at the start of today, in the device's time zone. */
    public static Date getToday() {
        return getDay(new Date());
    }

    /** Midnight at the start of the local day of date; null gives null. */
    public static Date getDay(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
