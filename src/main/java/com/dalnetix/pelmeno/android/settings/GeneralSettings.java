/*
 * Builds the app's settings object from a parsed property list, either bundled in the assets or
 * fetched from a URL, and keeps a copy in private storage with Java serialization. The static
 * load() reconciles these sources. It reads the stored copy first. If the app version has changed,
 * it re-reads the bundled plist and copies the user's choices onto it. It then optionally fetches
 * the remote plist, merges again and saves. Setters for user choices go through doNotification,
 * which notifies observers, cascades to the live bar and feed settings, and rewrites the stored
 * file. Parsing, storage and broadcasts all go through MainApp.context, so that context must be
 * available before any of these are called.
 */
package com.dalnetix.pelmeno.android.settings;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.dalnetix.pelmeno.android.MainApp;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

/**
 * This class represents all the settings that can be set in a property list
 * file.  It is responsible for parsing, and saving the data to the device.  
 * It can also load the settings from the device's storage, or downloaded from
 * a URL explicitly set in the apps property list file.
 */
public class GeneralSettings extends SettingBase implements Serializable {
    
    private static final String TAG = "GeneralSettings";
    
    /**
     * The stored copy is read back by loadFromStorage with this id. Changing it makes the old file
     * unreadable; the IOException is logged, null comes back, and load() falls back to the bundled
     * plist.
     */
    private static final long serialVersionUID = 4069985231723836639L;

    public static final String DEFAULT_ENVIRONMENT = "DEV";
    
    public static final String RALNEVAN_TAGS_SETTINGS_VIEWCONTROLLER = "RalnevanTagsSettingsViewController";
    public static final String GENERAL_SETTINGS_VIEW_CONTROLLER = "GeneralSettingsViewController";
    public static final String LIVEBAR_SETTINGS_VIEW_CONTROLLER = "LiveBarSettingsViewController";
    public static final String FEEDS_SETTINGS_VIEW_CONTROLLER = "FeedsSettingsViewController";
    public static final String SOCIAL_SETTINGS_VIEW_CONTROLLER = "SocialSettingsViewController";
    
    /**
     * The plist keys below are looked up in the root dictionary by load(PList), so a key must
     * match the plist exactly, including its case and spelling.
     */
    public static final String LIVE_PASS_SERVICE = "PelmeNoService";
    public static final String AVAILABLE_LANGUAGES = "availableLanguages";
    public static final String RESORT_GPS_INFO = "resortGPSInfo";
    public static final String LIVE_BAR_TABS = "liveBarTabs";
    public static final String TABS = "tabs";
    public static final String FEEDS = "feeds";
    public static final String LIVE_BAR_CONTROLLERS = "liveBarViewControllers";
    public static final String PELMENO_PLIST_URL = "PelmeNoPlistURL";
    private static final String CONTENT = "Content";
    private static final String VERT_TRACKER_SETTINGS = "vertTrackerSettings";
    private static final String ENABLE_FLURRY_ANALYTICS = "enableFlurryAnalytics";
    private static final String ENABLE_GOOGLE_ANALYTICS = "enableGoogleAnalytics";
    private static final String HIDE_TAX_WHEN_ZERO = "hideTaxWhenZero";
    private static final String SETTINGS_VIEW_CONTROLLERS = "settingsViewControllers";
    private static final String LAUNCH_MESSAGE = "launchMessage";
    private static final String RALNEVAN = "ralnevan";
    
    /**
     * This is the private file name shared by save and loadFromStorage.
     */
    private static final String DYNAMIC_SETTINGS_FILE_NAME = "RTPDynamicSettings";
    
