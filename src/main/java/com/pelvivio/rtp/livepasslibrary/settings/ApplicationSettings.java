/*
 * Holds the app's configuration as one serializable object: nested settings objects, theme and
 * home-tile arrays, language and tab collections, and a set of flags. Most members are plain
 * accessors. The metric-unit and proximity-sensor flags are also backed by the default
 * SharedPreferences, and a stored 0 or 1 there overrides the in-memory field whenever it is read.
 * Each setter of those two flags calls doNotification, which notifies PelmeNoCache observers and
 * then rewrites the whole object to the private file RTPDynamicV2Settings through saveToStorage.
 * loadFromStorage reads such a file back and returns null if anything fails.
 */
package com.pelvivio.rtp.livepasslibrary.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSettings;
import com.pelvivio.rtp.livepasslibrary.settings.app.PelmeNoPlistUrl;
import com.pelvivio.rtp.livepasslibrary.settings.app.Theme;
import com.dalnetix.pelmeno.android.settings.AvailableLanguage;
import com.dalnetix.pelmeno.android.settings.ColorTheme;
import com.dalnetix.pelmeno.android.settings.Content;
import com.dalnetix.pelmeno.android.settings.CreateAccount;
import com.dalnetix.pelmeno.android.settings.DefaultSetting;
import com.dalnetix.pelmeno.android.settings.DownloadURLs;
import com.dalnetix.pelmeno.android.settings.FlurryAppIds;
import com.dalnetix.pelmeno.android.settings.LaunchMessage;
import com.dalnetix.pelmeno.android.settings.LiveBarSettings;
import com.dalnetix.pelmeno.android.settings.PelmeNoService;
import com.dalnetix.pelmeno.android.settings.PelmeNoTab;
import com.dalnetix.pelmeno.android.settings.ResortGPSInfo;
import com.dalnetix.pelmeno.android.settings.VertTracker;
import com.dalnetix.pelmeno.android.settings.Ralnevan;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Hashtable;

public class ApplicationSettings implements Serializable	
{

	/**
	 * Kept fixed so that files written by saveToStorage stay readable by loadFromStorage. If it
	 * changes, readObject throws InvalidClassException, which loadFromStorage logs as an
	 * IOException before returning null.
	 */
	private static final long serialVersionUID = -7378153417455056639L;
	// Notification
	public static final String APPLICATION_SETTINGS_UPDATED = "APPLICATION_SETTINGS_UPDATED";
	/**
	 * Sent by setProximitySensor instead of the general key, so observers can react to that flag
	 * alone.
	 */
	public static final String APPLICATION_SETTINGS_PROXIMITYSENSOR_UPDATED = "APPLICATION_SETTINGS_PROXIMITYSENSOR_UPDATED";
	
	// Shared Preference
	public static final String PREF_GENERAL_USE_METRIC = "PREF_GENERAL_USE_METRIC";
	/**
	 * Both preference keys hold an int, 1 for on and 0 for off. Any other value, including a
	 * missing key, counts as no preference.
	 */
	public static final String PREF_GENERAL_PROXIMITY_SENSOR = "PREF_GENERAL_PROXIMITY_SENSOR";
	
	private static final String TAG = "ApplicationSettings";

	private Theme activateTheme;
	private Theme[] themes;
	private ColorTheme colorTheme;

	private ArrayList<AvailableLanguage> availableLanguages = new ArrayList<AvailableLanguage>();
	/**
	 * Fallback values used only while no preference is stored. The getters overwrite them from
	 * SharedPreferences once one exists.
	 */
	private boolean isProximitySensorOn;
	private boolean isUseMetric;
	private CreateAccount createAccount;
	private PelmeNoService pelmeNoService;
	private ResortGPSInfo resortGpsInfo;
	private LiveBarSettings liveBarSettings;
	private DownloadURLs downloadURLs;
	private Content content;
	private LiveFeedSettings feedSettings;
	private DefaultSetting defaultSettings;
	private Ralnevan ralnevan; // Ralnevan push notify setting.
	private VertTracker vertTrackerSettings;
	private PelmeNoPlistUrl pelmeNoPlistUrl;
	private LaunchMessage launchMessage;

	/**
	 * Has no setter. getLiveBarTabs returns this same table, so entries callers add end up here
	 * and are written by the next saveToStorage. Hashtable rejects null keys and values.
	 */
	private Hashtable<String, ArrayList<PelmeNoTab>> liveBarTabs = new Hashtable<String, ArrayList<PelmeNoTab>>();
	private String latestUsername;
	
