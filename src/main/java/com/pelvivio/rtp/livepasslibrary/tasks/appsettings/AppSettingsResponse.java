/*
 * Turns the plist XML body of a successful settings request into an ApplicationSettings object.
 * parse() first checks the inherited status code and exception, then parses the body with the
 * plist library. It reads the root dictionary key by key, hands each section to the matching load
 * or decode helper, and stores the results on one freshly built settings object. The home tiles
 * gate everything: without them no settings object is made. The environment from the MainApp
 * singleton picks which environment-specific dictionaries are read, and the parsed language list
 * is pushed back to that singleton.
 */
package com.pelvivio.rtp.livepasslibrary.tasks.appsettings;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSettings;
import com.pelvivio.rtp.livepasslibrary.settings.app.PelmeNoPlistUrl;
import com.pelvivio.rtp.livepasslibrary.settings.app.PListUtils;
import com.pelvivio.rtp.livepasslibrary.settings.app.Theme;
import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIResponse;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.dalnetix.pelmeno.android.settings.AvailableLanguage;
import com.dalnetix.pelmeno.android.settings.ColorTheme;
import com.dalnetix.pelmeno.android.settings.Content;
import com.dalnetix.pelmeno.android.settings.CreateAccount;
import com.dalnetix.pelmeno.android.settings.DefaultSetting;
import com.dalnetix.pelmeno.android.settings.DownloadURLs;
import com.dalnetix.pelmeno.android.settings.LaunchMessage;
import com.dalnetix.pelmeno.android.settings.LiveBarSettings;
import com.dalnetix.pelmeno.android.settings.PelmeNoService;
import com.dalnetix.pelmeno.android.settings.PelmeNoTab;
import com.dalnetix.pelmeno.android.settings.ResortGPSInfo;
import com.dalnetix.pelmeno.android.settings.VertTracker;
import com.dalnetix.pelmeno.android.settings.Ralnevan;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpStatus;

public class AppSettingsResponse extends HttpAPIResponse {
	private static final long serialVersionUID = -2209764658880064895L;
	private static final String TAG = "AppSettingsResponse";
	/**
	 * Stays null until a parse() gets past the home-tile check; each later parse that gets that
	 * far replaces it with a new object.
	 */
	private ApplicationSettings appSettings = null;
	
	/**
	 * Kept only for callers; parse() neither reads nor writes it.
	 */
	private String responseID;
	public void setResponseID( String responseID )
	{
		this.responseID = responseID;
	}
	public String getResponseID()
	{
		return this.responseID;
	}
	
	public ApplicationSettings getAppSettings() {
		return appSettings;
	}
	
