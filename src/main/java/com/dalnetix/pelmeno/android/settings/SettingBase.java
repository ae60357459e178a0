/*
 * Base for settings objects built from plist dictionaries. Static helpers read typed values, with
 * a default for absent keys, and pick string or dictionary variants by environment or language
 * suffix. Subclasses supply detach to drop what they hold. The class extends Observable, but
 * doNotification only marks the object changed; observers are told only when notifyObservers is
 * called.
 */
package com.dalnetix.pelmeno.android.settings;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.Serializable;
import java.util.Date;
import java.util.Observable;

/**
 * Observable is not Serializable. On deserialization its no-arg constructor runs, so the observer
 * list and changed flag start empty instead of being restored.
 */
public abstract class SettingBase extends Observable implements Serializable
{
	private static final long serialVersionUID = -591151472191083197L;

	private static final String TAG = "SettingBase";

/**
 * Suffix tried when the plain key gives no value.
 */
private static final String DEFAULT_ENVIRONMENT="DEV";


	public SettingBase() {
		super();
	}
	
	/**
	 * All Settings objects need to provide a detach function that releases the references they hold.
	 */
	abstract public void detach ();
	
	public void doNotification() {
		this.setChanged();
	}
	
	/**
	 * Precedence is key_<environment>, then the plain key, then key_DEV. Example with environment
	 * "PROD": {url:"a", url_PROD:"b"} gives "b"; {url_DEV:"c"} gives "c"; {url:"a", url_DEV:"c"}
	 * gives "a". A null environment is looked up as the literal suffix "_null".
	 */
	public static String getEnvironmentDependantString ( Dict dict, String key ) {
		String environment = MainApp.getUniqueInstance().getEnvironemnt(); 
		
		String rval = getString(dict, key, null);
		
		// Fall back to the default environment value.
		if (rval == null) {
			rval = getString(dict, key+"_"+DEFAULT_ENVIRONMENT , null);
		}
	
		// Override value with environment specific value
		if (getString(dict, key+"_"+environment ) != null) {
			rval = getString(dict, key+"_"+environment );
		}
		
		return rval;
	}
	
	/**
	 * This function return a language specific string for a given key.
	 * We use the plain key if it exists unless 
	 * we have a key that matches the language that we are using.
	 */
	public static String getLanguageDependantString ( Dict dict, String key ) {
		// Fixed to "en", so the override below checks the same key_en as the fallback above; in
		// effect key_en beats the plain key. Example: {title:"Hi", title_en:"Hello"} gives
		// "Hello".
		String currentLanguage="en";
		
		String rval = getString(dict, key, null);
		
		// If a default string doesn't exist then try to get a "english" version
		if (rval == null) {
			rval = getString(dict, key+"_en" , null);
		}
	
		// Override value with language specific string is it exists
		if (getString(dict, key+"_"+currentLanguage) != null) {
			rval = getString(dict, key+"_"+currentLanguage);
		}
		
		return rval;
	}
	
	
	public static Date getDate ( Dict dict, String key ) {
		return getDate(dict, key, null);
	}
	
	public static Date getDate ( Dict dict, String key, Date defaultValue ) {
		Date rval = defaultValue;
		
		if (dict.getConfigurationObject(key) != null) {
			rval = ((com.longevitysoft.android.xml.plist.domain.Date) dict.getConfigurationObject(key)).getValue();
		}
		return rval;
	}
	
	public static String getString ( Dict dict, String key ) {
		return getString(dict, key, null);
	}
	
	/**
	 * A present value comes back trimmed, even when it is empty. The default is used only when the
	 * key is absent.
	 */
	public static String getString ( Dict dict, String key, String defaultValue ) {
		String rval = defaultValue;
		if (dict.getConfigurationObject(key) != null) {
			rval = dict.getConfiguration(key).getValue().trim();
		}
		return rval;
	}

	public static boolean getBoolean ( Dict dict, String key ) {
		return getBoolean(dict, key, false);
	}
	
	public static boolean getBoolean ( Dict dict, String key, boolean defaultValue ) {
		boolean rval = defaultValue;
		if (dict.getConfigurationObject(key) != null) {
			// True only for a plist true entry. A false entry, a string "true" or any other type
			// gives false.
			rval = (dict.getConfigurationObject(key).getType() == PListObjectType.TRUE );
		}
		return rval;
	}

	public static int getInt ( Dict dict, String key ) {
		return getInt(dict, key, 0);
	}
	
	public static int getInt ( Dict dict, String key, int defaultValue ) {
		int rval = defaultValue;
		if (dict.getConfigurationObject(key) != null) {
			// Expects a plist integer; a present value of another type throws ClassCastException.
			rval = ((com.longevitysoft.android.xml.plist.domain.Integer) dict.getConfigurationInteger(key)).getValue();
		}
		return rval;
	}
	
	public static double getDouble ( Dict dict, String key ) {
		return getDouble(dict, key, 0.0);
	}
	
	public static double getDouble ( Dict dict, String key, double defaultValue ) {
		double rval = defaultValue;
		if (dict.getConfigurationObject(key) != null) {
			// Expects a plist real, so a whole number stored as an integer throws
			// ClassCastException. getFloat below has the same rule.
			rval = ((com.longevitysoft.android.xml.plist.domain.Real) dict.getConfigurationObject(key)).getValue().doubleValue();
		}
		return rval;
	}

	public static float getFloat ( Dict dict, String key ) {
		return getFloat(dict, key, 0.0f);
	}
	
	public static float getFloat ( Dict dict, String key, float defaultValue ) {
		float rval = defaultValue;
		if (dict.getConfigurationObject(key) != null) {
			rval = ((com.longevitysoft.android.xml.plist.domain.Real) dict.getConfigurationObject(key)).getValue().floatValue();
		}
		return rval;
	}

	
	
	protected static Array getConfigurationArray ( Dict dict, String key ) {
		// An empty Array stands in for an absent key, so callers can loop without a null check.
		return (dict.getConfigurationObject(key) == null)? new Array() : dict.getConfigurationArray(key);
	}
	
	/**
	 * Same precedence as getEnvironmentDependantString, but the environment lookup is skipped when
	 * the environment is null. Returns an empty Dict when no variant exists. A variant that is not
	 * a dict throws ClassCastException.
	 */
	protected static Dict getEnvironmentDependantDict ( Dict dict, String key ) {
		String environment = MainApp.getUniqueInstance().getEnvironemnt(); 
		Log.d(TAG, "getEnvironmentDependantDict: plistType="+environment);

		Dict rval = (Dict) dict.getConfigurationObject(key);
		if (rval == null) {
			rval = (Dict) dict.getConfigurationObject(key+ "_"+DEFAULT_ENVIRONMENT);
		}
		
		if ( environment != null ) {
			Log.d(TAG, "Get key: '"+ key+ "_"+environment+"'");
			Dict tmp = (Dict) dict.getConfigurationObject(key+ "_"+environment);
			if ( tmp != null ){
				rval = tmp;
			}
		}
		
		return (rval == null) ? new Dict() : rval;
	}
	
	protected static Dict getConfigurationDict ( Dict dict, String key ) {
		// Same empty-object fallback as getConfigurationArray, for a nested dictionary.
		return (dict.getConfigurationObject(key) == null) ? new Dict() : (Dict) dict.getConfigurationObject(key) ;
	}
	

	protected static boolean exists ( Dict dict, String key ) {
		boolean rval = false;
		if ( dict.getConfigurationObject(key) != null ) {
			rval = true;
		}
		return rval;
	}

}
