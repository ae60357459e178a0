/*
 * A ksoap2 envelope whose SOAP namespaces can differ between request and response.
 * setMutableVersion stores both versions. write then applies the request version's namespaces just
 * before serializing, and parse applies the response version's just before reading. While a
 * version is null, the namespaces from the constructor are used. Untyped KsoapVector reads get
 * their element info from the vector itself.
 */
package com.pelmeno.ecommerce.ksoap;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope2 extends SoapSerializationEnvelope {
    /**
     * Both stay null until setMutableVersion is called, which must happen before write or parse
     * for it to take effect.
     */
    Integer requestVersion = null;
    Integer responseVersion = null;
    
    public SoapSerializationEnvelope2(int version) {
        super(version);
    }

    // sets the envelope namespaces for the given SOAP version
    public void applySoapVersion(int version) {
        // Only the namespace fields are copied; the version field passed to the constructor is
        // left unchanged.
        SoapEnvelope helper = new SoapEnvelope(version);
        this.env = helper.env;
        this.enc = helper.enc;
        this.xsi = helper.xsi;
        this.xsd = helper.xsd;
    }
    
    public void setMutableVersion(int request, int response) {
        requestVersion = request;
        responseVersion = response;
    }
    
    /**
     * When reading a KsoapVector without a defined elementType, lets the
     * vector fill in the element property info before the default reading.
     */
    @Override
    protected void readVector(XmlPullParser parser, Vector v,
            PropertyInfo elementType) throws IOException, XmlPullParserException {
        // For an untyped vector read, the KsoapVector fills in a new PropertyInfo, which then
        // becomes the element type.
        if (v instanceof KsoapVector && elementType == null) {
            PropertyInfo inf = new PropertyInfo();
            KsoapVector kv = (KsoapVector) v;
            kv.setElementPropertyInfo(inf);
            elementType = inf;
        }
        super.readVector(parser, v, elementType);
    }

    @Override
    public void parse(XmlPullParser parser) throws IOException,
            XmlPullParserException {    
        if (responseVersion != null) {
            // The applied namespaces stay on the envelope after parsing, so a later write without
            // a request version keeps them.
            applySoapVersion(responseVersion);
        }
        
        super.parse(parser);
    }

    @Override
    public void write(XmlSerializer writer) throws IOException {
        if (requestVersion != null) {
            applySoapVersion(requestVersion);
        }
        
        super.write(writer);
    }

}
