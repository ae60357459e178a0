/*
 * Holds the list of RTPSetting entries from the settings response and offers lookups over it.
 * getProperty returns the value of the first entry whose name matches. getConfigSettings folds the
 * five known names into an RTPConfigSettings, parsing the CVV2 and ZIP flags as booleans and
 * copying the currency and stored-value text as is. getDefaultConfigSettings builds the same kind
 * of object from the cached application defaults instead. register maps the list element and,
 * through RTPSetting.register, its entries.
 */
package com.dalnetix.pelmeno.android.settings.ksoap.response;

import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.ksoap.KsoapVector;
import com.dalnetix.pelmeno.android.ksoap.SoapSerializationEnvelope2;
import com.dalnetix.pelmeno.android.settings.DefaultSetting;
import com.dalnetix.pelmeno.android.settings.RTPConfigSettings;

import org.ksoap2.serialization.PropertyInfo;

public class RTPSettings extends KsoapVector<RTPSetting> {
	public static final String TAG = "RTPSettings";
	public static final String NAMESPACE = "settingsResponse.dalnetix.com/2011/02/01";
	public static final String NAMESPACE_B = "setting.dalnetix.com/2011/02/01";
	private static final long serialVersionUID = 4838063509043485204L;
	
	public static final String REQUIRECVV2FORMANUALCREDITAUTHORIZATION = "REQUIRECVV2FORMANUALCREDITAUTHORIZATION";
	public static final String REQUIREZIPFORMANUALCREDITAUTHORIZATION = "REQUIREZIPFORMANUALCREDITAUTHORIZATION";
	public static final String HOMECURRENCYSYMBOL = "HOMECURRENCYSYMBOL";
	public static final String HOMECURRENCYTEXT = "HOMECURRENCYTEXT";
	public static final String STOREDVALUECONSUMERDESCRIPTION = "STOREDVALUECONSUMERDESCRIPTION"; 
	
	/**
	 * Scans the list in order and returns the first matching value, or null when no entry has that
	 * name; names are compared case-sensitively.
	 */
	public String getProperty(String a_propertyName) {
		String l_returnValue = null;
		for ( int i=0; i<this.size(); i++ ) {
			RTPSetting l_setting = this.get(i);
			if ( l_setting.getName().equals(a_propertyName) == true ) {
				l_returnValue = l_setting.getValue();
				break;
			}
		}
		return l_returnValue;
	}


	/**
	 * Visits every entry without stopping, so if a name appears twice the later value overwrites
	 * the earlier one. Names outside the five constants are ignored, and constants missing from
	 * the list leave the new RTPConfigSettings with whatever values it starts with.
	 */
	public RTPConfigSettings getConfigSettings() {
		RTPConfigSettings l_settings = new RTPConfigSettings();
		for ( int i=0; i<this.size(); i++ ) {
			RTPSetting l_setting = this.get(i);
			if ( REQUIRECVV2FORMANUALCREDITAUTHORIZATION.equals( l_setting.getName() ) == true ) {
				// new Boolean(String) is true only for "true" in any letter case: "TRUE" gives
				// true, while "1", "yes" or null give false.
				l_settings.setRequireCvv2FormanualCreditAuthorization( new Boolean( l_setting.getValue() ).booleanValue() );
			}
			else if ( REQUIREZIPFORMANUALCREDITAUTHORIZATION.equals( l_setting.getName() ) == true ) {
				l_settings.setRequireZipForManualCreditAuthorization( new Boolean( l_setting.getValue() ).booleanValue() );
			}
			else if ( HOMECURRENCYSYMBOL.equals( l_setting.getName() ) == true ) {
				l_settings.setHomeCurrencySymbol( l_setting.getValue() );
			}
			else if ( HOMECURRENCYTEXT.equals( l_setting.getName() ) == true ) {
				l_settings.setHomeCurrencyText( l_setting.getValue() );
			}
			else if ( STOREDVALUECONSUMERDESCRIPTION.equals( l_setting.getName() ) == true ) {
				// Stores the stored-value description text unchanged.
				l_settings.setStoredCalueConsumerDescription( l_setting.getValue() );
			}
		}
		return l_settings;
	}
	
	/**
	 * Returns null when the cache has no application settings or those settings hold no defaults,
	 * so callers must handle null. Otherwise all five fields are copied from the DefaultSetting.
	 */
	public static RTPConfigSettings getDefaultConfigSettings() {
		RTPConfigSettings l_settings = null;
		ApplicationSettings l_settingsSingleton = PelmeNoCache.sharedCache().getAppSettings();
		if ( l_settingsSingleton != null && l_settingsSingleton.getDefaultSettings() != null ) {
			DefaultSetting l_defaultSetting = l_settingsSingleton.getDefaultSettings();
			l_settings = new RTPConfigSettings();
			l_settings.setRequireCvv2FormanualCreditAuthorization( l_defaultSetting.isRequireCvv2ForManualCreditAuthorization() );
			l_settings.setRequireZipForManualCreditAuthorization( l_defaultSetting.isRequireZipForManualCreditAuthorization() );
			l_settings.setHomeCurrencySymbol( l_defaultSetting.getHomeCurrencySymbol() );
			l_settings.setHomeCurrencyText( l_defaultSetting.getHomeCurrencyText() );
			l_settings.setStoredCalueConsumerDescription( l_defaultSetting.getStoredValueConsumerDescription() );			
		}
		return l_settings;		
	}

	
	@Override
	public void setElementPropertyInfo(PropertyInfo info) {
		// Each vector element is typed and named RTPSetting in NAMESPACE_B, which holds the same
		// string as RTPSetting.NAMESPACE, so the entries match the mapping added by
		// RTPSetting.register.
		info.type = RTPSetting.class;
		info.name = "RTPSetting";
		info.namespace = NAMESPACE_B;		
	}
	
	public static void register(SoapSerializationEnvelope2 envelope) {
		// The list itself is mapped under the name "RTPSettings" with a null namespace.
		envelope.addMapping(null, "RTPSettings",
				RTPSettings.class);
		RTPSetting.register(envelope);
	}
	
}
