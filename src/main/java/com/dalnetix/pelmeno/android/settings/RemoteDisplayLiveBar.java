/*
 * Describes one configurable bar parsed from a plist dictionary: an id, a class name, display and
 * short names chosen by language, an icon name, three on/off flags and an ordered list of
 * RemoteDisplayPanel entries. load reads each key through the SettingBase helpers and builds the
 * panels from the nested array in order. detach releases those panels and empties the list.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.Serializable;
import java.util.ArrayList;

public class RemoteDisplayLiveBar extends SettingBase implements Serializable {
	private static final long serialVersionUID = -5089189623917254699L;

	/**
	 * Each key constant is both the plist key that load reads and the label that toString prints.
	 */
	private static final String LIVE_BAR_ID = "liveBarID";
	private static final String CLASS_NAME = "className";
	private static final String DISPLAY_NAME = "displayName";
	 private static final String ICON_NAME = "iconName";
	 private static final String SHORT_DISPLAY_NAME = "shortDisplayName";
	 private static final String DISPLAY_PANELS = "displayPanels";
	 private static final String LOCAL = "local";
	 private static final String WEB = "web";
	 private static final String ON = "on";
	
	
	 String liveBarID;
	 String className;
	 String displayName;
	 String iconName;
	 String shortDisplayName;	 
	 ArrayList<RemoteDisplayPanel> displayPanels;
	 /**
	  * These true defaults hold only for objects built directly. load sets each flag to false when
	  * its key is absent.
	  */
	 boolean local=true;
	 boolean web=true;
	 boolean on=true;

	public RemoteDisplayLiveBar() {
		super();
		displayPanels = new ArrayList<RemoteDisplayPanel>();
	}

	public String toString () {
		String rval = getClass().getSimpleName()+"{";

		rval += "\n"+LIVE_BAR_ID + " ="+this.liveBarID;
		rval += "\n"+CLASS_NAME + " ="+this.className;
		rval += "\n"+DISPLAY_NAME + " ="+this.displayName;
		rval += "\n"+ICON_NAME + " ="+this.iconName;
		rval += "\n"+SHORT_DISPLAY_NAME + " ="+this.shortDisplayName;
		rval += "\n"+DISPLAY_PANELS + " ="+this.displayPanels;
		rval += "\n"+LOCAL + " ="+this.local;
		rval += "\n"+WEB + " ="+this.web;
		rval += "\n"+ON + " ="+this.on;

		rval += "\n}";

		return rval;
	}

	public static RemoteDisplayLiveBar load (Dict dict) {
		RemoteDisplayLiveBar settings = new RemoteDisplayLiveBar();
		
		settings.liveBarID = getString(dict, LIVE_BAR_ID);
		settings.className = getString(dict, CLASS_NAME);
		settings.displayName = getLanguageDependantString(dict, DISPLAY_NAME);
		settings.iconName = getString(dict, ICON_NAME);
		settings.shortDisplayName = getLanguageDependantString(dict, SHORT_DISPLAY_NAME);
		
		// An absent key gives an empty Array, so the loop adds nothing. Every present entry must
		// be a dict, or the cast throws ClassCastException.
		Array arry = getConfigurationArray(dict, DISPLAY_PANELS);
		for (PListObject po : arry) {
			settings.displayPanels.add(RemoteDisplayPanel.load((Dict) po));
		}
		
		// Only a plist true entry yields true. A false entry, an absent key or any other type
		// yields false.
		settings.local = getBoolean( dict, LOCAL, false);
		settings.web = getBoolean( dict, WEB, false);
		settings.on = getBoolean( dict, ON, false);
		
		return settings;
	}	

	@Override
	public void detach() {
		for (RemoteDisplayPanel panel : displayPanels) {
			panel.detach();
		}
		// Detaches every panel before clearing, so each panel releases its own references first.
		displayPanels.clear();	}
	
	public String getLiveBarID() {
		return liveBarID;
	}

	public String getClassName() {
		return className;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getIconName() {
		return iconName;
	}

	public String getShortDisplayName() {
		return shortDisplayName;
	}

	/**
	 * Returns the live list, so changes made through it, and a later detach, affect this bar
	 * directly.
	 */
	public ArrayList<RemoteDisplayPanel> getPanels() {
		return displayPanels;
	}

	public boolean isLocal() {
		return local;
	}

	public boolean isWeb() {
		return web;
	}

	public boolean isOn() {
		return on;
	}

}
