/*
 * Holds a place's displayInitials, displayName and mapDBPrefix strings plus three Coord values,
 * all parsed from a plist dictionary. load reads the strings directly. It builds each Coord from
 * its nested dictionary (frontDoorGPS, bottomLeft, topRight) through Coord.load.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class ResortGPSInfo extends SettingBase implements Serializable {
	private static final long serialVersionUID = -8776083968169453110L;
	
	public static final String DISPLAY_INITIALS = "displayInitials";
	public static final String DISPLAY_NAME = "displayName";
	public static final String MAP_DB_PREFIX = "mapDBPrefix";
	public static final String FRONT_DOOR_GPS = "frontDoorGPS";
	public static final String BOTTOM_LEFT = "bottomLeft";
	public static final String TOP_RIGHT = "topRight";
	
	String displayInitials;
	String mapDBPrefix;
	String displayName;	
	Coord frontDoorGPS;
	Coord bottomLeft;
	Coord topRight;

	public ResortGPSInfo() {
		super();
	}

	public String toString () {
		String rval = getClass().getSimpleName()+"{";
 	
		rval += "\n"+DISPLAY_INITIALS + " ="+this.displayInitials;
		rval += "\n"+MAP_DB_PREFIX + " ="+this.mapDBPrefix;
		rval += "\n"+DISPLAY_NAME + " ="+this.displayName;
		rval += "\n"+FRONT_DOOR_GPS + " ="+this.frontDoorGPS;
		rval += "\n"+BOTTOM_LEFT + " ="+this.bottomLeft;
		rval += "\n"+TOP_RIGHT + " ="+this.topRight;

		rval += "\n}";

		return rval;
	}
	
	public static ResortGPSInfo load (Dict dict) {
		ResortGPSInfo settings = new ResortGPSInfo();
		
		settings.displayInitials = getString(dict, DISPLAY_INITIALS);
		// displayName is read with plain getString, unlike the language-dependent names in
		// RemoteDisplayLiveBar, so suffixed keys such as displayName_en are ignored here.
		settings.displayName = getString(dict, DISPLAY_NAME);
		settings.mapDBPrefix = getString(dict, MAP_DB_PREFIX);
		
		// A missing coordinate key yields an empty Dict. That Coord then has latitude and
		// longitude both at getDouble's default of 0.0, rather than being null.
		settings.frontDoorGPS = ResortGPSInfo.Coord.load(getConfigurationDict(dict, FRONT_DOOR_GPS)); 
		settings.bottomLeft = ResortGPSInfo.Coord.load(getConfigurationDict(dict, BOTTOM_LEFT)); 
		settings.topRight = ResortGPSInfo.Coord.load(getConfigurationDict(dict, TOP_RIGHT)); 
		
		return settings;
	}	
	
	public String getDisplayInitials() {
		return displayInitials;
	}


	public String getMapDBPrefix() {
		return mapDBPrefix;
	}


	public String getDisplayName() {
		return displayName;
	}


	public Coord getFrontDoorGPS() {
		return frontDoorGPS;
	}


	public Coord getBottomLeft() {
		return bottomLeft;
	}


	public Coord getTopRight() {
		return topRight;
	}


	@Override
	public void detach() {
		
	}
	
	
	/**
	 * Static nested, so it is built without a ResortGPSInfo. Extending SettingBase gives load
	 * access to getDouble.
	 */
	public static class Coord extends SettingBase implements Serializable {
		private static final long serialVersionUID = -8813180696946015585L;
		
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		
		double latitude;
		double longitude;
		
		public Coord() {
		super();
		}
	
		@Override
		public String toString () {
			String rval = getClass().getSimpleName()+"{";
		
			rval += "\n"+LATITUDE + " ="+this.latitude;
			rval += "\n"+LONGITUDE + " ="+this.longitude;

	
			rval += "\n}";
	
			return rval;
		}
	
		public double getLatitude() {
			return latitude;
		}
	
		public double getLongitude() {
			return longitude;
		}
	
		/**
		 * Both values must be plist reals, because an integer entry fails the Real cast in
		 * getDouble. A missing key gives 0.0.
		 */
		public static Coord load (Dict dict) {
			Coord settings = new Coord();	
			settings.latitude = getDouble(dict, LATITUDE);
			settings.longitude = getDouble(dict, LONGITUDE);
			return settings;
		}
	
		@Override
		public void detach() {
			
		}
	}
}
