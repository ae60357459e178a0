/*
 * Holds the single menuButtons string read from a plist dictionary.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class DownloadURLs extends SettingBase implements Serializable {
	private static final long serialVersionUID = 7554861797540541593L;
	public static final String MENU_BUTTONS = "menuButtons";
	String menuButtons;
	
	/**
	 * Load the settings from the given plist dictionary.
	 */
	static public DownloadURLs load(Dict dict) {                         
		
        DownloadURLs settings = new DownloadURLs();                                
		settings.menuButtons = getString(dict, MENU_BUTTONS);                                
		return settings;                                                               
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String rval = getClass().getSimpleName() + "{";
		rval += "\nmenuButtons =" + menuButtons;
		rval += "\n}";
		return rval;
	}                                                                                                                                                             
 

	public String getMenuButtons() {
		return menuButtons;
	}

	@Override
	public void detach() {
	}
}
