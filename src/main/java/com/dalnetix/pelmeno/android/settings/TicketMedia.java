/*
 * Builds a Media object from a plist dictionary: load creates an instance and fills it through the
 * inherited _load, adding no fields of its own.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class TicketMedia extends Media implements Serializable {
	private static final long serialVersionUID = -3994912128359044060L;
	
	public TicketMedia () {
		super();
	}
	
	public static TicketMedia load (Dict dict) {
		TicketMedia settings = new TicketMedia();
		settings._load(dict);
		return settings;
	}
}
