/*
 * Converts Facebook and Twitter date strings into android.text.format.Time values, and formats a
 * post's age for display. The parse formats use the English locale, so day and month names must be
 * English whatever the device language. getTimeElapsed returns "about" plus a relative span for
 * posts under nine hours old, and a clock-and-date string otherwise.
 */
package com.dalnetix.pelmeno.android.social;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SocialDateParser
{
	private static final SimpleDateFormat FACEBOOK_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
	// Format example: Thu, 1 Aug 2013 23:26:54 +0000
	private static final SimpleDateFormat RSS_DATE_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
	// Format example: Fri Aug 2 19:07:25 +0000 2013
	private static final SimpleDateFormat TWITTER_DATE_FORMAT = new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy", Locale.ENGLISH);
    // Format example: 6:15 AM Aug 2
    private static final DateFormat POST_TIME_FORMAT = new SimpleDateFormat("h:mm aa MMM d");
	
	/**
	 * Throws ParseException when the string does not match FACEBOOK_DATE_FORMAT. The Calendar
	 * step only converts the Date to millis for Time.
	 */
	public static Time parseFacebookDate(String datestring) throws ParseException, IndexOutOfBoundsException 
	{
		Date d = new Date();
		// 2011-06-09T20:28:35+0000

	    d = FACEBOOK_DATE_FORMAT.parse(datestring);

		Calendar c = Calendar.getInstance();
		c.setTime(d);
		Time t = new Time();
		t.set(c.getTimeInMillis());
		return t;
	}
	
	/**
	 * Performs the same conversion as parseFacebookDate but with the Twitter pattern, and throws
	 * ParseException on a mismatch.
	 */
	public static Time parseTwitterDate(String datestring) throws ParseException, IndexOutOfBoundsException 
	{
		Date d = new Date();
		// Format example: Fri Aug 2 19:07:25 +0000 2013
	    d = TWITTER_DATE_FORMAT.parse(datestring);
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		Time t = new Time();
		t.set(c.getTimeInMillis());
		return t;
    }
    
	public static String getTimeElapsed(Context context, Time postTime)
	{
    	Time nowTm = new Time();
    	nowTm.setToNow();
    	    	
    	// Gives the post's age in milliseconds. A post dated in the future gives a negative age,
    	// which also lands in the relative branch.
    	long tmPast = nowTm.toMillis(false) - postTime.toMillis(false);
    	long diffMinutes = tmPast / DateUtils.MINUTE_IN_MILLIS;
    	
    	// 60 * 9 is 540 minutes. A post 8 h 59 min old (539) gets the relative phrase; one exactly
    	// 9 h old (540) gets the absolute format.
    	if (diffMinutes < 60 * 9)
    	{
    	    StringBuilder timeElapsedString = new StringBuilder();
    	    // The prefix string comes from MainApp's context. The context parameter is not used by
    	    // this method.
    	    String about = MainApp.getContext().getString(R.string.social_about);
    	    timeElapsedString.append(about);
    	    timeElapsedString.append(" ");
            timeElapsedString.append(DateUtils.getRelativeTimeSpanString(postTime.toMillis(false)));
    	    return timeElapsedString.toString();
    	}
    	else
    	{
    	    return POST_TIME_FORMAT.format(new Date(postTime.toMillis(false)));
    	}
	}

}
