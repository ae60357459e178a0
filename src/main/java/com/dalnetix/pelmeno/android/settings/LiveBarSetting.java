/*
 * Describes one live-bar entry read from a plist dictionary and decides whether the current user
 * may see it. init copies flags, English and French names, icon and ad URLs, authorization
 * profiles and URL parameters out of the dictionary and returns this, so subclasses chain their
 * own reads after it. isValid combines the on flag, the logged-in or guest mode flags and, through
 * isRestricted and isAuthorized, the current user's profiles from the PelmeNo singleton. setOn
 * pushes a change notification to observers; the other setters do not.
 */
package com.dalnetix.pelmeno.android.settings;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.settings.app.PListUtils;
import com.pelmeno.ecommerce.ksoap.response.ClubProfile;
import com.pelmeno.ecommerce.ksoap.response.EmployeeProfile;
import com.pelmeno.ecommerce.ksoap.response.UserProfile;
import com.pelmeno.ecommerce.ksoap.response.UserPropertyProfile;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.dalnetix.pelmeno.android.PelmeNo;
import com.dalnetix.pelmeno.android.settings.AuthProfile.AuthClubProfile;
import com.dalnetix.pelmeno.android.settings.AuthProfile.AuthEmployeeProfile;
import com.dalnetix.pelmeno.android.settings.AuthProfile.AuthUrlParameters;
import com.dalnetix.pelmeno.android.settings.AuthProfile.AuthUserPropertyProfile;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveBarSetting extends SettingBase implements Serializable {
	private static final String TAG = "LiveBarSetting";
	
	private static final long serialVersionUID = -978688433282633260L;
	
	public static final String ON = "on";
	public static final String GUEST = "guest";
	public static final String USER = "user";
	public static final String EDITABLE = "editable";
	public static final String FAVORITE = "favorite";
	public static final String DISPLAY_NAME = "displayName";
	public static final String CLASS_NAME = "className";
	public static final String SHORT_NAME = "shortName";
	public static final String SHORT_DISPLAY_NAME = "shortDisplayName";
	public static final String TYPE = "type";
	public static final String ICON_NAME = "iconName";


	private static final String URL_PARAMETERS = "urlParameters";
	private static final String AUTHORIZATIONS = "authorizations";
	private static final String LIVE_BAR_ID = "liveBarID";
	
	public String defaultTabId;
	String type;
	boolean on;
	boolean guest;
	boolean user;
	boolean editable;
	boolean favorite;
	String displayNameEn;
	String displayNameFr;
	String className;
	private String shortNameEn;
	private String shortNameFr;
	String iconName;
	String shortDisplayName;
	private String menuIconUrlEn;
	private String menuIconUrlFr;
	private String adBarURL;
	
	/**
	 * Filled by init with one AuthProfile per dictionary in the authorizations array; a non-empty
	 * list makes the bar restricted, and detach empties it.
	 */
	ArrayList<AuthProfile> authorizations = new ArrayList<AuthProfile>();
	AuthUrlParameters urlParameters;
	
	String liveBarID;

	
	private boolean hideNavigationControls;


	/**
	 * Builds a multi-line dump of the main fields for logging; it is not toString, so subclasses
	 * calling super.toString never reach it, and French names, URLs and hideNavigationControls are
	 * left out.
	 */
	public String toStringSuspend() {
		String rval = getClass().getSimpleName() + "{";
		rval += "\non =" + on;
		rval += "\nguest =" + guest;
		rval += "\nuser =" + user;
		rval += "\neditable =" + editable;
		rval += "\nfavorite =" + favorite;
		rval += "\ndisplayName =" + displayNameEn;
		rval += "\nclassName =" + className;
		rval += "\nshortName =" + shortNameEn;
		rval += "\niconName =" + iconName;
		rval += "\nshortDisplayName =" + shortDisplayName;
		rval += "\ntype =" + type;
		rval += "\nauthorizations = " + authorizations;
		rval += "\nurlParameters = " + urlParameters;
		rval += "\nliveBarID = " + liveBarID;
		rval += "\n}";
		return rval;
	}
	
	/**
	 * Replaces both language variants at once, though getMenuIconUrl only hands back the English
	 * one.
	 */
	public void setMenuIconUrl(String enUrl, String frUrl) {
		menuIconUrlEn = enUrl;
		menuIconUrlFr = frUrl;
	}

	public String getMenuIconUrl() {
		return menuIconUrlEn;
	}
	
	private static boolean safeEquals(Object o1, Object o2) {
		if( o1 == null && o2 == null) return true;
		if( o1 == null || o2 == null) return false;
		return o1.equals(o2);
	}
	
	/**
	 * Compares English and French names, class name, icon, short display name, type and live-bar
	 * ID, with two nulls counting as a match; flags, URLs, authorizations and URL parameters are
	 * ignored, so settings differing only in on or favorite compare equal.
	 */
	public boolean equals(LiveBarSetting o) {
		return o != null 
				&& safeEquals(displayNameEn, o.displayNameEn)
				&& safeEquals(displayNameFr, o.displayNameFr)
				&& safeEquals(className, o.className)
				&& safeEquals(shortNameEn, o.shortNameEn)
				&& safeEquals(shortNameFr, o.shortNameFr)
				&& safeEquals(iconName, o.iconName)
				&& safeEquals(shortDisplayName, o.shortDisplayName)
				&& safeEquals(type, o.type)
				&& safeEquals(liveBarID, o.liveBarID);
		
	}

	public LiveBarSetting init(Dict dict) {
		// Defaults are true for on, guest, user, editable and favorite, so a dictionary missing
		// these keys gives a bar enabled in both guest and user mode; hideNavigationControls
		// defaults to false.
		on = PListUtils.getBoolean(dict, ON, true);
		guest = PListUtils.getBoolean(dict, GUEST, true);
		user = PListUtils.getBoolean(dict, USER, true);
		hideNavigationControls   = PListUtils.getBoolean(dict, "hideNavigationControls", false);
		editable = PListUtils.getBoolean(dict, EDITABLE, true);
		favorite = PListUtils.getBoolean(dict, FAVORITE, true);
		displayNameEn = PListUtils.getString(dict, DISPLAY_NAME + "_en");
		displayNameFr = PListUtils.getString(dict, DISPLAY_NAME + "_fr");
		className = PListUtils.getString(dict, CLASS_NAME);
		// Short names come from shortDisplayName_en and shortDisplayName_fr, built by suffixing
		// the key, not from the shortName key.
		shortNameEn = PListUtils.getString(dict, SHORT_DISPLAY_NAME + "_en");
		// Copied before the fallback below, so shortDisplayName stays null when
		// shortDisplayName_en is missing even though getShortName then returns the English display
		// name.
		shortDisplayName = shortNameEn;
		shortNameFr = PListUtils.getString(dict, SHORT_DISPLAY_NAME + "_fr");
		iconName = PListUtils.getString(dict, ICON_NAME);
		menuIconUrlEn = PListUtils.getString(dict, "menuIconUrl_en");
		menuIconUrlFr = PListUtils.getString(dict, "menuIconUrl_fr");

		// Stores into this class's private field; the ad-bar subclass keeps its own adBarURL and
		// its getter returns that one instead.
		setAdBarURL(PListUtils.getString(dict, "adBarURL"));
		
		if (shortNameEn == null) {
			shortNameEn = displayNameEn;
		}
		if (shortNameFr == null) {
			shortNameFr = displayNameFr;
		}
		
		type = PListUtils.getString(dict, TYPE);

		// Each entry is cast to Dict, so a non-dictionary entry throws ClassCastException;
		// profiles are appended, so a second init on the same object keeps the first round's
		// entries.
		Array array = PListUtils.getConfigurationArray(dict, AUTHORIZATIONS);
		for (int i = 0; i < array.size(); i++) {
			Dict d = (Dict) array.get(i);
			authorizations.add(AuthProfile.load(d));
		}
		
		urlParameters = AuthUrlParameters.load(getConfigurationDict(dict, URL_PARAMETERS));
		
		liveBarID = PListUtils.getString(dict, LIVE_BAR_ID);


		
		return this;
	}

	public String getLiveBarID() {
		return liveBarID;
	}
	
	public boolean isUser() {
		return user;
	}

	public String getShortDisplayName() {
		return shortDisplayName;
	}

	public boolean isOn() {
		return on;
	}
	
	/**
	 * The only setter here that notifies observers after changing its value.
	 */
	public void setOn(boolean on) {
		this.on = on;
		doNotification();
	}

	public boolean isGuest() {
		return guest;
	}

	/**
	 * Returns the English name only; the French variant is stored but read back only by equals.
	 */
	public String getDisplayName() {
		return displayNameEn;
	}
	

	public String getClassName() {
		return className;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isFavorite() {
		return favorite;
	}
	
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public String getShortName() {
		return shortNameEn;
	}

	public String getIconName() {
		return iconName;
	}

	/**
	 * Runs the base notification first, then sends observers the LiveBarSettingsUpdated message.
	 */
	@Override
	public void doNotification() {
		super.doNotification();
		notifyObservers("LiveBarSettingsUpdated");
	}
	
	@Override
	public void detach() {
		authorizations.clear();
	}

	/**
	 * Restricted means a non-null, non-empty urlParameters or at least one authorization profile.
	 * Logs at debug level on every call, and a restricted isValid check runs it twice through
	 * isAuthorized.
	 */
	public boolean isRestricted() {
		// set restricted tag on the base of having urlParameters and authorizations
		boolean restricted = ((urlParameters != null && !urlParameters.isEmpty()) || (authorizations != null && authorizations.size() > 0 ));
		Log.d(TAG, "isRestricted():" + restricted + ", displayName=" + displayNameEn + ", className=" + className);
		return restricted;
	}

	/**
	 * Unrestricted bars pass and logged-out users fail; otherwise every user profile is tried
	 * against every authorization profile of the matching kind, returning true on the first
	 * contains hit. Pairs of different kinds are skipped, so a user whose only profile is a
	 * ClubProfile fails a bar whose only authorization is an AuthEmployeeProfile.
	 */
	public boolean isAuthorized() {

		if (!isRestricted()) {
			return true;
		}
		
		// if not logged in, they are not authorized
		if (!PelmeNo.getInstance().isLoggedIn()) {
			return false;
		}
		
		// if any of the user's profiles meet the criteria to get authorized, they are authorized
		if (PelmeNo.getInstance().getCurrentUser().getUserprofiles() != null) {
			for (UserProfile profile : PelmeNo.getInstance().getCurrentUser().getUserprofiles()) {
				// for each profile, if any of the livebar criteria meet the users profile, they are authorized
				for (AuthProfile authprofile : getAuthorizations()) {
					
					if ((authprofile instanceof AuthEmployeeProfile) && (profile instanceof EmployeeProfile)) {
						if (((AuthEmployeeProfile) authprofile).contains((EmployeeProfile)profile)) {
							return true;
						}
					}
					else if ((authprofile instanceof AuthClubProfile) && (profile instanceof ClubProfile)) {
						if (((AuthClubProfile) authprofile).contains((ClubProfile)profile)) {
							return true;
						}
					}
					else if ((authprofile instanceof AuthUserPropertyProfile) && (profile instanceof UserPropertyProfile)) {
						if (((AuthUserPropertyProfile) authprofile).contains((UserPropertyProfile)profile)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}
	
	/**
	 * A bar without a class name or switched off is never valid. The login state picks the flag to
	 * check: logged in needs user true, logged out needs guest true. Example: logged out with
	 * guest false gives false; logged in with user true and no restrictions gives true; a
	 * restricted bar seen by a logged-out guest gives false, since isAuthorized rejects anyone not
	 * logged in.
	 */
	public boolean isValid() {
	
		if ((getClassName() == null) || !isOn()) {
			return false;
		}
		
		// if it is logged in mode and the usermode is true OR it is in guest mode and the guestmode is true, then it is visible
		if ((PelmeNo.getInstance().isLoggedIn() && isUser()) || (!PelmeNo.getInstance().isLoggedIn() && isGuest())) {
	
			// if it is restricted to a set of authorized users, then this is visible or not based on if the user is logged in and is authorized or not
			if (isRestricted()) {
				return isAuthorized();
			}
			// not restricted, so not restricted to employees
			return true;
		}
		
		return false;
	}

	public AuthUrlParameters getUrlParameters() {
		return urlParameters;
	}

	public ArrayList<AuthProfile> getAuthorizations() {
		return authorizations;
	}

	public boolean isHideNavigationControls() {
		return hideNavigationControls;
	}
	
	public void setHideNavigationControls(boolean hideNavigationControls) {
		this.hideNavigationControls = hideNavigationControls;
	}

	public String getAdBarURL() {
		return adBarURL;
	}

	public void setAdBarURL(String adBarURL) {
		this.adBarURL = adBarURL;
	}

}
