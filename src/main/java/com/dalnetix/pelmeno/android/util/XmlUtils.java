package com.dalnetix.pelmeno.android.util;

import android.util.Log;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XmlUtils {
	private static final String TAG = "XmlUtils";

	/**
	 * Pretty-prints an XML document for logging, indenting nested elements by two spaces. Text
	 * that does not parse as XML is returned as it is; null gives "null", so the result can always
	 * be passed to Log.
	 */
	public static String format(String xml) {
		if (xml == null) {
			return "null";
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			// A declaration is only written when the input had one.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, xml.trim().startsWith("<?xml") ? "no" : "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new StreamSource(new StringReader(xml.trim())), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			Log.w(TAG, "format: not well-formed XML, returned unchanged: " + e.getMessage());
			return xml;
		}
	}
}
