package com.ralnevan.rn;

import com.pelvivio.rtp.livepasslibrary.util.DateParser;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * ISO 8601 date strings of the rich notifications, read with the app's DateParser.
 */
public final class ISO8601 {
	private static final Pattern ISO_DATE_START = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

	private ISO8601() {
	}

	/**
	 * Reads "yyyy-MM-dd", "yyyy-MM-ddTHH:mm" and RFC 3339 date-times such as
	 * "2014-01-31T08:00:00Z" or "2014-01-31T09:00:00.000+01:00".
	 * 
	 * @throws ParseException for null or text that is not such a date
	 */
	public static Date toDate(String iso8601string) throws ParseException {
		if (iso8601string == null || !ISO_DATE_START.matcher(iso8601string.trim()).lookingAt()) {
			throw new ParseException("Not an ISO 8601 date: " + iso8601string, 0);
		}
		Date date = DateParser.parseIsoDate(iso8601string.trim());
		if (date == null) {
			throw new ParseException("Not an ISO 8601 date: " + iso8601string, 0);
		}
		return date;
	}
}
