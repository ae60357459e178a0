/*
 * Parses snow report XML text into a SnowReport by running a SnowReportHandler over it, after
 * dropping whitespace before the first <? and wrapping any parse failure in a RuntimeException.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import android.content.Context;
import android.util.Xml;

/**
 * Driver for the SAX based parsing of the snow report
 */
public class SnowReportParser {

	public SnowReportParser() {}
	
	public SnowReportParser(Context ctx){}


	public SnowReport parseString(String data) {
		data = data.replaceFirst("\\s*\\<\\?", "<?");
		SnowReportHandler handler = new SnowReportHandler();
		try {
			Xml.parse(data, handler);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return handler.getSnowReport();
	}
	
}
