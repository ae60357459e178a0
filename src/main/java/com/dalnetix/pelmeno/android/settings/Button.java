/*
 * A plist-configured button: a title resolved for the current language and the Android-specific
 * URL it points to.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class Button extends SettingBase implements Serializable {
	private static final long serialVersionUID = 4873976892593443853L;
	
	public static final String BUTTON_TITLE ="buttonTitle";
	public static final String URL_ANDROID = "url_Android";
	String buttonTitle;
	String url;
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String rval = getClass().getSimpleName() + "{";
		rval += "\nbuttonTitle =" + buttonTitle;
		rval += "\ndisplaurlyName =" + url;
		rval += "\n}";
		return rval;
	}

	/**
	 * Load the settings from the given plist dictionary.
	 */
	static public Button load(Dict dict) {                         
		
            Button settings = new Button();
            // The title goes through the language-dependent lookup. The URL uses a plain getString
            // on the url_Android key, so the button can carry a translated label but only one URL.
            settings.buttonTitle = getLanguageDependantString(dict, BUTTON_TITLE);                                
            settings.url = getString(dict, URL_ANDROID);                                
            return settings;                                                               
	}                                                                                                                                                             
	
	public String getButtonTitle() {
		return buttonTitle;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void detach() {
	}
}
