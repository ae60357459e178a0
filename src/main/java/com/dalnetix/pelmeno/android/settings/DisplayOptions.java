/*
 * A display label paired with an integer value read from plist. It can be copied into the
 * library's DisplayOptions class of the same name.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class DisplayOptions extends SettingBase implements Serializable {
	private static final long serialVersionUID = -604323172946823644L;
	private static final String DISPLAY = "display";
	private static final String VALUE="value";
	String display;
	int value;
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String rval = getClass().getSimpleName() + "{";
		rval += "\ndisplay =" + display;
		rval += "\nvalue =" + value;
		rval += "\n}";
		return rval;
	}

	/**
	 * Load the settings from the given plist dictionary.
	 */
	static public DisplayOptions load(Dict dict) {
		DisplayOptions	rval =	new DisplayOptions();	
		// The label is looked up for the current language, while the value is a plain integer
		// read.
		rval.display = getLanguageDependantString(dict, DISPLAY);
		rval.value = getInt(dict, VALUE);                                
		return rval;
	}                                                                                                                                                             
	 
	public String getDisplay() {
		return display;
	}

	public int getValue() {
		return value;
	}

	@Override
	public void detach() {
	}

	/**
	 * Written with the fully qualified name because the target class shares this class's simple
	 * name. Only display and value are copied, into a new object each call.
	 */
	public com.pelvivio.rtp.livepasslibrary.settings.app.DisplayOptions upgrade()
	{
		com.pelvivio.rtp.livepasslibrary.settings.app.DisplayOptions options = new com.pelvivio.rtp.livepasslibrary.settings.app.DisplayOptions();
		options.setDisplay(display);
		options.setValue(value);
		return options;
	}
}