    public static final String DOWNLOAD_URLS = "downloadURLs";
    public static final String CREATE_ACCOUNT = "createAccount";
    public static final String PROXIMITY_SENSOR_ON = "proximitySensorOn";
    public static final String USE_METRIC = "useMetric";
    /**
     * The key is "autRotateLiveBarsOn", spelled as shown, so the plist entry must use that exact
     * spelling.
     */
    public static final String AUTO_ROTATE_LIVEBARS_ON = "autRotateLiveBarsOn";
    /**
     * This is the argument doNotification passes to notifyObservers, so observers can tell this
     * update apart from others.
     */
    public static final String GENERAL_SETTINGS_UPDATED = "GeneralSettingsUpdated";
    /**
     * setMetric broadcasts this action with a boolean extra carrying the new unit choice.
     */
    public static final String UNITS_CHANGED_ACTION = "com.dalnetix.pelmeno.android.action.UPDATE_UNITS";
    
    private static final String REMOTE_DISPLAY_LIVEBARS = "remoteDisplayLiveBars";
    private static final String REMOTE_DISPLAY_FEEDS = "remoteDisplayFeeds";
    
    /**
     * These keys feed the three remoteDisplay flags. When a key is absent, load(PList) uses false.
     */
    private static final String REMOTE_DISPLAY_LOCAL = "remoteDisplay_local";
    private static final String REMOTE_DISPLAY_WEB = "remoteDisplay_web";
    private static final String REMOTE_DISPLAY_ON = "remoteDisplay_on";
    
    /**
     * All the pre-defined available languages.
     */
    ArrayList<AvailableLanguage> availableLanguages;
    
    /**
     * All the settings for Live Bars.
     */
    LiveBarSettings liveBarSettings;
    
    /**
     * All the settings for Live Feeds.
     */
    LiveFeedSettings liveFeedSettings;
    
    /**
     * Indicates which app store locations the app can be downloaded from.
     */
    DownloadURLs downloadURLs;
    
    /**
     * Settings of the PelmeNo web service.
     */
    PelmeNoService pelmeNoService;
    
    /**
     * Contains the GPS location of the resort this app is pointing to.
     */
    ResortGPSInfo resortGPSInfo;
    
    /**
     * End point where this app is to pull its property list file from.
     */
    String pelmeNoPlistURL;
    
    /**
     * Account creation settings for the current environment.
     */
    CreateAccount createAccount;
    
    /**
     * Whether the proximity sensor feature is turned on.
     */
    boolean proximitySensorOn;
    
    /**
     * A user can choose to display units in feet or meters.
     */
    boolean useMetric;
    
    /**
     * All tabs that can be displayed on a LiveBar.
     */
    Hashtable<String,ArrayList<PelmeNoTab>> liveBarTabs;
    
    /**
     * Launch Message object, if one is configured.
     */
    LaunchMessage launchMessage;
    
    /**
     * Names of the settings screens to show.
     */
    ArrayList<String> settingsViewControllers;
    
    /**
     * All textual material shown in the application.
     */
    Content content;
    
    /**
     * Whether Flurry analytics should be enabled.
     */
    boolean enableFlurryAnalytics;
    
    /**
     * Whether Google analytics should be enabled.
     */
    boolean enableGoogleAnalytics;
    
    /**
     * Whether a tax of zero should be hidden.
     */
    boolean hideTaxWhenZero;
    
    /**
     * Settings for the vert tracker.
     */
    VertTracker vertTrackerSettings;
    
    /**
     * Whether Live Bars rotate automatically.
     */
    boolean autoRotateLiveBarsOn;
    
    /**
     * Dynamic settings for pushing info (messages) to the user even if they 
     * are not using the app.
     */
    Ralnevan ralnevan;

    /**
     * Themes are read from the whole root dictionary rather than from a sub-key.
     */
    Themes themes;
    
    ArrayList<RemoteDisplayLiveBar> remoteDisplayLiveBars;
    
    ArrayList<LiveFeedSetting> remoteDisplayFeeds;
    
    /**
     * The constructor sets these flags to true, but load(PList) overwrites them with a default of
     * false. An object built from a plist therefore turns them off unless the plist sets them.
     */
    boolean remoteDisplay_local;
    boolean remoteDisplay_web;
    boolean remoteDisplay_on;
    