	/**
	 * Does nothing unless the inherited status is 200 and no exception was recorded, so a failed
	 * request leaves any earlier settings in place. Each early return below also leaves
	 * appSettings untouched.
	 */
	public void parse() {
		if ( getStatusCode() == HttpStatus.SC_OK && getException() == null ) {
			String appSettingsXml = getResponseData();
			if ( appSettingsXml == null || appSettingsXml.equals( "" ) ) {
				return;
			}
	
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(appSettingsXml);
			
			PList root = ((PListXMLHandler)parser.getHandler()).getPlist();
			
			// Without a root there is nothing to read, and appSettings keeps its previous value.
			if ( root == null ) {
				return;
			}
			
			Dict rootObject = (Dict) root.getRootElement();
			Array homeTiles = rootObject.getConfigurationArray("homeTiles");
			// Missing or empty home tiles end the whole parse before the settings object is
			// created, so every other section is ignored too. Themes further down are merely set
			// to null in the same case.
			if ( homeTiles == null || homeTiles.size() == 0 ) {
				return;
			}
			// Index-aligned with the plist array: entry i of homeTiles becomes tiles[i].
			HomeTile tiles[] = new HomeTile[homeTiles.size()];
			for (int i = 0; i < homeTiles.size(); i++) {
				Dict homeTile = (Dict) homeTiles.get(i);
				HomeTile tile = HomeTile.decode( homeTile );
				tiles[i] = tile; 
			}
			
			
			com.longevitysoft.android.xml.plist.domain.String url = rootObject.getConfiguration("PelmeNoPlistURL");
			com.longevitysoft.android.xml.plist.domain.String urlDev = rootObject.getConfiguration("PelmeNoPlistURL_DEV");
			com.longevitysoft.android.xml.plist.domain.String urlQa = rootObject.getConfiguration("PelmeNoPlistURL_QA");
			com.longevitysoft.android.xml.plist.domain.String urlStaging = rootObject.getConfiguration("PelmeNoPlistURL_Staging");	
			com.longevitysoft.android.xml.plist.domain.String urlRelease = rootObject.getConfiguration("PelmeNoPlistURL_Release");		
			
			// Each absent key yields a null URL instead of failing, so PelmeNoPlistUrl may hold
			// any mix of nulls.
			String textUrl = url == null ? null : url.getValue();
			String textUrlDev = urlDev == null ? null : urlDev.getValue();
			String textUrlQa = urlQa == null ? null : urlQa.getValue();
			String textUrlStaging = urlStaging == null ? null : urlStaging.getValue();
			String textUrlRelease = urlRelease == null ? null : urlRelease.getValue();
			
			PelmeNoPlistUrl pelmeNoPlistUrl = new PelmeNoPlistUrl(textUrl, textUrlDev, textUrlQa, textUrlStaging, textUrlRelease);
			appSettings = null;
			// The new object is built only after all tiles are decoded, so an exception thrown
			// while decoding them leaves the previous settings in place.
			appSettings = new ApplicationSettings();
			appSettings.setHomeTiles( tiles);
			appSettings.setPelmeNoPlistUrl(pelmeNoPlistUrl);
			
//		SETTING LIVEBARS
			Array liveBarPList = rootObject.getConfigurationArray("liveBarViewControllers");
			Log.d(TAG, "LiveBarSettings, initSettings factory start load");
			// An empty array is treated the same as a missing one: live bar settings become null
			// rather than an empty set.
			if ( liveBarPList != null && liveBarPList.size() > 0 ) {
				appSettings.setLiveBarSettings( LiveBarSettings.load(liveBarPList) );
			} else {
				appSettings.setLiveBarSettings( null );
			}
			
//		SETTING LIVEBAR FEEDS
			Array feedsPList = rootObject.getConfigurationArray("feeds");
			if ( feedsPList != null && feedsPList.size() > 0 ){
				appSettings.setFeedSettings(LiveFeedSettings.decode(feedsPList));
			}
			else {
				appSettings.setFeedSettings(null);
			}

		    // parse default settings
			Dict defaultSettingsDict = (Dict)rootObject.getConfigurationObject("defaultSettings");			
			// The dictionary is passed as found, which is null when the key is absent.
			// DefaultSetting.load decides what that means, as do the load methods for VertTracker,
			// Ralnevan, ResortGPSInfo, PelmeNoService, CreateAccount and Content below.
			appSettings.setDefaultSettings(DefaultSetting.load(defaultSettingsDict));
			
			// parse vert tracker settings
			Dict vertTrackerSettingsDict = (Dict)rootObject.getConfigurationObject("vertTrackerSettings");
			appSettings.setVertTrackerSettings(VertTracker.load(vertTrackerSettingsDict));
			
			// parsing ralnevan
			String env = MainApp.getUniqueInstance().getEnvironemnt();
			// A null environment falls back to DEV, so the key becomes ralnevan_DEV; an
			// environment value of QA would give ralnevan_QA.
			if (env == null)
				env = "DEV";
			String ralnevanKey = "ralnevan_" + env;
			Dict ralnevanDict = (Dict)rootObject.getConfigurationObject(ralnevanKey);
			appSettings.setRalnevan(Ralnevan.load(ralnevanDict));
			
			// parse resortGPSInfo
			Dict resortGpsInfoDict = (Dict)rootObject.getConfigurationObject("resortGPSInfo");
			appSettings.setResortGpsInfo(ResortGPSInfo.load(resortGpsInfoDict));
			
			// parse livepassservice
			Dict pelmeNoServiceDict = (Dict)rootObject.getConfigurationObject("PelmeNoService");			
			appSettings.setPelmeNoService(PelmeNoService.load(pelmeNoServiceDict));
			
			// parses createAccount
			env = MainApp.getUniqueInstance().getEnvironemnt();
			String createAccountKey = "createAccount";
			// Unlike ralnevan, a null environment uses the plain "createAccount" key. "DEV" gives
			// "createAccount_DEV".
			if (env != null)
				createAccountKey = createAccountKey + "_" + env;
			Dict createAccountDict = (Dict)rootObject.getConfigurationObject(createAccountKey);			
			appSettings.setCreateAccount(CreateAccount.load(createAccountDict));
			
			// parses availableLanguages
			Array availableLanguagesArray = rootObject.getConfigurationArray("availableLanguages");
			if (availableLanguagesArray != null)
			for (PListObject po : availableLanguagesArray){
				// Entries are appended in plist order to the list the new settings object returns,
				// one AvailableLanguage per dict.
				appSettings.getAvailableLanguages().add(AvailableLanguage.load((Dict)po));
			}
			
			// Runs after the loop so the application receives the complete list, and runs even
			// when the key is absent.
			MainApp.getUniqueInstance().setAvailableLanguages(appSettings.getAvailableLanguages());
			
			// parse proximitySensor
			if(!ApplicationSettings.hasProximitySensorPrefrence())
			    appSettings.setProximitySensor(PListUtils.getBoolean(rootObject, "proximitySensorOn"));
			
			//parse USE_METRIC : RTPMOB-947
			if(!ApplicationSettings.hasUseMetricPrefrence()) // in case no userspreference
			    appSettings.setUseMetric(PListUtils.getBoolean(rootObject, "useMetric"));
			
			// The proximity and metric flags above are read from the plist only when
			// ApplicationSettings reports no saved preference for them; otherwise their setters
			// are not called at all.
			Log.d(TAG,"RTPMOB-947 " + appSettings.isUseMetric());
			// end parse USE_METRIC
			
			// parse autRotateLiveBarsOn
			appSettings.setAutoRotateLiveBarsOn(PListUtils.getBoolean(rootObject, "autRotateLiveBarsOn" ));
			
			// parse downloadURLs
			Dict downloadUrlsDict = (Dict)rootObject.getConfigurationObject("downloadURLs");
			// Missing downloadURLs, ColorTheme and launchMessage entries are stored as explicit
			// nulls instead of being passed to their load methods.
			if (downloadUrlsDict != null)
				appSettings.setDownloadUrls(DownloadURLs.load(downloadUrlsDict));
			else
				appSettings.setDownloadUrls(null);
			
			// parse enableGoogleAnalytics
			appSettings.setEnableGoogleAnalytics(PListUtils.getBoolean(rootObject, "enableGoogleAnalytics"));
			
			// parse enableFlurryAnalytics
			appSettings.setEnableFlurryAnalytics(PListUtils.getBoolean(rootObject, "enableFlurryAnalytics"));
			
			// parse hideTaxWhenZero
			appSettings.setHideTaxWhenZero(PListUtils.getBoolean(rootObject, "hideTaxWhenZero"));
			
			// parse colorTheme
			Dict colorThemeDict = (Dict)rootObject.getConfigurationObject("ColorTheme");
			if (colorThemeDict != null)
				appSettings.setColorTheme(ColorTheme.load(colorThemeDict));
			else
				appSettings.setColorTheme(null);
			
			// parse launchMessages
			Dict launchMessageDict = (Dict)rootObject.getConfigurationObject("launchMessage");
			if (launchMessageDict != null)
				appSettings.setLaunchMessage(LaunchMessage.load(launchMessageDict));
			else
				appSettings.setLaunchMessage(null);					
			
			// parse liveBarTabs
			Dict liveBarTabsDict = (Dict) rootObject.getConfigurationObject("liveBarTabs");
			// Each value under liveBarTabs is cast to a dict and its tabs array is iterated
			// directly, so every entry is expected to be a dict holding a tabs array. Each key
			// gets its own list of PelmeNoTab in array order.
			if (liveBarTabsDict != null)
			{
			   Map<String, PListObject> tabMap = liveBarTabsDict.getConfigMap();
			   Set<String> keys = tabMap.keySet();
			   for (String key : keys){
				   Dict tabDict = (Dict)tabMap.get(key);
				   Array tabArray = tabDict.getConfigurationArray("tabs");
				   ArrayList<PelmeNoTab> list = new ArrayList<PelmeNoTab>();
				   for (PListObject tab : tabArray){
					   list.add(PelmeNoTab.load((Dict)tab));
				   }
				   // Stored under the same key as in the plist, e.g. ProductBarViewController,
				   // which the log below looks up.
				   appSettings.getLiveBarTabs().put(key, list);
			   }
			}
			Log.d(TAG, "LiveBarTabs size: " + appSettings.getLiveBarTabs().size());
			// Logs the list stored under ProductBarViewController, or null when that key was not
			// in the plist.
			Log.d(TAG, "LiveBarTabs size: " + appSettings.getLiveBarTabs().get("ProductBarViewController"));
			
			
			// parse settingsViewControllers
			Array settingsViewControllersArray = rootObject.getConfigurationArray("settingsViewControllers");
			if (settingsViewControllersArray != null)
			for (PListObject po : settingsViewControllersArray){
				// Only string entries are kept; any other plist type in the array is skipped
				// silently.
				if(po instanceof com.longevitysoft.android.xml.plist.domain.String){
					appSettings.getSettingsViewControllers().add(((com.longevitysoft.android.xml.plist.domain.String)po).getValue());
				}
			}
			
			// parse content
			Dict contentDict = (Dict) rootObject.getConfigurationObject("Content");
			appSettings.setContent(Content.load(contentDict));
			
			boolean isEnableAuthentication = PListUtils.getBoolean(rootObject, "enableAuthentication"); 
			appSettings.setEnableAuthentication(isEnableAuthentication);
			
			Array themesArray = rootObject.getConfigurationArray("Themes");
			// Same pattern as the home tiles, but a missing or empty Themes array only nulls the
			// themes instead of ending the parse.
			if(themesArray != null && themesArray.size()>0){
				Theme themes[] = new Theme[themesArray.size()];
				for(int i = 0; i < themesArray.size(); i++){
					Dict dict = (Dict) themesArray.get(i);
					Theme theme = Theme.decodeFromDict(dict);
					themes[i] = theme;
				}
				appSettings.setThemes(themes);
			} else {
				appSettings.setThemes( null );
			}
 		}
 	}
}
