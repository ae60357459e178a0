/*
 * Holds one name/value setting pair that ksoap2 maps to and from a SOAP element through indexed
 * properties: index 0 is the name and index 1 the value, both strings in NAMESPACE. getProperty,
 * getPropertyInfo and setProperty must keep the same index order, because the serializer reads the
 * count and then reads or fills each slot by index. register adds the element mapping so the
 * envelope can create instances of this class while parsing.
 */
package com.dalnetix.pelmeno.android.settings.ksoap.response;

import com.dalnetix.pelmeno.android.ksoap.SoapSerializationEnvelope2;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class RTPSetting implements KvmSerializable {
	public static final String TAG = "RTPSetting";
	public static final String NAMESPACE = "setting.dalnetix.com/2011/02/01";
	protected String m_name;
	protected String m_value;   

	public static final String NAME_TAG = "SettingName";
	public static final String VALUE_TAG = "SettingValue";

	public String getName() {
		return m_name;
	}

	public void setName(String mName) {
		this.m_name = mName;
	}

	public String getValue() {
		return m_value;
	}

	public void setValue(String mValue) {
		this.m_value = mValue;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return m_name;
		case 1:
			return m_value;
		default:
			// Any index other than 0 or 1 is rejected; getPropertyCount reports 2, so the
			// serializer only asks for those two.
			throw new IllegalArgumentException("Illegal property index:" + index);
		}
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.setName(NAME_TAG);
			info.setNamespace(NAMESPACE);
			info.setType(String.class);
			break;
		case 1:
			info.setName(VALUE_TAG);
			info.setNamespace(NAMESPACE);
			info.setType(String.class);
			break;
		default:
			throw new IllegalArgumentException("Illegal property index:" + index);
		}
		
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// A value that is not a String throws ClassCastException here, so the envelope must
			// hand over text for both slots.
			m_name = (String) value;
			break;
		case 1:
			m_value = (String) value;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index:" + index);
		}
	}

	public static void register(SoapSerializationEnvelope2 envelope) {
		// Maps the element name "RTPSetting" in NAMESPACE to this class; RTPSettings.register
		// calls this so that entries in the settings list are parsed as RTPSetting objects.
		envelope.addMapping(NAMESPACE, "RTPSetting", RTPSetting.class);

	}
}
