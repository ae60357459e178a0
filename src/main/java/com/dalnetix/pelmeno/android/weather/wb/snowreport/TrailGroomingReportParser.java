/*
 * Parses grooming XML text into a TrailGroomingReport, stripping whitespace before the first <?
 * and rethrowing any parse failure as a RuntimeException.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import android.util.Xml;

/**
 * Driver for the SAX based parsing of Trail Grooming
 */
public class TrailGroomingReportParser {

	public TrailGroomingReport parseString(String data) {
		data = data.replaceFirst("\\s*\\<\\?", "<?");
		TrailGroomingReportHandler handler = new TrailGroomingReportHandler();
		try {
			Xml.parse(data, handler);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return handler.getReport();
	}
	
}
