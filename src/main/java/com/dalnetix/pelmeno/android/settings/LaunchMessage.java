/*
 * Holds one launch-time message read from a plist dictionary: a start date, a title and body text,
 * and a list of buttons. The static load method fills every field from the dictionary, and the
 * getters hand the values back; detach is empty because nothing here needs releasing.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class LaunchMessage extends SettingBase implements Serializable {
	private static final long serialVersionUID = 2901393027317144092L;
	
	public static final String SHOW_START_DATE = "showStartDate";
	public static final String TITLE = "title";
	public static final String MESSAGE = "message";
	public static final String BUTTONS = "buttons";

	
	Date showStartDate;
	String title;
	String message;
	ArrayList<Button> buttons;

	@Override
	public String toString() {
		String rval = getClass().getSimpleName() + "{";
		rval += "\nshowStartDate =" + showStartDate;
		rval += "\ntitle =" + title;
		rval += "\nmessage =" + message;
		rval += "\nbuttons =" + buttons;
		rval += "\n}";
		return rval;
	}
	
	public static LaunchMessage load(Dict dict) {
		LaunchMessage settings = new LaunchMessage();
		
		settings.showStartDate = getDate(dict, SHOW_START_DATE);
		
		settings.title = getLanguageDependantString(dict, TITLE);

		settings.message = getLanguageDependantString(dict, MESSAGE);

		// A fresh list is made before reading, so getButtons returns an empty list, not null, when
		// the buttons array holds no dictionary entries.
		settings.buttons = new ArrayList<Button>();
		Array buttonsArray = getConfigurationArray(dict, BUTTONS);
		for (PListObject po: buttonsArray) { 	
			// Entries that are not dictionaries are skipped without error, so the button count can
			// be lower than the array size; the remaining buttons keep their array order.
			if ( po instanceof Dict ) {
				settings.buttons.add(Button.load((Dict)po));
			}
		}
		return settings;
	}
	
	public LaunchMessage() {
	
	}

	@Override
	public void detach() {
	}

	public Date getShowStartDate() {
		return showStartDate;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<Button> getButtons() {
		return buttons;
	}

}