	private ArrayList<String> settingsViewControllers = new ArrayList<String>();
	
	
	private HomeTile[] homeTiles;
	private boolean autoRotateLiveBarsOn;
	private boolean enableGoogleAnalytics;
	private boolean enableFlurryAnalytics;
	private String analyticsProviderFactory;
	private FlurryAppIds flurryAppIds;
	private boolean hideTaxWhenZero;
	private boolean enableAuthentication;
	
	public FlurryAppIds getFlurryAppIds() {
		return flurryAppIds;
	}

	public void setFlurryAppIds(FlurryAppIds flurryAppIds) {
		this.flurryAppIds = flurryAppIds;
	}

	public String getAnalyticsProviderFactory() {
		return analyticsProviderFactory;
	}

	public void setAnalyticsProviderFactory(String analyticsProviderFactory) {
		this.analyticsProviderFactory = analyticsProviderFactory;
	}


	public void setLatestUsername(String latestUsername) {
		this.latestUsername = latestUsername;
	}

	public String getLatestUsername() {
		return latestUsername;
	}
	
	public LaunchMessage getLaunchMessage() {
		return launchMessage;
	}

	public void setLaunchMessage(LaunchMessage launchMessage) {
		this.launchMessage = launchMessage;
	}

	public void setHideTaxWhenZero(boolean hideTaxWhenZero) {
		this.hideTaxWhenZero = hideTaxWhenZero;
	}

	public boolean isHideTaxWhenZero() {
		return hideTaxWhenZero;
	}

	public void setEnableFlurryAnalytics(boolean enableFlurryAnalytics) {
		this.enableFlurryAnalytics = enableFlurryAnalytics;
	}

	public boolean isEnableFlurryAnalytics() {
		return enableFlurryAnalytics;
	}

	public void setEnableGoogleAnalytics(boolean enableGoogleAnalytics) {
		this.enableGoogleAnalytics = enableGoogleAnalytics;
	}

	public boolean isEnableGoogleAnalytics() {
		return enableGoogleAnalytics;
	}

	public void setDownloadUrls(DownloadURLs downloadURLs) {
		this.downloadURLs = downloadURLs;
	}

	public DownloadURLs getDownloadUrls() {
		return downloadURLs;
	}

	public void setAutoRotateLiveBarsOn(boolean autoRotateLiveBarsOn) 
	{
		this.autoRotateLiveBarsOn = autoRotateLiveBarsOn;
	}

	public boolean isAutoRotateLiveBarsOn() 
	{
		return autoRotateLiveBarsOn;
	}

	public void setContent(Content content) 
	{
		this.content = content;
	}

	public Content getContent() 
	{
		return content;
	}

	public ArrayList<String> getSettingsViewControllers() 
	{
		return settingsViewControllers;
	}

	public Hashtable<String, ArrayList<PelmeNoTab>> getLiveBarTabs() 
	{
		return liveBarTabs;
	}
	
	/**
	 * Changes only the in-memory value. If a preference is stored, isUseMetric still returns the
	 * stored value and overwrites this one. Then notifies with the general key and saves the file.
	 */
	public void setUseMetric(boolean isUseMetric) 
	{
		this.isUseMetric = isUseMetric;
		doNotification(null);
	}
	
	/**
	 * Stores the value as a 0/1 preference so that it wins on later reads, then notifies and
	 * saves. commit writes synchronously, so the preference is in place before observers run.
	 */
	public void setUserMetricMannual(boolean isUseMetric) 
	{
		Log.d(TAG, "RTPMOB-947 setUserMetricMannual " + isUseMetric);
		this.isUseMetric = isUseMetric;
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainApp.getUniqueInstance());
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(ApplicationSettings.PREF_GENERAL_USE_METRIC, isUseMetric?1:0);
		editor.commit();
		
