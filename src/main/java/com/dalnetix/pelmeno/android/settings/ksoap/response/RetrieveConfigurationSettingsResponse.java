/*
 * Forms the top-level SOAP body for the configuration-settings call and holds a single
 * RetrieveConfigurationSettingsResult under index 0. register maps this element and then chains to
 * the result's registration, which in turn registers RTPSettings and RTPSetting. One call
 * therefore prepares the envelope for the whole response tree.
 */
package com.dalnetix.pelmeno.android.settings.ksoap.response;

import com.dalnetix.pelmeno.android.ksoap.SoapSerializationEnvelope2;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class RetrieveConfigurationSettingsResponse implements KvmSerializable {
	public static final String TAG = "RetrieveConfigurationSettingsResponse";
	public static final String NAMESPACE = "http://settingsservice.dalnetix.com/2011/02/01";
	
	RetrieveConfigurationSettingsResult mResult;
	
	public RetrieveConfigurationSettingsResult getResult() {
		return mResult;
	}

	@Override
	public Object getProperty(int index) {
		// Returns the result for any index; getPropertyCount reports 1, so only index 0 is
		// requested.
		return mResult;
		
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.setName(RetrieveConfigurationSettingsResult.TAG);
			info.setNamespace(RetrieveConfigurationSettingsResult.NAMESPACE);
			info.setType(RetrieveConfigurationSettingsResult.class);
			break;
		default:
			throw new IllegalArgumentException("Illegal property index:" + index);
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// The cast relies on the envelope having built a RetrieveConfigurationSettingsResult,
			// which depends on the mapping added by register.
			mResult = (RetrieveConfigurationSettingsResult) value;
			break;
		default:
			throw new IllegalArgumentException("Illegal property index:" + index);
		}
		
	}
	
	public static void register(SoapSerializationEnvelope2 envelope) {
		envelope.addMapping(NAMESPACE, TAG, RetrieveConfigurationSettingsResponse.class);
		RetrieveConfigurationSettingsResult.register(envelope);
	}
}
