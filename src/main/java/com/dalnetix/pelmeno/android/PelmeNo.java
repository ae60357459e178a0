/*
 * Process-wide singleton holding app state outside any activity: the analytics tracker, location
 * manager, user, general settings and notifications controller. Sign-in state, the authentication
 * service and the current user are read from PelmeNoCache, while the user field here is loaded,
 * replaced and logged out by initUser, setCurrentUser and logOut. Tracker and settings are built
 * lazily on first get, so after detach() clears everything the next getter rebuilds them. It also
 * restarts the app and applies or restores a Locale persisted in the PelmeNoPrefs preferences.
 */
package com.dalnetix.pelmeno.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.LocationManager;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.application.ProductData;
import com.pelmeno.ecommerce.application.ProductHistoryData;
import com.pelmeno.ecommerce.application.RfidProductData;
import com.dalnetix.pelmeno.android.analytics.Tracker;
import com.dalnetix.pelmeno.android.settings.GeneralSettings;
import com.dalnetix.pelmeno.user.AuthenticateInterface;
import com.dalnetix.pelmeno.user.LoginPelmeNo;
import com.dalnetix.pelmeno.user.User;
import com.dalnetix.pelmeno.user.UserPelmeNo;

import java.util.Locale;

/**
 * Singleton class to hold any data that is globally important to the app.
 */
public final class PelmeNo {
	
	public static final String LIVE_PASS_PREFS = "PelmeNoPrefs";
	
	/**
	 * Built eagerly when the class loads; the constructor loads the stored user, so the first
	 * getInstance() call runs UserPelmeNo.load().
	 */
	private static final PelmeNo INSTANCE = new PelmeNo();
	
	private Tracker tracker;
	
	private LocationManager mLocationManager;
	
	private User user;
	
	/**
	 * Plain flag with no effect inside this class; set through setShouldLogout.
	 */
	private boolean shouldLogout = false;
	
	AuthenticateInterface authenticateService;
	
	GeneralSettings generalSettings;

	NotificationControllerInterface notificationsController;
	
	private PelmeNo() {
		initUser();
	}
	
	public NotificationControllerInterface getNotificationsController() {
		return notificationsController;
	}

	public void setNotificationsController(NotificationControllerInterface notificationsController) {
		this.notificationsController = notificationsController;
	}

	/**
	 * Releases the held settings, services, user and tracker.
	 */
	public void detach() {
		if (generalSettings != null) {
			generalSettings.detach();
		}
		generalSettings = null;
		
		authenticateService = null;
		
		mLocationManager = null;
	
		user = null;
		
		if (tracker != null) {
			tracker.detach();
		}
		tracker = null;
		
		notificationsController = null;
	}
	
	public Tracker getTracker() {
		// Built on first use and given a new session with MainApp's static context, which is null
		// before MainApp.onCreate.
		if(tracker == null){
			tracker = new Tracker();
			tracker.startNewSession(MainApp.getContext());
		}
		return tracker;
	}
	
	public void setLocationManager(LocationManager locationManager) {
		this.mLocationManager = locationManager;
	}
	
	public LocationManager getLocationManager() {
		return this.mLocationManager;
	}
	
	/**
	 * The sign-in service, user and signed-in state are the ones PelmeNoCache holds, so one
	 * sign-in reaches both generations.
	 */
	public AuthenticateInterface getAuthenticateService() {
		return PelmeNoCache.sharedCache().getAuthenticateService();
	}
	
	public void setAuthenticateService(AuthenticateInterface authenticateService) {
		this.authenticateService = authenticateService;
	}
	
	public static PelmeNo getInstance() {
		return INSTANCE;
	}
	
	public boolean shouldLogout() {
		return shouldLogout;
	}
	
	public boolean isLoggedIn() {
		return PelmeNoCache.sharedCache().isLoggedIn();
	}
	
	/**
	 * Logs the held user out, replaces it with whatever UserPelmeNo.load() returns, and clears the
	 * product, RFID product and product history data.
	 */
	public void logOut() {
		
		if (user != null) {
			user.logOut();
		}
		user = UserPelmeNo.load();
		
		ProductData.reset();
		RfidProductData.reset();
		ProductHistoryData.reset();

		// Installing LoginPelmeNo means getAuthenticateService() never returns null after this
		// runs.
		PelmeNo.getInstance().setAuthenticateService(new LoginPelmeNo());
	}
	
	public void setShouldLogout(boolean shouldLogout) {
		this.shouldLogout = shouldLogout;
	}
	
	public void initUser() {
		if(user == null){
			user = UserPelmeNo.load();
		}
	}
	
	public User getCurrentUser() {
		return PelmeNoCache.sharedCache().getCurrentUser();
	}
	
	/**
	 * A null argument just clears the user. Otherwise doInitialize() runs on the new user only
	 * when there was none before or the two toString() values differ, so setting an equal user
	 * again skips reinitialisation.
	 */
	public void setCurrentUser(User newUser) {
		if (newUser == null) {
			this.user = null;
		} else {
			User previousUser = user;
			this.user = newUser;
			if (previousUser == null || !newUser.toString().equals(previousUser.toString())) {
				user.doInitialize();
			}
		}
	}

	public GeneralSettings getGeneralSettings() {
		if(generalSettings == null){
			generalSettings = GeneralSettings.load();
		}
		return generalSettings;
	}
	
	public void setGeneralSettings(GeneralSettings gs) {
		this.generalSettings = gs;
	}

	/**
	 * Restarts the app when called in an activity
	 */
	public static void restart(Activity a) {
		// Finishes the activity first, then starts the package's launch intent with NEW_TASK and
		// CLEAR_TOP.
		a.finish();

		Intent i = a.getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(a.getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		a.startActivity(i);
	}

	/**
	 * Applies the locale to the default and to the context's resources, saves its language and
	 * country under locale.language and locale.country for loadLocaleFromPrefs, and broadcasts the
	 * UPDATE_LOCALE action with the Locale as an extra.
	 */
	public void setLocale(Context context, Locale locale) {
	    Locale.setDefault(locale);

	    Configuration config = new Configuration();
	    config.locale = locale;
	    
	    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

	    SharedPreferences settings = context.getSharedPreferences(LIVE_PASS_PREFS, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("locale.language", locale.getLanguage());
	    if (locale.getCountry() == null) {
	    	editor.remove("locale.country");
	    } else {
	    	editor.putString("locale.country", locale.getCountry());
	    }
	    editor.commit();

	    Intent bri = new Intent("com.dalnetix.pelmeno.android.action.UPDATE_LOCALE");
	    bri.putExtra("com.dalnetix.pelmeno.android.extra.LOCALE", locale);
	    context.sendBroadcast(bri);
	}

	/**
	 * Restores what setLocale saved, without saving or broadcasting again; nothing changes when no
	 * language is stored, and a missing country becomes "", so a stored "fr" alone yields
	 * Locale("fr", "").
	 */
	public void loadLocaleFromPrefs(Context context) {
	    SharedPreferences settings = context.getSharedPreferences(LIVE_PASS_PREFS, Context.MODE_PRIVATE);
	    String localeLangStr = settings.getString("locale.language", null);
	    String localeCountryStr = settings.getString("locale.country", "");
	    if (localeLangStr == null || localeCountryStr == null) {
	    	return;
	    }
	    Locale locale = new Locale(localeLangStr, localeCountryStr);

	    Locale.setDefault(locale);

	    Configuration config = new Configuration();
	    config.locale = locale;
	    
	    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}
}
