/*
 * Holds the result part of the settings response: an integer status, a message string and the
 * settings list, in property slots 0, 1 and 2. Status and message use the shared response-base
 * namespace, while the list uses NAMESPACE_A, the same string as RTPSettings.NAMESPACE.
 * setProperty fills the fields as the envelope parses each child, and the getters then expose
 * them. register maps this element and chains to RTPSettings.register.
 */
package com.dalnetix.pelmeno.android.settings.ksoap.response;

import com.dalnetix.pelmeno.android.ksoap.SoapSerializationEnvelope2;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class RetrieveConfigurationSettingsResult implements KvmSerializable {
	public static final String TAG = "RetrieveConfigurationSettingsResult";
	public final static String NAMESPACE = "http://settingsservice.dalnetix.com/2011/02/01";
	public static final String RESPONSE_STATUS_TAG = "ResponseStatus";
	public static final String RESPONSE_STATUS_NAMESPACE = "http://responseBase.dalnetix.com/2011/02/01";
	public static final String MESSAGE_TAG = "Message";
	public static final String MESSAGE_NAMESPACE = "http://responseBase.dalnetix.com/2011/02/01";
	public static final String NAMESPACE_A = "settingsResponse.dalnetix.com/2011/02/01";
	/**
	 * Stays null until the envelope sets slot 0, for example when the reply carries no status
	 * element.
	 */
	Integer mResponseStatus;
	String mMessage;
	/**
	 * Starts as an empty list, so getSettings returns a non-null list even when the reply has no
	 * settings element, unless setSettings or setProperty stores null.
	 */
	protected RTPSettings mSettings = new RTPSettings();

	public RTPSettings getSettings() {
		return mSettings;
	}
	
	public void setSettings(RTPSettings r_setting) {
		mSettings = r_setting;
	}
	
	public Integer getResponseStatus() {
		return mResponseStatus;
	}

	public String getMessage() {
		return mMessage;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return mResponseStatus;
		case 1:
			return mMessage;
		case 2:
			return mSettings;
		default:
			throw new IllegalArgumentException("Illegal property index:" + index);
		}
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.setName(RESPONSE_STATUS_TAG);
			info.setNamespace(RESPONSE_STATUS_NAMESPACE);
			info.setType(Integer.class);
			break;
		case 1:
			info.setName(MESSAGE_TAG);
			info.setNamespace(MESSAGE_NAMESPACE);
			info.setType(String.class);
			break;
		case 2:
			// The element name is RTPSettings.TAG, "RTPSettings", which matches the name used in
			// RTPSettings.register.
			info.setName(RTPSettings.TAG);
			info.setNamespace(NAMESPACE_A);
			info.setType(RTPSettings.class);
			break;
		default:
			throw new IllegalArgumentException("Illegal property index:" + index);
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			mResponseStatus = (Integer) value;
			break;
		case 1:
			mMessage = (String) value;
			break;
		case 2:
			// Replaces the initial empty list with the one the envelope built.
			mSettings = (RTPSettings) value;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index:" + index);
		}
		
	}

	public static void register(SoapSerializationEnvelope2 envelope) {
		envelope.addMapping(NAMESPACE, TAG,
				RetrieveConfigurationSettingsResult.class);
		RTPSettings.register(envelope);
	}

}
