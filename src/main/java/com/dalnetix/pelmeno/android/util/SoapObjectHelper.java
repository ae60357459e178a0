/*
 * Wraps a ksoap2 SoapObject so named properties can be read as typed values. getString is the base
 * reader: it fetches the property text, turns the ksoap placeholder "anyType{}" into null and
 * trims everything else, and getInt and getDate convert its result. The plain getters throw
 * SoapPropertyNotFoundException when the property lookup fails. The Default variants catch that
 * exception, log it and return the caller's default.
 */
package com.dalnetix.pelmeno.android.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class SoapObjectHelper {
	private static final String TAG = "SoapObjectHelper";
	SoapObject soapObject;
	
	public SoapObjectHelper(SoapObject so){
		soapObject = so;
	}

	public Object getProperty(String property) throws SoapPropertyNotFoundException {
		Object rval = null;
		try{
			rval = soapObject.getProperty(property);
		}catch (RuntimeException e) {
			throw new SoapPropertyNotFoundException(property, e.getLocalizedMessage());
		}
		return rval;
	}
	
	/**
	 * The default is used only when the property is missing; a property that is present but empty
	 * still returns null.
	 */
	public String getStringDefault(String property, String defaultValue){
		String rval = defaultValue;
		try {
			rval = getString(property);
		} catch (SoapPropertyNotFoundException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
		Log.d(TAG, "getStringDefault:"+property+"="+rval);
		return rval;
	}
	public String getString(String property) throws SoapPropertyNotFoundException {
		Log.d(TAG, "getString:"+property);
		String rval = null;
		try{
			rval = soapObject.getPropertyAsString(property);
			if(rval!=null && !rval.equals("anyType{}")){
				rval = rval.trim();
			}else{
				rval = null;
			}
		}catch (RuntimeException e) {
			throw new SoapPropertyNotFoundException(property, e.getLocalizedMessage());
		}
		return rval;
	}
	
	public int getIntDefault(String property, int defaultValue){
		int rval = defaultValue;
		try {
			rval = getInt(property);
		} catch (SoapPropertyNotFoundException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
		Log.d(TAG, "getIntDefault:"+property+"="+rval);
		return rval;
	}
	/**
	 * A missing property throws. An empty one gives 0, and text that is not an integer, such as
	 * "12a", is logged and also gives 0.
	 */
	public int getInt(String property) throws SoapPropertyNotFoundException {
		String rval = null;
		rval =  getString(property);
		int i = 0;
		if (rval != null) {
			try {
				i = new Integer(rval);
			} catch (NumberFormatException e) {
				Log.e(TAG, "getDate()", e);
			}
		}
		return i;
	}
	
	public Date getDate(SimpleDateFormat sdf, String property) throws SoapPropertyNotFoundException {
		Date rval = null;
		String r = getString(property);
		if (r != null) {
			try {
				rval = sdf.parse(r);
			} catch (ParseException e) {
				Log.e(TAG, "getDate()", e);
			}
		}
		
		return rval;
	}

	public SoapObject getSoapObject() {
		return soapObject;
	}

	/**
	 * The child at index i must itself be a SoapObject, or the cast throws ClassCastException.
	 */
	public SoapObjectHelper getProperty(int i) {
		SoapObject so = (SoapObject) soapObject.getProperty(i);
		return new SoapObjectHelper(so);
	}
}
