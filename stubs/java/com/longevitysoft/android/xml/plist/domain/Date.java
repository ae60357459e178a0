/* Stand-in for the longevitysoft android-xml-plist library (not served by any registry): a plist <date> (ISO 8601, UTC). */
package com.longevitysoft.android.xml.plist.domain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class Date extends PListObject {
	private static final long serialVersionUID = -5180839356269355233L;

	private java.util.Date value;

	public Date() {
		super(PListObjectType.DATE);
	}

	public java.util.Date getValue() {
		return value;
	}

	public void setValue(java.util.Date value) {
		this.value = value;
	}

	/** Parses "yyyy-MM-dd'T'HH:mm:ss'Z'"; throws IllegalArgumentException on other text. */
	public void setValue(java.lang.String text) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			value = format.parse(text.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("Bad plist date: " + text, e);
		}
	}
}
