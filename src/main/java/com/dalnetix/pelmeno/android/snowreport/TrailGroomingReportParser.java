/*
 * Turns grooming report XML into a GroomingReportType with Simple XML's Persister; parseString
 * simply delegates to parseLiveString.
 */
package com.dalnetix.pelmeno.android.snowreport;

import android.util.Log;

import com.dalnetix.pelmeno.feeds.groomingReport.GroomingReportType;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class TrailGroomingReportParser {

	private static final String TAG = "TrailGroomingReportParser";

	public GroomingReportType parseString(String xml) throws Exception {
		return parseLiveString(xml);
	}
	
	public GroomingReportType parseLiveString(String xml) throws Exception {

		// strip leading whitespace before the XML declaration
		String TEST = "\\s*\\<\\?";
		// Removes whitespace in front of the first "<?", so "  \n<?xml" becomes "<?xml"; no
		// content may come before an XML declaration.
		xml = xml.replaceFirst(TEST, "<?");

		Serializer serializer = new Persister();
		// Parse failures throw from read and propagate to the caller.
		GroomingReportType report = serializer.read(GroomingReportType.class,
				xml);
		Log.d(TAG, "parseLiveString:" + report);
		return report;
	}
}
