/* Stand-in for the ksoap2 library (not served by any registry): custom reading and writing of one type. */
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface Marshal {
	/** Called on the element's start tag; must leave the parser on its end tag. */
	Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException;

	/** Writes the content of the element (its start and end tags are written by the caller). */
	void writeInstance(XmlSerializer writer, Object instance) throws IOException;

	void register(SoapSerializationEnvelope envelope);
}
