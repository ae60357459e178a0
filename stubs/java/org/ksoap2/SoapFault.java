/* Stand-in for the ksoap2 library (not served by any registry): a SOAP 1.1 or 1.2 Fault read from a response body. */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	/** SOAP 1.1 faultcode, or the 1.2 Code/Value (with any Subcode values after it). */
	public String faultcode;
	/** SOAP 1.1 faultstring, or the 1.2 Reason/Text. */
	public String faultstring;
	public String faultactor;
	/** Text content of the detail (1.1) or Detail (1.2) element. */
	public String detail;

	public SoapFault() {
	}

	/** Reads the Fault element the parser is on, up to its end tag. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			String text = readText(parser);
			if ("faultcode".equals(name) || "Code".equals(name)) {
				faultcode = text;
			} else if ("faultstring".equals(name) || "Reason".equals(name)) {
				faultstring = text;
			} else if ("faultactor".equals(name) || "Role".equals(name)) {
				faultactor = text;
			} else if ("detail".equals(name) || "Detail".equals(name)) {
				detail = text;
			}
		}
	}

	/**
	 * Reads the element the parser is on, up to its end tag, and returns the trimmed text of the
	 * whole subtree, pieces joined by a space.
	 */
	static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		StringBuilder sb = new StringBuilder();
		int depth = 1;
		while (depth > 0) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				depth++;
				break;
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.TEXT:
				String t = parser.getText().trim();
				if (t.length() > 0) {
					if (sb.length() > 0)
						sb.append(' ');
					sb.append(t);
				}
				break;
			case XmlPullParser.END_DOCUMENT:
				throw new XmlPullParserException("Unexpected end of document", parser, null);
			}
		}
		return sb.toString();
	}

	@Override
	public String getMessage() {
		return faultstring != null ? faultstring : String.valueOf(faultcode);
	}

	@Override
	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
				+ "' faultactor: '" + faultactor + "' detail: " + detail;
	}
}
