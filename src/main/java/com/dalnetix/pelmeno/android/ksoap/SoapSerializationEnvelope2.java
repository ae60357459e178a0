/*
 * Extends the ksoap2 envelope so that, when a vector is read without an element type, a
 * KsoapVector can supply one. All other reading is left to the base class.
 */
package com.dalnetix.pelmeno.android.ksoap;

import android.util.Log;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope2 extends SoapSerializationEnvelope {
	
	protected static final String TAG = "SoapSerializationEnvelope2";
	
	public SoapSerializationEnvelope2(int version) {
		super(version);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	protected void readVector(XmlPullParser parser, Vector v,
			PropertyInfo elementType) throws IOException,
			XmlPullParserException {

		Log.d(TAG,"readVector:");
		// let the vector describe its element type when none is given
		if(v instanceof KsoapVector && elementType == null){
			// A fresh PropertyInfo is made for each call, so the missing type is filled only for
			// this read, and other vectors pass through unchanged.
			elementType = new PropertyInfo();
			
			KsoapVector<?> vector = (KsoapVector<?>) v;
			vector.setElementPropertyInfo(elementType);
		}
		super.readVector(parser, v, elementType);
	}
}
