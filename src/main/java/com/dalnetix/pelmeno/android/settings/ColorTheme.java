/*
 * Reads a visual theme from a plist dictionary and keeps the font size converted to dp. It can
 * also hold nested themes, each loaded the same way and found later by class name.
 */
package com.dalnetix.pelmeno.android.settings;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ColorTheme extends SettingBase implements Serializable {
	private static final long serialVersionUID = 6326662304630625023L;
	
	 ///Color theme for the background
	private static final String BACKGROUND_COLOR="backgroundColor";
	private static final String THEME_CLASS_NAME="themeClassName";
	private static final String TABLE_SEPARATOR_COLOR="tableSeparatorColor";
	private static final String TABLE_CELL_SELECTED_BACKGROUND_COLOR="tableCellSelectedBackgroundColor";
	private static final String MAIN_TEXT_FONT="mainTextFont";
	private static final String MAIN_TEXT_COLOR="mainTextColor";
	private static final String MAIN_TEXT_FONT_SIZE="mainTextFontSize";
	private static final String UNIQUE_THEMES="uniqueThemes";
	String backgroundColor;
	String mainTextColor;
	String mainTextFont;
	/**
	 * After load this holds the dp value from getDp, not the size written in the plist.
	 */
	int mainTextFontSize;
	String tableSeparatorColor;
	String tableCellSelectedBackgroundColor;
	String themeClassName;
	List<ColorTheme> uniqueThemes;
	
	/**
	 * Load the settings from the given plist dictionary.
	 */
	static public ColorTheme load(Dict dict) {
		ColorTheme settings = new ColorTheme();                                
		settings.backgroundColor = getString(dict, BACKGROUND_COLOR);                                
		settings.mainTextColor = getString(dict, MAIN_TEXT_COLOR);                                
		settings.mainTextFont = getString(dict, MAIN_TEXT_FONT);                                
		settings.tableSeparatorColor = getString(dict, TABLE_SEPARATOR_COLOR);                                
		settings.tableCellSelectedBackgroundColor = getString(dict, TABLE_CELL_SELECTED_BACKGROUND_COLOR);                                
		settings.themeClassName = getString(dict, THEME_CLASS_NAME);                                
		// When the key is absent, 12 is passed as the fallback, and that fallback is converted to
		// dp just like a configured size.
		settings.mainTextFontSize = getInt(dict, MAIN_TEXT_FONT_SIZE, 12);
		{// Convert to a dp-based value and save it for future use.
			int menuTextFont = settings.mainTextFontSize;
			// Needs the library's MainApp singleton already in place, since the conversion runs
			// during load.
			int androidFontDp = MainApp.getUniqueInstance().getDp(menuTextFont);
			settings.mainTextFontSize = androidFontDp;
			Log.d("ColorTheme", "FontUpdate menuTextFont=" + menuTextFont + ", androidFontDp=" + androidFontDp);
		}
		settings.uniqueThemes = new ArrayList<ColorTheme>();
		// Nested themes go through this same load, so each one converts its own font size and may
		// carry its own uniqueThemes list.
		Array uThemeArray = getConfigurationArray(dict, UNIQUE_THEMES);
		if (uThemeArray != null && ! uThemeArray.isEmpty())  {
			for (PListObject plo : uThemeArray) {
				if (plo != null) {
					// Null elements are skipped, but any element that is not a Dict throws
					// ClassCastException and stops the whole load.
					settings.uniqueThemes.add(ColorTheme.load((Dict) plo) );
				}
			}
		}
		return settings;
	}                                                                                                                                                             
	 
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String rval = getClass().getSimpleName() + "{";
		rval += "\nbackgroundColor =" + backgroundColor;
		rval += "\nmainTextColor =" + mainTextColor;
		rval += "\nmainTextFont =" + mainTextFont;
		rval += "\n}";
		return rval;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getMainTextColor() {
		return mainTextColor;
	}
	public String getMainTextFont() {
		return mainTextFont;
	}

	@Override
	public void detach() {
	}

	public List<ColorTheme> getUniqueThemes() {
		return uniqueThemes;
	}

	public int getMainTextFontSize() {
		return mainTextFontSize;
	}

	public String getTableSeparatorColor() {
		return tableSeparatorColor;
	}

	public String getTableCellSelectedBackgroundColor() {
		return tableCellSelectedBackgroundColor;
	}

	public String getThemeClassName() {
		return themeClassName;
	}
	/**
	 * A linear search that returns the first nested theme whose themeClassName equals the
	 * argument. It returns null for a null name, no nested themes or no match. Only direct
	 * children are searched, not their own nested lists.
	 */
	public ColorTheme getUniqueThemeByClassName(String className) {
		if (className==null || uniqueThemes==null || uniqueThemes.size()==0)
		{
			return null;
		}
		for(ColorTheme theme : uniqueThemes){
			if(className.equals(theme.themeClassName)){
				return theme;
			}
		}
		return null;
	}
}
