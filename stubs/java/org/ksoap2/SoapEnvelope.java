/*
 * Stand-in for the ksoap2 library (not served by any registry): the SOAP envelope, its namespaces
 * per version, and the Envelope/Header/Body frame. SoapSerializationEnvelope fills in the body.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
	public static final int VER10 = 100;
	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";
	public static final String ENC2003 = "http://www.w3.org/2003/05/soap-encoding";
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD1999 = "http://www.w3.org/1999/XMLSchema";
	public static final String XSI1999 = "http://www.w3.org/1999/XMLSchema-instance";

	/** The parsed body: the first body element, or a SoapFault. */
	public Object bodyIn;
	/** The object written into the body. */
	public Object bodyOut;
	public int version;
	public String env;
	public String enc;
	public String xsi;
	public String xsd;

	public SoapEnvelope(int version) {
		this.version = version;
		if (version == VER10) {
			xsi = XSI1999;
			xsd = XSD1999;
		} else {
			xsi = XSI;
			xsd = XSD;
		}
		if (version < VER12) {
			enc = ENC;
			env = ENV;
		} else {
			enc = ENC2003;
			env = ENV2003;
		}
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * Reads a whole response document. Either SOAP envelope namespace is accepted, whatever the
	 * version, so a 1.1 reply to a 1.2 request still parses.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		require(parser, XmlPullParser.START_TAG, "Envelope");
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG && isEnv(parser, "Header")) {
			SoapFault.readText(parser);
			parser.nextTag();
		}
		require(parser, XmlPullParser.START_TAG, "Body");
		parseBody(parser);
		require(parser, XmlPullParser.END_TAG, "Body");
		parser.nextTag();
		require(parser, XmlPullParser.END_TAG, "Envelope");
	}

	/** Called on the Body start tag; leaves the parser on the Body end tag. */
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			Object o;
			if (isEnv(parser, "Fault")) {
				SoapFault fault = new SoapFault();
				fault.parse(parser);
				o = fault;
			} else {
				o = readBodyElement(parser);
			}
			if (bodyIn == null)
				bodyIn = o;
		}
	}

	/** Reads one body element up to its end tag. This plain envelope only keeps its text. */
	protected Object readBodyElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		return SoapFault.readText(parser);
	}

	protected boolean isEnv(XmlPullParser parser, String name) {
		String ns = parser.getNamespace();
		return name.equals(parser.getName()) && (ns.equals(env) || ns.equals(ENV) || ns.equals(ENV2003));
	}

	private void require(XmlPullParser parser, int type, String name) throws XmlPullParserException {
		if (parser.getEventType() != type || !isEnv(parser, name))
			throw new XmlPullParserException("expected " + XmlPullParser.TYPES[type] + " " + name
					+ ", got " + parser.getPositionDescription(), parser, null);
	}

	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("i", xsi);
		writer.setPrefix("d", xsd);
		writer.setPrefix("c", enc);
		writer.setPrefix("v", env);
		writer.startTag(env, "Envelope");
		writer.startTag(env, "Header");
		writer.endTag(env, "Header");
		writer.startTag(env, "Body");
		writeBody(writer);
		writer.endTag(env, "Body");
		writer.endTag(env, "Envelope");
	}

	/** The plain envelope can only write a String body, as text. */
	protected void writeBody(XmlSerializer writer) throws IOException {
		if (bodyOut != null)
			writer.text(bodyOut.toString());
	}
}
