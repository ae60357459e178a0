/*
 * A ksoap2 Marshal that records one named attribute of the element it is asked to read, then skips
 * that element's text. It returns itself, so the caller reads the captured value through getValue;
 * registering and writing do nothing.
 */
package com.pelmeno.ecommerce.ksoap;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class AttributeReaderMarshal implements Marshal {

    String mAttributeNamespace;
    String mAttributeName;

    String mValue;

    public String getValue() {
        return mValue;
    }

    public AttributeReaderMarshal(String ns, String name) {
        mAttributeNamespace = ns;
        mAttributeName = name;
    }

    @Override
    public Object readInstance(XmlPullParser parser, String namespace,
            String name, PropertyInfo expected) throws IOException,
            XmlPullParserException {

        // getAttributeValue gives null when the attribute is absent. nextText then consumes the
        // element's text and moves the parser to its end tag.
        mValue = parser.getAttributeValue(mAttributeNamespace, mAttributeName);
        parser.nextText();

        // One instance is reused, so each read overwrites mValue with the latest attribute.
        return this;
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {
        // do nothing
    }

    @Override
    public void writeInstance(XmlSerializer xmlSerializer, Object instance) throws IOException {
        // do nothing
    }

}
