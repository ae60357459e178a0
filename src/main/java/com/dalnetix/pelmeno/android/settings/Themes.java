/*
 * Finds the active theme name in a plist. load walks the Themes array and keeps the
 * language-dependent ActiveTheme value of the last entry that has one. Example:
 * [{ActiveTheme:"blue"}, {}, {ActiveTheme:"red"}] gives "red". With no array, or no entry holding
 * the key, activeTheme stays null.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class Themes extends SettingBase implements Serializable {
	private static final String TAG = "Themes";
	private static final long serialVersionUID = -2808749989355273359L;
	private static final String THEMES = "Themes";
	private static final String ACTIVE_THEME = "ActiveTheme";
	public static final String THEMES_DIR = "Themes";

	String activeTheme;
	
	public Themes() {
		super();
	}
		
	public String toString () {
		String rval = getClass().getSimpleName()+"{";
 	
		rval += "\nactiveThemeUrl ="+this.activeTheme;

		rval += "\n}";

		return rval;
	}
	
	public static Themes load (Dict dict) {
		Themes settings = new Themes();

		Array arrayTheme = getConfigurationArray(dict, THEMES);

		// The last entry that defines an active theme wins.
		settings.activeTheme = null;

		for (int i=0; i < arrayTheme.size() ; i++ ) {
			// Each array entry must be a dict, or the cast throws ClassCastException.
			Dict entryDict = (Dict) arrayTheme.get(i);
			String value = getLanguageDependantString(entryDict, ACTIVE_THEME);
			if (value!=null) {
				settings.activeTheme = value;
			}
		}

		return settings;
	}

	public String getActiveTheme() {
		return activeTheme;
	}


	@Override
	public void detach() {

	}

}
