/*
 * Holds a push-messaging key and sender ID read from a plist Dict. It prefers the GCM entries and
 * falls back to the C2DM entries. load builds the instance and the getters expose the pair.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class Ralnevan extends SettingBase implements Serializable {
	private static final long serialVersionUID = 3496951267384297097L;
	public static final String SENDER_ID_GCM = "senderID_GCM";
	public static final String KEY_GCM       = "key_GCM";
	public static final String SENDER_ID_C2DM = "senderID_C2DM";
	public static final String KEY_C2DM       = "key_C2DM";
	
	String key;
	String senderID;
	
	@Override
	public void detach() {
	}

	public static Ralnevan load(Dict dict) {
		Ralnevan settings = new Ralnevan();
		settings.key              = getString(dict,KEY_GCM,"");
		settings.senderID         = getString(dict,SENDER_ID_GCM,"");
		// Fall back to the C2DM values when the GCM ones are incomplete
		if("".equals(settings.key) || "".equals(settings.senderID)) {
			// Both fields are replaced together. A GCM key with a blank GCM sender ID therefore
			// still yields the C2DM key and the C2DM sender ID as one pair.
			settings.key = getString(dict,KEY_C2DM);
			settings.senderID = getString(dict,SENDER_ID_C2DM);
		}
		return settings;
	}
	
	public String toString() {
		String rval = this.getClass().getSimpleName() + "{";
		rval += "\nkey ="+key;
		rval += "\nsenderID ="+senderID;
	    rval += "\n}";
	    return rval;
	}

	public String getKey() {
		return key;
	}
	
	public String getSenderID() {
		return senderID;
	}

}
