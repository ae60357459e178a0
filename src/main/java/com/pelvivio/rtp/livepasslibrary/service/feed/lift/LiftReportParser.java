/*
 * Parses a lift status XML string into a LiftStatusReportType with the Simple XML Persister;
 * parseString delegates to parseLiveString, which returns null instead of throwing when reading
 * fails.
 */
package com.pelvivio.rtp.livepasslibrary.service.feed.lift;

import android.content.Context;
import android.util.Log;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class LiftReportParser {
	private static final String TAG = LiftReportParser.class.getSimpleName();

	public LiftReportParser(Context ctx) {

	}

	public LiftStatusReportType parseString(String str) {
		return parseLiveString(str);
	}

	public LiftStatusReportType parseLiveString(String str) {
		String pat = "\\s*\\<\\?";
		// Whitespace before the first "<?" is dropped, so "  <?xml" becomes "<?xml".
		str = str.replaceFirst(pat, "<?");				//remove leading spaces

		LiftStatusReportType report = null;
		Serializer ser = new Persister();

		try {
			report = ser.read(LiftStatusReportType.class, str);
		}
		catch (Exception e) {
			Log.e(TAG, "Failed to parse lift report.", e);
		}

		return report;
	}

}
