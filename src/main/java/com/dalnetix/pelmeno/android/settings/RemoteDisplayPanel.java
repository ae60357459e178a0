/*
 * Holds one panel entry of a RemoteDisplayLiveBar: the notifier, className and name strings, which
 * load reads from a plist dictionary. Each string is trimmed when its key is present and null when
 * it is absent.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class RemoteDisplayPanel extends SettingBase implements Serializable {
	private static final long serialVersionUID = -3627043841834869912L;

	private static final String NOTIFIER = "notifier";
	private static final String CLASS_NAME = "className";
	private static final String NAME = "name";
	
	String notifier;
	String className;
	String name;	

	public RemoteDisplayPanel() {
		super();
	}

	public String toString () {
		String rval = getClass().getSimpleName()+"{";
	
		rval += "\n"+NOTIFIER + " ="+this.notifier;
		rval += "\n"+CLASS_NAME + " ="+this.className;
		rval += "\n"+NAME + " ="+this.name;

		rval += "\n}";

		return rval;
	}
	
	public static RemoteDisplayPanel load (Dict dict) {
		RemoteDisplayPanel settings = new RemoteDisplayPanel();
		
		settings.notifier = getString(dict, NOTIFIER);
		settings.className = getString(dict, CLASS_NAME);
		settings.name = getString(dict, NAME);

	
		return settings;
	}	

	/**
	 * Empty because the panel holds only strings and no nested settings to release.
	 */
	@Override
	public void detach() {
		
	}
	
	public String getNotifier() {
		return notifier;
	}

	public String getClassName() {
		return className;
	}

	public String getName() {
		return name;
	}
	
}
