/* Stand-in for the longevitysoft android-xml-plist library (not served by any registry): parses XML plist text with SAX into the handler's PList. */
package com.longevitysoft.android.xml.plist;

import android.util.Log;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

public class PListXMLParser {
	private static final String TAG = "PListXMLParser";

	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler handler) {
		this.handler = handler;
	}

	public PListXMLHandler getHandler() {
		return handler;
	}

	/** Parses plist XML text. On malformed input the error is logged and the handler's plist is null. */
	public void parse(String xml) {
		if (xml == null) {
			throw new IllegalArgumentException("xml is null");
		}
		parse(new InputSource(new StringReader(xml)));
	}

	/** Parses a plist stream (left open). On malformed input the error is logged and the handler's plist is null. */
	public void parse(InputStream in) {
		if (in == null) {
			throw new IllegalArgumentException("stream is null");
		}
		parse(new InputSource(in));
	}

	private void parse(InputSource source) {
		if (handler == null) {
			throw new IllegalStateException("No PListXMLHandler set");
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			try {
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
				// not every parser knows it; the handler's resolveEntity covers the DTD anyway
			}
			reader.setContentHandler(handler);
			reader.setErrorHandler(handler);
			reader.setEntityResolver(handler);
			reader.parse(source);
		} catch (Exception e) {
			Log.e(TAG, "Cannot parse plist", e);
			handler.reset();
		}
	}
}
