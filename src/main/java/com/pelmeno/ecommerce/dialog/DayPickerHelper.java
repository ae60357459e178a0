package com.pelmeno.ecommerce.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the product date: the title text ("Today", "Tomorrow" or the date) and a
 * dialog to pick another day.
 */
public class DayPickerHelper {

    public interface OnDateChangedListener {
        void onDateChanged(Date date);
    }

    private DayPickerHelper() {
    }

    /**
     * "Today", "Tomorrow", or the date such as "Saturday, January 10". Callers lowercase it after
     * "for ".
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        if (isToday(date)) {
            return "Today";
        }
        if (isTomorrow(date)) {
            return "Tomorrow";
        }
        return new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(date);
    }

    /**
     * A date picker dialog opened on the given date (today if null) that cannot go before today.
     * Set passes the picked day, at the current time of day, to the listener; cancel passes
     * nothing.
     */
    public static Dialog createSimpleDialog(Activity activity, Date date, final OnDateChangedListener listener) {
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        }

        DatePickerDialog dlg = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (listener != null) {
                    Calendar picked = Calendar.getInstance();
                    picked.set(year, monthOfYear, dayOfMonth);
                    listener.onDateChanged(picked.getTime());
                }
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        dlg.getDatePicker().setMinDate(startOfDay(new Date(), 0).getTime());
        return dlg;
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, 0);
    }

    public static boolean isTomorrow(Date date) {
        return isSameDay(date, 1);
    }

    private static boolean isSameDay(Date date, int daysFromToday) {
        if (date == null) {
            return false;
        }
        Date start = startOfDay(new Date(), daysFromToday);
        Date end = startOfDay(new Date(), daysFromToday + 1);
        return !date.before(start) && date.before(end);
    }

    private static Date startOfDay(Date date, int addDays) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_YEAR, addDays);
        return cal.getTime();
    }
}
