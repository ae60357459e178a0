package com.dalnetix.pelmeno.android.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {
	private static final String DOUBLE_2_DECIMAL = "%.2f";
	private static final String NULL_STRING = "null";

	/**
	 * These formatters are shared static instances, which keep state while they work: the methods
	 * that use the ISO-style ones hold the class's lock, since the sync's requests parse on several
	 * threads at once. The ISO-style patterns use English so their output does not vary with the
	 * device locale.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
	private static final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	/**
	 * These two use the default locale captured when the class loads.
	 */
	private static final SimpleDateFormat weekDateFormat = new SimpleDateFormat("MMMM dd, yyyy - EEEE");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

	public static String stringWith2Decimals(double value) {
		// String.format uses the default locale, so 3.456 becomes "3.46" or "3,46".
		return String.format(DOUBLE_2_DECIMAL, value);
	}

	public static synchronized String stringFromDate(Date d){
		return dateFormat.format(d);
	}
	
	public static synchronized String stringFromDate2(Date d){
		return dateFormat2.format(d);
	}
	
	public static String stringFromDateWeekStyle(Date d){
		return weekDateFormat.format(d);
	}
	/**
	 * Follows the device's 12- or 24-hour setting.
	 */
	public static String timeStringFromDate(Context ctx, Date d){
		return DateFormat.getTimeFormat(ctx).format(d);
	}
	
	public static synchronized Date dateFromString(String s) throws ParseException {
		return dateFormat.parse(s);
	}
	
	public static synchronized Date dateFromString2(String s) throws ParseException {
		return dateFormat2.parse(s);
	}

	/**
	 * Null, and "null" in any letter case such as "NULL", both map to null. Any other string is
	 * returned unchanged.
	 */
	public static String stringByRemoveNull(String s) {
		String rval = s;
		if(s == null){
			rval = null;
		}else if(NULL_STRING.equals(s.toLowerCase(Locale.ENGLISH))){
			rval = null;
		}
		return rval;
	}
}