    /**
     * Collections are created up front so that load(PList) can add to them directly and so that
     * detach and toString find them non-null. load(PList) later replaces liveBarSettings,
     * liveFeedSettings and content with parsed objects.
     */
    public GeneralSettings() {
        super();
        availableLanguages = new ArrayList<AvailableLanguage>();
        
        liveBarSettings = new LiveBarSettings();
        liveFeedSettings = new LiveFeedSettings();
        content = new Content();
        
        remoteDisplayLiveBars = new ArrayList<RemoteDisplayLiveBar>();
        remoteDisplayFeeds = new ArrayList<LiveFeedSetting>();
        remoteDisplay_local = true;
        remoteDisplay_web = true;
        remoteDisplay_on = true;
        
        liveBarTabs = new Hashtable<String,ArrayList<PelmeNoTab>>();
        settingsViewControllers = new ArrayList<String>();
    }
    
    @Override
    public String toString() {
        // The string is built by concatenation. Tab groups appear in the Hashtable's own key
        // order, which is not the plist order.
        String rval = this.getClass().getSimpleName() + "{";
        if (liveBarTabs != null ) {
            Enumeration<String> e = liveBarTabs.keys();
            while (e.hasMoreElements()) {
                String key = e.nextElement();
                rval += "\n" + key + " =" + liveBarTabs.get(key);
            }
        }
        rval += "\nlaunchMessage =" + launchMessage;
        rval += "\ndownloadURLs =" + downloadURLs;
        rval += "\ncreateAccount =" + createAccount;
        rval += "\nproximitySensorOn =" + proximitySensorOn;
        rval += "\nuseMetric =" + useMetric;
        rval += "\nautoRotateLiveBarsOn =" + autoRotateLiveBarsOn;
        rval += "\nresortGPSInfo =" + resortGPSInfo;
        rval += "\npelmeNoService =" + pelmeNoService;
        rval += "\navailableLanguages =" + availableLanguages;
        rval += "\nliveBarSettings =" + liveBarSettings;
        rval += "\nliveFeedSettings =" + liveFeedSettings;
        rval += "\npelmeNoPlistURL =" + pelmeNoPlistURL;
        rval += "\ncontent =" + content;
        rval += "\nenableFlurryAnalytics =" + enableFlurryAnalytics;
        rval += "\nenableGoogleAnalytics =" + enableGoogleAnalytics;
        rval += "\nhideTaxWhenZero =" + hideTaxWhenZero;
        rval += "\nvertTrackerSettings =" + vertTrackerSettings;
        rval += "\nsettingsViewControllers =" + settingsViewControllers;
        rval += "\nralnevan =" + ralnevan;
        rval += "\nthemes =" + themes;
        rval += "\nremoteDisplayLiveBars =" + remoteDisplayLiveBars;
        rval += "\nremoteDisplayFeeds =" + remoteDisplayFeeds;
        rval += "\nremoteDisplay_local =" + remoteDisplay_local;
        rval += "\nremoteDisplay_web =" + remoteDisplay_web;
        rval += "\nremoteDisplay_on =" + remoteDisplay_on;
        rval += "\n}";
        return rval;
    }
    
    public Themes getThemes() {
        return themes;
    }
    
    public ArrayList<LiveFeedSetting> getRemoteDisplayFeeds() {
        return remoteDisplayFeeds;
    }
    
    public ArrayList<RemoteDisplayLiveBar> getRemoteDisplayLiveBars() {
        return remoteDisplayLiveBars;
    }
    
    public boolean isRemoteDisplay_local() {
        return remoteDisplay_local;
    }
    
    public boolean isRemoteDisplay_web() {
        return remoteDisplay_web;
    }
    
    public boolean isRemoteDisplay_on() {
        return remoteDisplay_on;
    }
    
    public Hashtable<String, ArrayList<PelmeNoTab>> getLiveBarTabs() {
        return liveBarTabs;
    }
    
    public CreateAccount getCreateAccount() {
        return createAccount;
    }
    
    public ResortGPSInfo getResortGPSInfo() {
        return resortGPSInfo;
    }

