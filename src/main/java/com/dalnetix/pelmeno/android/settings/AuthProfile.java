/*
 * Turns plist authorization settings into objects that say whether a user, club, employee or
 * user-property profile is covered, and turns URL parameters into JSON. AuthProfile.load picks one
 * subclass from the first matching key. Each subclass copies the nested dictionary into its own
 * map when it is built. Its contains overload then compares a response profile against that map,
 * and detach clears it. AuthUrlParameters holds string pairs and merges them with the application
 * and the current user into one JSON object.
 */
package com.dalnetix.pelmeno.android.settings;

import android.util.Log;

import com.pelmeno.ecommerce.ksoap.response.ClubProfile;
import com.pelmeno.ecommerce.ksoap.response.EmployeeProfile;
import com.pelmeno.ecommerce.ksoap.response.UserProfile;
import com.pelmeno.ecommerce.ksoap.response.UserPropertyProfile;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.dalnetix.pelmeno.android.PelmeNo;
import com.dalnetix.pelmeno.android.MainApp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthProfile extends SettingBase implements Serializable {
    private static final String TAG = "AuthProfile";

    /**
     * These keys are checked in club, employee, user-property order by load, so when more than one
     * is present only the first one found is used.
     */
    protected static final String USER_PROPERTY_PROFILE_TAG = "UserPropertyProfile";
    protected static final String EMPLOYEE_PROFILE_TAG = "EmployeeProfile";
    protected static final String CLUB_PROFILE_TAG = "ClubProfile";
    private static final long serialVersionUID = -8996012256962441932L;

    /**
     * Load the settings from the given plist dictionary.
     */
    public static AuthProfile load(Dict dict) {
    	// A value under a matched key is cast straight to Dict, so any other plist type there
    	// throws ClassCastException. With none of the three keys present, a plain AuthProfile is
    	// returned; its contains is always false.
    	Map<String, PListObject> map = dict.getConfigMap();
    	if (map.containsKey(CLUB_PROFILE_TAG)) {
    		return new AuthClubProfile((Dict)map.get(CLUB_PROFILE_TAG));
    	} else if(map.containsKey(EMPLOYEE_PROFILE_TAG)){
    		return new AuthEmployeeProfile((Dict)map.get(EMPLOYEE_PROFILE_TAG));
    	} else if (map.containsKey(USER_PROPERTY_PROFILE_TAG)) {
    		return new AuthUserPropertyProfile((Dict)map.get(USER_PROPERTY_PROFILE_TAG));
    	} else {
    		return new AuthProfile();
    	}
    }                                                                                                                                                             
 
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String rval = getClass().getSimpleName() + "{";
		rval += "\n}";
		return rval;
	}

    /**
     * The base version matches nothing. It only logs both objects and returns false.
     */
    public boolean contains(UserProfile profile) {
    	Log.d(TAG, "contains(): AuthProfile=" + this + ", UserProfile=" + profile);
    	return false;
    }
	@Override
	public void detach() {
	}
	
	/**
	 * Stores every entry of the club dictionary as an integer, keyed as in the plist.
	 */
	static public class AuthClubProfile extends AuthProfile implements Serializable {
		private static final long serialVersionUID = 2512852033963917435L;
		HashMap<String, Integer> map = new HashMap<String,Integer>();

		public AuthClubProfile(Dict dict) {
			Map<String, PListObject> dictmap = dict.getConfigMap(); 
			for (String key : dictmap.keySet()) {
				Log.d(TAG, CLUB_PROFILE_TAG + ": key=" + key + ", object=" + dictmap.get(key));//DEBUG
				// Each key is read back through getInt on the whole dictionary rather than from
				// the PListObject logged on the line above.
				map.put(key, getInt(dict, key));
			}
		}
		
		public String toString() {
			String rval = super.toString() + getClass().getSimpleName() + ": extra {";
			rval += "\nmap =" + map;
			rval += "\n}";
			return rval;
		}
		
		@Override
		public void detach() {
			map.clear();
			super.detach();
		}

		Integer getValue(String key) {
			return map.get(key);
		}

		/**
		 * Only the stored values are compared, never the keys. With {a=5, b=7}, a club code of 7
		 * matches whatever name it was stored under.
		 */
		public boolean contains(ClubProfile profile) {
			Log.d(TAG, "contains(): AuthClubProfile=" + this + ", ClubProfile=" + profile);
			return map.containsValue(profile.getClubCode());
		}

	}

	/**
	 * Stores every entry as an integer, but contains reads only the three keys declared below.
	 */
	static public class AuthEmployeeProfile extends AuthProfile implements Serializable {
		private static final long serialVersionUID = 5554129630794600417L;
		HashMap<String, Integer> map = new HashMap<String,Integer>();
		static private final String EMPLOYEE_TYPE_CODE_KEY = "employeeTypeCode";
		static private final String DEPT_CODE_KEY = "departmentCode";
		static private final String RESORT_CODE_KEY = "resortCode";

		public AuthEmployeeProfile(Dict dict) {
			Map<String, PListObject> dictmap = dict.getConfigMap(); 
			for (String key : dictmap.keySet()) {
				map.put(key, getInt(dict, key));
			}
		}
		
		public String toString() {
			String rval = super.toString() + getClass().getSimpleName() + ": extra {";
			rval += "\nmap =" + map;
			rval += "\n}";
			return rval;
		}

		Integer getValue(String key) {
			return map.get(key);
		}

		/**
		 * Any one of the three codes is enough. A code the profile leaves null is skipped rather
		 * than compared, and a key missing from the map yields null, which a non-null code never
		 * equals.
		 */
		public boolean contains(EmployeeProfile profile) {
			Log.d(TAG, "contains(): AuthEmployeeProfile=" + this + ", EmployeeProfile=" + profile);
			if ( (profile.getEmployeeDepartmentCode() != null && profile.getEmployeeDepartmentCode().equals(map.get(DEPT_CODE_KEY)))
				|| (profile.getResortCode() != null && profile.getResortCode().equals(map.get(RESORT_CODE_KEY)))
				|| (profile.getEmployeeTypeCode() != null && profile.getEmployeeTypeCode().equals(map.get(EMPLOYEE_TYPE_CODE_KEY)))) {
				 return true;
			}
			return false;
		}
		
		@Override
		public void detach() {
			map.clear();
			super.detach();
		}
	}
	
	/**
	 * Keeps the plist entries as strings, so a property code maps to the value it must have.
	 */
	static public class AuthUserPropertyProfile extends AuthProfile implements Serializable {
		private static final long serialVersionUID = 4493320821060472472L;
		HashMap<String, String> map = new HashMap<String,String>();

		public AuthUserPropertyProfile(Dict dict) {
			Map<String, PListObject> dictmap = dict.getConfigMap(); 
			for (String key : dictmap.keySet()) {
				map.put(key, getString(dict, key));
			}
		}
		
		public String toString() {
			String rval = super.toString() + getClass().getSimpleName() + ": extra {";
			rval += "\nmap =" + map;
			rval += "\n}";
			return rval;
		}

		/**
		 * Matches only when the profile's code is a stored key and the value under it equals the
		 * profile's value. With {tier=gold}, code tier with value gold is true and tier with
		 * silver is false. A null code, null value or null stored value gives false.
		 */
		public boolean contains(UserPropertyProfile profile) {
			if (profile.getUserPropertyCode() == null || profile.getUserPropertyValue() == null) { return false; }
			for (String key: map.keySet()) {
				String value = map.get(key);
				if (value != null && key.equals(profile.getUserPropertyCode()) && value.equals(profile.getUserPropertyValue())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void detach() {
			map.clear();
			super.detach();
		}
	}
	
	/**
	 * Extends SettingBase directly, not AuthProfile, so it takes part in neither load's selection
	 * nor contains.
	 */
	static public  class AuthUrlParameters extends SettingBase implements Serializable {

		private static final long serialVersionUID = 1908314354106595582L;
		HashMap<String, String> map = new HashMap<String,String>();

		@Override
		public void detach() {
			map.clear();
		}

		public boolean isEmpty() {
			return map.isEmpty();
		}

		/**
		 * Load the settings from the given plist dictionary.
		 */
		static public AuthUrlParameters load(Dict dict) {
			AuthUrlParameters settings = new AuthUrlParameters();                                         
			Map<String, PListObject> dictmap = dict.getConfigMap(); 
			// Every key is kept, including RTPUser, whose stored string is replaced in toJSON only
			// while a user is logged in.
			for (String key : dictmap.keySet()) {
				settings.map.put(key, getString(dict, key));
			} 
			return settings;
		}                                                                                                                                                             
		 
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			String rval = getClass().getSimpleName() + "{";
			rval += "\nmap =" + map;
			rval += "\n}";
			return rval;
		}

		/**
		 * Each put has its own catch, so a JSONException only logs and drops that one entry. The
		 * object is still returned.
		 */
		public JSONObject toJSON() {
			JSONObject obj = new JSONObject();
			JSONObject extra = new JSONObject();
			try {
				obj.put("Application", MainApp.context.toJSON());
			} catch (JSONException e) {
				Log.d(TAG, "JSONException", e);
			}
			for (String key : map.keySet()) {
				try {
					// With {RTPUser=x, lang=en} and a logged-in user, the top level gets RTPUser
					// set to the user's JSON and lang goes into LiveBarData. Logged out, RTPUser=x
					// lands in LiveBarData too.
					if (key.equals("RTPUser") && PelmeNo.getInstance().isLoggedIn() == true) {
						obj.put(key, PelmeNo.getInstance().getCurrentUser().toJSON());
					} else {
						extra.put(key,  map.get(key));
					}
				} catch (JSONException e) {
					Log.d(TAG, "JSONException", e);
				}
			}
			// LiveBarData is added only when at least one entry went into extra, so an empty map
			// or one holding just RTPUser for a logged-in user leaves it out.
			if (extra.length() > 0)
				try {
					obj.put("LiveBarData", extra);
				} catch (JSONException e) {
					Log.d(TAG, "JSONException", e);
				}
			Log.d(TAG, "toJSON():" + obj.toString());//DEBUG
			return obj;
		}
	}

}
