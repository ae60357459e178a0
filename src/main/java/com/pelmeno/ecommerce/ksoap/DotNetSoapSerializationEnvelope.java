/*
 * Configures a ksoap2 envelope for .NET services. The namespace fields stay those of SOAP 1.1
 * while the version field is switched by direction: 1.2 when writing a request, 1.1 when parsing a
 * response. Reading vectors is extended so KsoapVector subclasses can supply their element type.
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

public class DotNetSoapSerializationEnvelope extends SoapSerializationEnvelope {
    public DotNetSoapSerializationEnvelope() {
        super(SoapEnvelope.VER12);
        // The 1.2 constructor sets 1.2 namespaces, so they are replaced here with the 1.1 ones.
        // The version field stays at 1.2.
        applySoapVersion(SoapSerializationEnvelope.VER11);
        implicitTypes = true;
        setAddAdornments(false);
        dotNet = true;
    }
    
    // sets the envelope namespaces for the given SOAP version
    public void applySoapVersion(int version) {
        // The temporary envelope is built only to copy its namespace strings for the given
        // version.
        SoapEnvelope helper = new SoapEnvelope(version);
        this.env = helper.env;
        this.enc = helper.enc;
        this.xsi = helper.xsi;
        this.xsd = helper.xsd;
    }
    
    /**
     * When reading a KsoapVector without a defined elementType, lets the
     * vector fill in the element property info before the default reading.
     */
    @Override
    protected void readVector(XmlPullParser parser, Vector v,
            PropertyInfo elementType) throws IOException, XmlPullParserException {
        // Only untyped reads are changed: the vector fills a fresh PropertyInfo, which then serves
        // as the element type for the default reader.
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
        //response is version 1.1
        version = SoapSerializationEnvelope.VER11;
        super.parse(parser);
    }

    @Override
    public void write(XmlSerializer writer) throws IOException {
        //request is version 1.2
        version = SoapEnvelope.VER12;
        super.write(writer);
    }

}