    /**
     * Returns false when no service settings were parsed, instead of failing on the null
     * reference.
     */
    public boolean isAuthenticationServicValid() {
        if ( pelmeNoService != null && pelmeNoService.isAuthenticationValid() ) {
            return true;
        }
        return false;
    }
    
    public PelmeNoService getPelmeNoService() {
        return pelmeNoService;
    }
    
    public ArrayList<AvailableLanguage> getAvailableLanguages() {
        return availableLanguages;
    }
    
    public LiveBarSettings getLiveBarSettings() {
        return liveBarSettings;
    }
    
    public LiveFeedSettings getLiveFeedSettings() {
        return liveFeedSettings;
    }

    /**
     * Registers the observer on this object and on both nested settings objects. This lets one
     * observer hear changes from all three. It only reaches the nested instances that are present
     * at the time of the call.
     */
    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        liveBarSettings.addObserver(observer);
        liveFeedSettings.addObserver(observer);
    }

    /**
     * Private method to create an instance of this class.  This setting uses
     * a property list file to create an instance of the object.  A property
     * list is a special XML type file, used by Apple ecosystem development.
     * @param plist  parsed property list file.
     * @return   A new instance of this class.
     */
    private static GeneralSettings load(PList plist) {
        GeneralSettings settings 
            = new GeneralSettings();
        
        // The plist root must be a dictionary; any other root type fails this cast with a
        // ClassCastException.
        Dict dict = (Dict) plist.getRootElement();
                
        // Each array element is cast to Dict, so a non-dictionary entry throws instead of being
        // skipped.
        Array arry = 
            getConfigurationArray(dict, AVAILABLE_LANGUAGES);
        Iterator<PListObject> iterator = arry.iterator();
        while(iterator.hasNext()) {
            PListObject po = iterator.next();
            settings.availableLanguages.add(
                AvailableLanguage.load((Dict)po));
        }
        
        // This pushes the languages into the app context as a side effect of parsing. When both
        // the bundled and the remote plist are parsed, the later parse sets them last.
        MainApp.context.setAvailableLanguages(
            settings.availableLanguages);
        
        arry = 
            getConfigurationArray(dict, REMOTE_DISPLAY_LIVEBARS);
        iterator = arry.iterator();
        while(iterator.hasNext()) {
            PListObject po = iterator.next();
            settings.remoteDisplayLiveBars.add(
                RemoteDisplayLiveBar.load((Dict)po));
        }
        
        // The explicit false default here replaces the true value the constructor set.
        settings.remoteDisplay_web = getBoolean(
            dict, REMOTE_DISPLAY_WEB, false );
        settings.remoteDisplay_on = getBoolean(
            dict, REMOTE_DISPLAY_ON, false );
        settings.remoteDisplay_local = getBoolean(
            dict, REMOTE_DISPLAY_LOCAL, false );
        arry = getConfigurationArray( dict, REMOTE_DISPLAY_FEEDS );
        iterator = arry.iterator();
        while(iterator.hasNext()) {
            PListObject po = iterator.next();
            settings.remoteDisplayFeeds.add(
                LiveFeedSetting.load((Dict)po)
            );
        }
        
        // Each key under liveBarTabs maps to a dictionary holding a "tabs" array. For example,
        // {"lifts": {tabs: [t1, t2]}} becomes liveBarTabs.put("lifts", [tab1, tab2]). Each value
        // and each tab entry is cast to Dict.
        Dict tabs = getConfigurationDict(dict, LIVE_BAR_TABS);
        if (tabs != null) {
            Map<String, PListObject> tabMap = tabs.getConfigMap();
            Set<String> keys = tabMap.keySet();
            for (String key : keys) {
                Dict tabDict = (Dict) tabMap.get(key);
                Array tabArray = getConfigurationArray(tabDict, TABS);
                ArrayList<PelmeNoTab> list = new ArrayList<PelmeNoTab>();
                for (PListObject tab : tabArray) {
                    list.add(PelmeNoTab.load((Dict)tab));
                }
                settings.liveBarTabs.put(key, list);
            }
        }
        
        settings.downloadURLs = DownloadURLs.load(
            getConfigurationDict(dict, DOWNLOAD_URLS));

        // The account settings, the plist URL and ralnevan are read per environment rather than from
        // a flat key.
        settings.createAccount = CreateAccount.load(
            getEnvironmentDependantDict(dict, CREATE_ACCOUNT));
        
        // These three are user choices. merge copies them from the saved settings onto newly
        // parsed ones.
        settings.proximitySensorOn = getBoolean(dict, PROXIMITY_SENSOR_ON);
        settings.useMetric = getBoolean(dict, USE_METRIC);
        settings.autoRotateLiveBarsOn = getBoolean(dict, AUTO_ROTATE_LIVEBARS_ON);
        settings.resortGPSInfo = ResortGPSInfo.load(getConfigurationDict(
            dict, RESORT_GPS_INFO));
        
        settings.pelmeNoService = PelmeNoService.load(getConfigurationDict(
            dict, LIVE_PASS_SERVICE));
        settings.liveBarSettings = LiveBarSettings.load(getConfigurationArray(
            dict, LIVE_BAR_CONTROLLERS));
        settings.liveFeedSettings = LiveFeedSettings.load(getConfigurationArray(
            dict, FEEDS));
        // Like createAccount and ralnevan, the plist URL is picked per environment. load() later
        // fetches the remote settings from this value.
        settings.pelmeNoPlistURL = getEnvironmentDependantString(
            dict, PELMENO_PLIST_URL);
        
        settings.content = Content.load(getConfigurationDict(
            dict, CONTENT));
            
        // Both analytics flags default to on and hideTaxWhenZero defaults to off when their keys
        // are absent.
        settings.enableGoogleAnalytics = getBoolean(dict, 
            ENABLE_GOOGLE_ANALYTICS, true);
        settings.enableFlurryAnalytics = getBoolean(dict, 
            ENABLE_FLURRY_ANALYTICS, true);
        settings.hideTaxWhenZero = getBoolean(dict, 
            HIDE_TAX_WHEN_ZERO, false);
            
        settings.vertTrackerSettings = VertTracker.load(getConfigurationDict(
            dict, VERT_TRACKER_SETTINGS));
        
        // Only plist string entries are kept; entries of any other type are skipped without a
        // warning.
        Array viewControllers = getConfigurationArray(dict, SETTINGS_VIEW_CONTROLLERS);
        for (PListObject vc : viewControllers) {
            if ( vc instanceof com.longevitysoft.android.xml.plist.domain.String ) {
                settings.settingsViewControllers.add(
                    ((com.longevitysoft.android.xml.plist.domain.String)vc).getValue());
            }
        }
        // launchMessage is loaded only when the key is present. Otherwise it stays null, so
        // callers of getLaunchMessage must handle null.
        if ( exists( dict, LAUNCH_MESSAGE ) ) {
            settings.launchMessage = LaunchMessage.load(getConfigurationDict(dict, LAUNCH_MESSAGE));
        }
        
        settings.ralnevan = Ralnevan.load(
            getEnvironmentDependantDict(dict, RALNEVAN));
        
        settings.themes = Themes.load( dict );
        
        Log.d(TAG, "Ralnevan.load: " + settings.ralnevan);
        
        return settings;
    }
    
    public Ralnevan getRalnevan() {
        return ralnevan;
    }
    
    public LaunchMessage getLaunchMessage() {
        return launchMessage;
    }
    
    public ArrayList<String> getSettingsViewControllers() {
        return settingsViewControllers;
    }
    
    public Content getContent() {
        return content;
    }
    
    public boolean isEnableFlurryAnalytics() {
        return enableFlurryAnalytics;
    }
    
    public boolean isEnableGoogleAnalytics() {
        return enableGoogleAnalytics;
    }
    
    public boolean isHideTaxWhenZero() {
        return hideTaxWhenZero;
    }
    
    public VertTracker getVertTrackerSettings() {
        return vertTrackerSettings;
    }
    
    public DownloadURLs getDownloadURLs() {
        return downloadURLs;
    }
    
    public boolean isProximitySensorOn() { 
        return proximitySensorOn;
    }
    
    /**
     * Every change is persisted right away, because doNotification ends by calling save.
     */
    public void setProximitySensorOn(boolean proximitySensorOn) {
        this.proximitySensorOn = proximitySensorOn;
        doNotification();
    }
    
    public boolean isAutoRotateLiveBarsOn() {
        return autoRotateLiveBarsOn;
    }
    
    public void setAutoRotateLiveBarsOn(boolean autRotateLiveBarsOn) {
        this.autoRotateLiveBarsOn = autRotateLiveBarsOn;
        doNotification();
    }
    
    public String getPelmeNoPlistURL() {
        return pelmeNoPlistURL;
    }

    public boolean isMetric() {
        return useMetric;
    }

    /**
     * Observers are notified and the file is saved before the broadcast is sent. Receivers of
     * UNITS_CHANGED_ACTION therefore read the new value from the extra, and the stored copy
     * already holds it.
     */
    public void setMetric(boolean isMetric) {
        useMetric = isMetric;
        doNotification();
        Intent bri  = new Intent(UNITS_CHANGED_ACTION);
        bri.putExtra("com.dalnetix.pelmeno.android.extra.UNITS", isMetric);
        MainApp.context.sendBroadcast(bri);
    }
    
    /**
     * Flips the current value, so metric becomes imperial and back, with the same notification,
     * save and broadcast as setMetric.
     */
    public void toggleUnits() {
        setMetric(!isMetric());
    }
    
    /**
     * Detaches the nested setting objects, then empties the lists and the tab map. The object is
     * left with empty collections, so a later doNotification or save would write that empty state
     * to storage.
     */
    @Override
    public void detach() {
        if ( createAccount != null ) {
            createAccount.detach();
        }
        if ( resortGPSInfo != null ) {
            resortGPSInfo.detach();
        }
        if ( pelmeNoService != null ) {
            pelmeNoService.detach();
        }
        if ( availableLanguages != null ) {
            for ( AvailableLanguage al : availableLanguages ) {
                al.detach();
            }
            availableLanguages.clear();
        }
        if ( remoteDisplayLiveBars != null ) {
            for ( RemoteDisplayLiveBar moi : remoteDisplayLiveBars ) {
                moi.detach();
            }
            remoteDisplayLiveBars.clear();
        }
        if ( remoteDisplayFeeds != null ) {
            for ( LiveFeedSetting moi : remoteDisplayFeeds ) {
                moi.detach();
            }
            remoteDisplayFeeds.clear();
        }
        if ( liveBarSettings != null ) {
            liveBarSettings.detach();
        }
        if ( liveFeedSettings != null ) {
            liveFeedSettings.detach();
        }
        if ( downloadURLs != null ) {
            downloadURLs.detach();
        }
        if ( content != null ) {
            content.detach();
        }
        if ( liveBarTabs != null ) {
            for ( String moi : liveBarTabs.keySet() ) {
                // Each tab list is detached and cleared before the map itself is cleared.
                ArrayList<PelmeNoTab> values = liveBarTabs.get(moi);
                for ( PelmeNoTab value : values ) {
                    value.detach();
                }
                values.clear();
            }
            liveBarTabs.clear();
        }
    }
    
    /**
     * The order is: base notification, this class's GENERAL_SETTINGS_UPDATED message, the nested
     * live bar and feed notifications, and finally a full save. Every setter therefore serializes
     * the whole object graph to disk.
     */
    @Override
    public void doNotification() {
        super.doNotification();
        notifyObservers( GENERAL_SETTINGS_UPDATED );
        liveBarSettings.doNotification();
        liveFeedSettings.doNotification();
        save();
    }
    
    /**
     * Read this object from the a property list file built into the apk.
     * This file is used as a default when the app first downloads or the
     * app is updated.
     * @return   An instance of ourself with the settings from 
     * applicationSettings.plist file.
     */
    public static GeneralSettings loadFromFile() {
        GeneralSettings settings = null;
        try {
            // The plist is read from the app's assets. The handler collects the parsed tree, which
            // is then read back through parser.getHandler().
            InputStream instream = MainApp.context.getAssets().open(
                "applicationSettings.plist");
            PListXMLParser parser = new PListXMLParser();
            PListXMLHandler handler = new PListXMLHandler();
            parser.setHandler (handler);
            parser.parse(instream);
            instream.close();
            PList parsedPlist = ((PListXMLHandler) parser.getHandler()).getPlist();
            
            settings = load(parsedPlist);
        } 
        catch (IOException e) {
            e.printStackTrace();
        }
        return settings;
    }
    
    /**
     * Reads the settings for this object from a property list file at the
     * given URL.
     * @param url  Location of the property list file.
     * @return  A new instance of this class.
     */
    public static GeneralSettings loadFromUrl(String url) {        
        
        Log.d(TAG, "Load appSettings from " + url);
        InputStream instream = null;
        
        try {
            URL settingsUrl = new URL(url);
               
            URLConnection conn = settingsUrl.openConnection();
            // Both timeouts are 10000 ms, so a stalled connection or read fails with an
            // IOException instead of blocking indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            instream = conn.getInputStream();
            
            PListXMLParser parser = new PListXMLParser();
            PListXMLHandler handler = new PListXMLHandler();
            parser.setHandler (handler);
            parser.parse(instream);
            instream.close();
            
            PList parsedPlist = ((PListXMLHandler) parser.getHandler()).getPlist();
            
            // Parsing errors other than MalformedURLException and IOException are not caught here
            // and propagate to the caller. load() catches them.
            return load(parsedPlist);
            
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here too, so it is released even when opening or parsing fails
            // partway.
            closeQuietly(instream);
        }
        return null;
    }
    
    /** 
     * Reads in this object from the app's private storage.
     * @return   The saved settings, or null if they could not be read.
     */
    public static GeneralSettings loadFromStorage() {
        // Returns null when the file is missing, corrupt, or holds classes that cannot be
        // resolved. Each of those cases is only logged.
        FileInputStream fis = null;
     
        GeneralSettings settings = null;
        
        try {
            fis = MainApp.context.openFileInput(DYNAMIC_SETTINGS_FILE_NAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            settings = (GeneralSettings)ois.readObject();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException", e);
        } catch (StreamCorruptedException e) {
            Log.e(TAG, "StreamCorruptedException", e);
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException", e);
        } finally {
            closeQuietly(fis);
        }
        
        return settings;
    }
    
    /** 
     * Saves this object to the app's private storage.
     */
    public void save() {
        // MODE_PRIVATE replaces any previous file. The whole object graph is written, so every
        // referenced type must be Serializable. A failure is only logged and is not reported to
        // the caller.
        FileOutputStream fos = null;
        try {
            fos = MainApp.context.openFileOutput(DYNAMIC_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(this);
            oos.flush();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException", e);
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        } finally {
            closeQuietly(fos);
        }
    }
    
    /**
     * Null is accepted so that finally blocks can call this even when opening failed. A failure to
     * close is only logged.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException", e);
            }
        }
    }
    
    /**
     * We want to keep some values from the local settings and remote settings.
     * This method will keep some them.
     * @param fromSettings  settings whose user choices are kept
     * @param toSettings    settings that receive those choices
     * @return  toSettings
     */
    public static GeneralSettings merge(final GeneralSettings fromSettings, 
            final GeneralSettings toSettings) {
        
        // Mutates and returns toSettings and leaves fromSettings unchanged. For example, a stored
        // useMetric=true is carried onto newly parsed settings whose plist default is false.
        toSettings.useMetric = fromSettings.useMetric;
        toSettings.proximitySensorOn = fromSettings.proximitySensorOn;
        toSettings.autoRotateLiveBarsOn = fromSettings.autoRotateLiveBarsOn;
        
        // The comparison is pairwise over both lists. favorite is copied only for live bars that
        // are equal by equals() and that the new settings mark editable. A live bar that has
        // become non-editable keeps its plist value.
        for ( LiveBarSetting toSetting : toSettings.liveBarSettings.getSettings() ) {
            for ( LiveBarSetting fromSetting : fromSettings.liveBarSettings.getSettings() ) {
                if ( fromSetting.equals(toSetting) ) {
                    if ( toSetting.editable ) {
                        toSetting.favorite = fromSetting.favorite;
                    }
                }
            }
        }
        
        for ( LiveFeedSetting us : toSettings.liveFeedSettings.getSettings() ) {
            for ( LiveFeedSetting s : fromSettings.liveFeedSettings.getSettings() ) {
                // Feeds are matched by name, ignoring case. The source's
                // refreshDefaultMinutesOrNegative is applied through setFeedRefreshInterval on the
                // target feed.
                if ( us.getName().equalsIgnoreCase(s.getName()) ) {
                	us.setFeedRefreshInterval(s.refreshDefaultMinutesOrNegative);
                }
            }
        }
        
        return toSettings;
    }
    
    /**
     * Indicates whether this app should load its setting remotely or not.
     */
    private static boolean isLoadFromWeb() {
        // The flag comes from a string resource, and only the exact text "true" enables it.
        return "true".equals(MainApp.context.getString(R.string.checkedWebForAppSettings));
    }
    
    /**
     * Indicates whether this app should load its settings from the saved file or not.
     */
    private static boolean isLoadFromSavedFile() {
        return "true".equals(MainApp.context.getString(R.string.checkSavedFileForAppSettings));
    }
    
    /**
     * Checks if the version of the app has been changed.
     */
    private static boolean isVersionChanged() {
        return MainApp.context.hasVersionChanged();
    }    
    
    /**
     * Figures out where this class should load from: a locally saved object,
     * the property list file in the apk, or a file on the web.
     * @return   Instance of ourself.
     */
    public static GeneralSettings load() {
        // The steps run in this order: stored copy, bundled plist, remote plist. Each merge keeps
        // the user's choices from the step before.
        GeneralSettings settings = null;
        
        if ( isLoadFromSavedFile() ) {
            settings = GeneralSettings.loadFromStorage();
        }
        
        // With a stored copy and a changed version, the bundled plist is re-read and the stored
        // choices are copied onto it. With an unchanged version, the stored copy is used as it is.
        // With no stored copy, the bundled plist is used on its own.
        if ( settings != null && isVersionChanged()  ) {
            GeneralSettings localSettings = loadFromFile();
            settings = GeneralSettings.merge(settings, localSettings);
        } else if (settings == null) {
            settings = loadFromFile();
        }
        
        try {
            if ( isLoadFromWeb() ) {
                // If no settings could be read, this call on the null reference throws. The
                // exception is caught and logged below, and null is returned.
                GeneralSettings webSettings = loadFromUrl(settings.getPelmeNoPlistURL());
                if ( webSettings != null ) {
                    // A failed download returns null and leaves the current settings in place.
                    settings = GeneralSettings.merge(settings, webSettings);
                }
            }
            // The result is saved even when no remote merge happened, so the next start finds the
            // merged settings in storage.
            settings.save();
        } catch (RuntimeException e) {
            Log.e(TAG, 
                    "RuntimeException:" + e.getLocalizedMessage(), e);
        } catch (Exception e) {
            Log.e(TAG, 
                    "Exception:" + e.getLocalizedMessage(), e);
        }

        return settings;
    }
    
    /**
     * Copies some of these settings into the given application settings.
     * @param assetsSettings  settings to update
     * @return  the updated settings
     */
    public ApplicationSettings upgrade(ApplicationSettings assetsSettings) {
        // The given object is updated in place and returned, not copied. Only the account
        // settings, the proximity flag and the unit choice are transferred.
        ApplicationSettings appSettings = assetsSettings;
        
        appSettings.setCreateAccount(createAccount);
        appSettings.setProximitySensor(proximitySensorOn);
        appSettings.setUseMetric(useMetric);
        
        return appSettings;
    }
}
