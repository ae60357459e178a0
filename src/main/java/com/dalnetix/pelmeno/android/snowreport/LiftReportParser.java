/*
 * Reads lift status XML into a LiftStatusReportType with Simple XML. It first trims whitespace
 * just before the first "<?" so that the XML declaration comes first.
 */
package com.dalnetix.pelmeno.android.snowreport;

import com.dalnetix.pelmeno.feeds.liftStatusReport.LiftStatusReportType;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class LiftReportParser {

	public LiftStatusReportType parseString(String s) throws Exception {
		return parseLiveString(s.replaceFirst("\\s*\\<\\?", "<?"));
	}

	public LiftStatusReportType parseLiveString(String s) throws Exception {
		
		s = s.replaceFirst("\\s*\\<\\?", "<?");

		Serializer serializer = new Persister();
		// Exceptions from the Simple XML read, such as malformed XML, propagate to the caller.
		return serializer.read(LiftStatusReportType.class, s);
	}
}
