/*
 * Holds one selectable language read from plist keys: its code, display name and a code in
 * language-country form. The last is compared against an Android Locale.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;
import java.util.Locale;

/**
 * Each instance is filled only by load, which reads the three keys named below. DEFAULT_LANGUAGE
 * and DEFAULT_LANGUAGE_COUNTRY are not used in this class.
 */
public class AvailableLanguage extends SettingBase implements Serializable {
	private static final long serialVersionUID = 6897063249916218879L;
	public static final String DEFAULT_LANGUAGE = "en";
	public static final String DEFAULT_LANGUAGE_COUNTRY = "en-US";

	public static final String CODE ="code";
	public static final String DISPLAY_NAME ="displayName";
	public static final String RTP_CODE ="rtpCode";
	String code;
	String displayName;
	String rtpCode;
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String rval = getClass().getSimpleName() + "{";
		rval += "\ncode =" + code;
		rval += "\ndisplayName =" + displayName;
		rval += "\nrtpCode =" + rtpCode;
		rval += "\n}";
		return rval;
	}

	/**
	 * Load the settings from the given plist dictionary.
	 */
	static public AvailableLanguage load(Dict dict) {                         
		
            // No value is checked or defaulted here, so whatever getString returns for an absent
            // key is stored as is.
            AvailableLanguage settings = new AvailableLanguage();
    		settings.code = getString(dict, CODE);                                
    		settings.displayName = getString(dict, DISPLAY_NAME);                                
    		settings.rtpCode = getString(dict, RTP_CODE);                                                                 
            return settings;                                                               
	}                                                                                                                                                             
	/**
	 * The language code.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * The name to display for this language.
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * The language code followed by a dash and the country code, for example en-US.
	 */
	public String getRtpCode() {
		return rtpCode;
	}

	/**
	 * Builds language-dash-country from the locale and compares it with rtpCode. Locale("en","US")
	 * gives "en-US" and matches. A locale with no country gives "en-", which matches no two-part
	 * code. A null rtpCode makes this throw NullPointerException.
	 */
	public boolean equals(Locale locale) {
		return this.rtpCode.equals(locale.getLanguage() + "-" + locale.getCountry());
	}
	public void detach() {
	}
}
