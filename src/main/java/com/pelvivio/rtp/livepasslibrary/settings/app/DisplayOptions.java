/*
 * Holds a display label and an integer value decoded from the "display" and "value" keys of a
 * plist dictionary, and is Serializable so it can be written with Java object streams.
 */
package com.pelvivio.rtp.livepasslibrary.settings.app;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class DisplayOptions implements Serializable {
	 
	/**
	 * Old serialized copies stay readable only while this value is unchanged.
	 */
	private static final long serialVersionUID = -604323172946823644L;

	private static final String DISPLAY = "display";

	private static final String VALUE = "value";

	String display;

	int value;

	@Override
	public String toString() {
		// For display "Snow" and value 3 the result is "DisplayOptions{\ndisplay =Snow\nvalue
		// =3\n}".
		String rval = getClass().getSimpleName() + "{";
		rval += "\n" + DISPLAY +" =" + display;   
		rval += "\n" + VALUE +" =" + value; 
		return rval + "\n}";
	}

	public static DisplayOptions decode(Dict mobileFeedDict) {
		DisplayOptions rval =  new DisplayOptions();
		rval.display =  PListUtils.getString(mobileFeedDict , DISPLAY);
		rval.value =  PListUtils.getInt(mobileFeedDict, VALUE);

		return rval;
	}

	
	
	public void setDisplay(String display) {
		this.display = display;
	}
  public String getDisplay() {
		return display;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
}