		doNotification(null);
	}
	
	/**
	 * True only when the stored int is exactly 0 or 1. The default of -1 marks the key as absent.
	 */
	public static boolean hasUseMetricPrefrence()
	{
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainApp.getUniqueInstance());
		return  (sp.getInt(PREF_GENERAL_USE_METRIC, -1) == 0) || (sp.getInt(PREF_GENERAL_USE_METRIC, -1) == 1);
	}
	
	/**
	 * Example: with 0 stored, this returns false even after setUseMetric(true), and it writes
	 * false back into the field. The default of 1 passed to getInt has no effect here, because
	 * hasUseMetricPrefrence has already confirmed that the key exists.
	 */
	public boolean isUseMetric()
	{
		if (hasUseMetricPrefrence())
		{
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainApp.getUniqueInstance());
			isUseMetric = sp.getInt(PREF_GENERAL_USE_METRIC, 1) == 1;
		}
		return isUseMetric;
	}
	
	/**
	 * Unlike setUseMetric, this always persists the value, so it beats the field on later reads.
	 * It notifies with the proximity key rather than the general one, then saves the file.
	 */
	public void setProximitySensor(boolean value)
	{
		isProximitySensorOn = value;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainApp.getUniqueInstance());
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(PREF_GENERAL_PROXIMITY_SENSOR, value?1:0);
		editor.commit();

		doNotification(APPLICATION_SETTINGS_PROXIMITYSENSOR_UPDATED);
	}
	
	public static boolean hasProximitySensorPrefrence()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainApp.getUniqueInstance());
		return  (sp.getInt(PREF_GENERAL_PROXIMITY_SENSOR, -1) == 0) || (sp.getInt(PREF_GENERAL_PROXIMITY_SENSOR, -1) == 1);
	}
	
	/**
	 * Same rule as isUseMetric: a stored 0 or 1 overrides the field and refreshes it.
	 */
	public boolean isProximitySensorOn()
	{
		if (hasProximitySensorPrefrence())
		{
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainApp.getUniqueInstance());
			isProximitySensorOn = sp.getInt(PREF_GENERAL_PROXIMITY_SENSOR, 1) == 1;
		}
		return isProximitySensorOn;
	}

	public void setAvailableLanguages(ArrayList<AvailableLanguage> languages) 
	{
		this.availableLanguages = languages;
	}

	public ArrayList<AvailableLanguage> getAvailableLanguages() 
	{
		return availableLanguages;
	}

	public void setCreateAccount(CreateAccount createAccount) 
	{
		this.createAccount = createAccount;
	}

	public CreateAccount getCreateAccount() 
	{
		return createAccount;
	}

	public void setPelmeNoService(PelmeNoService pelmeNoService) 
	{
		this.pelmeNoService = pelmeNoService;
	}

	public PelmeNoService getPelmeNoService() 
	{
		return pelmeNoService;
	}

	public void setResortGpsInfo(ResortGPSInfo resortGpsInfo) 
	{
		this.resortGpsInfo = resortGpsInfo;
	}

	public ResortGPSInfo getReortGpsInfo() 
	{
		return resortGpsInfo;
	}

	public void setVertTrackerSettings(VertTracker vertTrackerSettings) 
	{
		this.vertTrackerSettings = vertTrackerSettings;
	}

	public VertTracker getVertTrackerSettings() 
	{
		return vertTrackerSettings;
	}

	public void setDefaultSettings(DefaultSetting defaultSettings) 
	{
		this.defaultSettings = defaultSettings;
	}

	public DefaultSetting getDefaultSettings() 
	{
		return defaultSettings;
	}

	public void setRalnevan(Ralnevan ralnevan) 
	{
		this.ralnevan = ralnevan;
	}

	public Ralnevan getRalnevan() 
	{
		return ralnevan;
	}

	public void setPelmeNoPlistUrl(PelmeNoPlistUrl pelmeNoPlistUrl) 
	{
		this.pelmeNoPlistUrl = pelmeNoPlistUrl;
	}
	
	public void setHomeTiles(HomeTile[] homeTiles) 
	{
		this.homeTiles = homeTiles;
	}
	
	public void setThemes(Theme[] themes) 
	{
		this.themes = themes;
	}
	
	public void setFeedSettings(LiveFeedSettings feedSettings) 
	{
		this.feedSettings = feedSettings;
	}
	
	public void setLiveBarSettings(LiveBarSettings liveBarSettings) 
	{
		this.liveBarSettings = liveBarSettings;
	}
	
	public LiveBarSettings getLiveBarSettings() 
	{
		return liveBarSettings;
	}

	public LiveFeedSettings getFeedSettings() 
	{
		return feedSettings;
	}
	
	public HomeTile[] getHomeTiles() 
	{
		return homeTiles;
	}

	public PelmeNoPlistUrl getPelmeNoPlistUrl() 
	{
		return pelmeNoPlistUrl;
	}
	
	public Theme[] getThemes() 
	{
		return themes;
	}
	
	/**
	 * Scans the themes in array order and returns the first whose isActive is true. Returns null
	 * when themes is null or no theme is active. The elements must be non-null, because isActive
	 * is called on each one until a match.
	 */
	public Theme getActivateTheme() 
	{
		if (themes != null)
		{	
			for (int i=0; i < themes.length; i++)
			{
				Theme theme = themes[i];
				if (theme.isActive())
					return theme;
			}
		}
		
		return null;
	}
	
	public ColorTheme getColorTheme() 
	{
		return colorTheme;
	}
	
	public void setColorTheme(ColorTheme colorTheme) 
	{
		this.colorTheme = colorTheme;
	}
	
	public void setEnableAuthentication(boolean enableAuthentication) 
	{
		this.enableAuthentication = enableAuthentication;
	}
	
	public boolean isEnableAuthentication() 
	{
		return enableAuthentication;
	}

	
    /**
     * Serializes this whole object, nested settings included, into the app's private file and
     * replaces any earlier content. Every nested object must be Serializable, or writeObject
     * throws NotSerializableException. That exception is caught as an IOException and only logged,
     * so the caller gets no sign that the save failed.
     */
    public void saveToStorage(String fileName)
    {
    	FileOutputStream fos = null;
    	ObjectOutputStream oos = null;
    	
    	try
    	{
    		fos = MainApp.getUniqueInstance().openFileOutput(fileName, android.content.Context.MODE_PRIVATE);
        	oos = new ObjectOutputStream(fos);
        	oos.writeObject(this);
        	oos.flush();
    	}
    	catch (FileNotFoundException fnfe)
    	{
    		// FileNotFoundException is a subclass of IOException, so its catch has to come first.
    		Log.e(TAG, "FileNotFoundException", fnfe);
    	}
    	catch ( IOException ioe )
    	{
    		Log.e(TAG, "IOException", ioe);
    	}
    	finally
    	{
    		if (oos != null)
    		{
    			try
    			{
    				oos.close();
    			}
    			catch ( IOException ioe )
    	    	{
    	    		Log.e(TAG, "IOException", ioe);
    	    	}
    		}
    		
    		// fos is closed separately so the file is released even when creating oos failed after
    		// the file was opened.
    		if (fos != null)
    		{
    			try
    			{
    				fos.close();
    			}
    			catch ( IOException ioe )
    	    	{
    	    		Log.e(TAG, "IOException", ioe);
    	    	}
    		}
    	}
    }

    /**
     * Returns the restored object, or null when the file is missing, corrupt or unreadable, or
     * names a class that cannot be found. Each of these failures is logged, not thrown. The cast
     * throws an uncaught ClassCastException if the file holds some other type.
     */
    public static ApplicationSettings loadFromStorage(String fileName)
    {
    	ApplicationSettings tempObj = null;
    	ObjectInputStream ois = null;
    	FileInputStream fis = null; 
    	    		
    	try
    	{
    		fis = MainApp.getUniqueInstance().openFileInput(fileName);
        	ois = new ObjectInputStream(fis);
        	// Deserialization does not run this class's constructor or field initializers. Fields
        	// such as availableLanguages therefore take whatever the file holds, including null.
        	tempObj = (ApplicationSettings)ois.readObject();
    	}
    	catch (FileNotFoundException fnfe)
    	{
    		Log.e(TAG, "FileNotFoundException", fnfe);
    	}
    	catch(StreamCorruptedException e)
    	{
    		// StreamCorruptedException is a subclass of IOException, so this catch must come
    		// before the IOException one or the code does not compile.
    		Log.e(TAG, "StreamCorruptedException", e);
    	}
    	catch(IOException ioe)
    	{
    		Log.e(TAG, "IOException", ioe);
    	}
    	catch(ClassNotFoundException cnfe)
    	{
    		Log.e(TAG, "ClassNotFoundException", cnfe);
    	}
    	finally
    	{
    		if (ois != null)
    		{
    			try
    			{
    				ois.close();
    			}
    			catch ( IOException ioe )
    	    	{
    	    		Log.e(TAG, "IOException", ioe);
    	    	}
    		}
    		
    		if (fis != null)
    		{
    			try
    			{
    				fis.close();
    			}
    			catch ( IOException ioe )
    	    	{
    	    		Log.e(TAG, "IOException", ioe);
    	    	}
    		}
    	}
    	
    	return tempObj; 
    }

	/**
	 * Sends obj to the observers, or APPLICATION_SETTINGS_UPDATED when obj is null, then saves to
	 * the fixed file RTPDynamicV2Settings. A load has to use that same name to get this state
	 * back.
	 */
	public void doNotification(Object obj) 
	{
		if (obj != null)
		{
			PelmeNoCache.sharedCache().transitNotifyObservers(obj);
		}
		else
		{
			PelmeNoCache.sharedCache().transitNotifyObservers(APPLICATION_SETTINGS_UPDATED);
		}
		saveToStorage("RTPDynamicV2Settings");
	}


}
