/*
 * Converts settings plist XML into an ApplicationSettings object. The text is parsed into a tree
 * of Dict, Array and String nodes, then keys of the root dict are read one by one and decoded by
 * each model class's load or decode method. Some keys are chosen by the app's current environment.
 * Parsing also pushes the available languages to MainApp, so it changes app state as well as
 * building the settings. The proximity-sensor and metric-unit values are taken from the plist only
 * when the user has not set them.
 */
package com.pelvivio.rtp.android.io;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.ApplicationSettings;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSettings;
import com.pelvivio.rtp.livepasslibrary.settings.app.PelmeNoPlistUrl;
import com.pelvivio.rtp.livepasslibrary.settings.app.PListUtils;
import com.pelvivio.rtp.livepasslibrary.settings.app.Theme;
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
import com.dalnetix.pelmeno.android.settings.FlurryAppIds;
import com.dalnetix.pelmeno.android.settings.LaunchMessage;
import com.dalnetix.pelmeno.android.settings.LiveBarSettings;
import com.dalnetix.pelmeno.android.settings.PelmeNoService;
import com.dalnetix.pelmeno.android.settings.PelmeNoTab;
import com.dalnetix.pelmeno.android.settings.ResortGPSInfo;
import com.dalnetix.pelmeno.android.settings.VertTracker;
import com.dalnetix.pelmeno.android.settings.Ralnevan;

import java.util.ArrayList;
import java.util.Map;

public class ApplicationSettingsUtil {
    /**
     * Returns null for null input, when the parser yields no plist, or when homeTiles is missing
     * or empty, so a plist without tiles never produces settings.
     */
    public static ApplicationSettings parse(String settingsXML) {
        if (settingsXML == null) {
            return null;
        }

        PListXMLParser parser = new PListXMLParser();
        PListXMLHandler handler = new PListXMLHandler();

        parser.setHandler(handler);
        parser.parse(settingsXML);

        // The plist is read back from the handler that was attached to the parser above.
        PList root = ((PListXMLHandler) parser.getHandler()).getPlist();

        if (root == null) {
            return null;
        }

        // The root element is cast to a dict, and every lookup below reads one of its keys.
        Dict rootObject = (Dict) root.getRootElement();

        Array homeTiles = rootObject.getConfigurationArray("homeTiles");
        if (homeTiles == null || homeTiles.size() == 0) {
            return null;
        }

        // Tiles keep plist order: element i of homeTiles becomes tiles[i].
        HomeTile[] tiles = new HomeTile[homeTiles.size()];
        // Declared outside the loop because the Themes loop below reuses it.
        int i;
        for (i = 0; i < homeTiles.size(); i++) {
            Dict homeTileObject = (Dict) homeTiles.get(i);

            HomeTile tile = HomeTile.decode(homeTileObject);
            tiles[i] = tile;
        }

        String textUrl = null;
        String textUrlDev = null;
        String textUrlQa = null;
        String textUrlStaging = null;
        String textUrlRelease = null;

        // Any of these five keys may be missing; a missing key passes null into PelmeNoPlistUrl.
        com.longevitysoft.android.xml.plist.domain.String urlObject = rootObject.getConfiguration("PelmeNoPlistURL");
        com.longevitysoft.android.xml.plist.domain.String urlObjectDev = rootObject.getConfiguration("PelmeNoPlistURL_DEV");
        com.longevitysoft.android.xml.plist.domain.String urlObjectQa = rootObject.getConfiguration("PelmeNoPlistURL_QA");
        com.longevitysoft.android.xml.plist.domain.String urlObjectStaging = rootObject.getConfiguration("PelmeNoPlistURL_Staging");
        com.longevitysoft.android.xml.plist.domain.String urlObjectRelease = rootObject.getConfiguration("PelmeNoPlistURL_Release");

        if (urlObject != null) {
            textUrl = urlObject.getValue();
        }
        if (urlObjectDev != null) {
            textUrlDev = urlObjectDev.getValue();
        }
        if (urlObjectQa != null) {
            textUrlQa = urlObjectQa.getValue();
        }
        if (urlObjectStaging != null) {
            textUrlStaging = urlObjectStaging.getValue();
        }
        if (urlObjectRelease != null) {
            textUrlRelease = urlObjectRelease.getValue();
        }

        PelmeNoPlistUrl plistUrl = new PelmeNoPlistUrl(textUrl, textUrlDev, textUrlQa, textUrlStaging, textUrlRelease);

        // A new object, so its fields come from this plist, except the two preferences the user
        // has already set, which keep the object's own values.
        ApplicationSettings appSettings = new ApplicationSettings();

        appSettings.setHomeTiles(tiles);

        appSettings.setPelmeNoPlistUrl(plistUrl);

        //****************************Analytics settings********************************

        Dict analyticsObject = (Dict) rootObject.getConfigurationObject("analyticsConfiguration");
        // A missing analyticsConfiguration dict and a dict without analyticsProviderFactory both
        // leave the factory null.
        if (analyticsObject != null) {
            com.longevitysoft.android.xml.plist.domain.String analyticsProviderFactoryObject = analyticsObject.getConfiguration("analyticsProviderFactory");
            String analyticsProviderFactory = null;
            if (analyticsProviderFactoryObject != null) {
                analyticsProviderFactory = analyticsProviderFactoryObject.getValue();
            }
            appSettings.setAnalyticsProviderFactory(analyticsProviderFactory);
        } else {
            appSettings.setAnalyticsProviderFactory(null);
        }

        Dict analyticsObjectFlurry = (Dict) rootObject.getConfigurationObject("analytics");
        // Unlike the other optional sections, a missing analytics dict calls no setter at all, so
        // the IDs keep the object's initial value.
        if (analyticsObjectFlurry != null) {
            com.longevitysoft.android.xml.plist.domain.String flurryAppIdDevObject = analyticsObjectFlurry.getConfiguration("flurryAppId_DEV");
            com.longevitysoft.android.xml.plist.domain.String flurryAppIdQaObject = analyticsObjectFlurry.getConfiguration("flurryAppId_QA");
            com.longevitysoft.android.xml.plist.domain.String flurryAppIdStagingObject = analyticsObjectFlurry.getConfiguration("flurryAppId_Staging");
            com.longevitysoft.android.xml.plist.domain.String flurryAppIdReleaseObject = analyticsObjectFlurry.getConfiguration("flurryAppId_Release");

            String flurryAppIdDev = null;
            if (flurryAppIdDevObject != null) {
                flurryAppIdDev = flurryAppIdDevObject.getValue();
            }
            String flurryAppIdQa = null;
            if (flurryAppIdQaObject != null) {
                flurryAppIdQa = flurryAppIdQaObject.getValue();
            }
            String flurryAppIdStaging = null;
            if (flurryAppIdStagingObject != null) {
                flurryAppIdStaging = flurryAppIdStagingObject.getValue();
            }
            String flurryAppIdRelease = null;
            if (flurryAppIdReleaseObject != null) {
                flurryAppIdRelease = flurryAppIdReleaseObject.getValue();
            }

            // Each of the four per-environment IDs may be null on its own when its key is absent.
            FlurryAppIds flurryIds = new FlurryAppIds(flurryAppIdDev, flurryAppIdQa, flurryAppIdStaging, flurryAppIdRelease);

            appSettings.setFlurryAppIds(flurryIds);
        }


        Array liveBarPList = rootObject.getConfigurationArray("liveBarViewControllers");
        // An empty array is handled like a missing one and stores null.
        if (liveBarPList != null && liveBarPList.size() > 0) {
            appSettings.setLiveBarSettings(LiveBarSettings.load(liveBarPList));
        } else {
            appSettings.setLiveBarSettings(null);
        }

        Array feeds = rootObject.getConfigurationArray("feeds");
        if (feeds != null && feeds.size() > 0) {
            // Same rule as the live bars: an absent or empty feeds array stores null.
            appSettings.setFeedSettings(LiveFeedSettings.decode(feeds));
        } else {
            appSettings.setFeedSettings(null);
        }

        // No presence check is made here: DefaultSetting.load, like the VertTracker, Ralnevan,
        // ResortGPSInfo, PelmeNoService and CreateAccount loaders below, receives null when its
        // key is absent.
        appSettings.setDefaultSettings(DefaultSetting.load((Dict) rootObject.getConfigurationObject("defaultSettings")));

        appSettings.setVertTrackerSettings(VertTracker.load((Dict) rootObject.getConfigurationObject("vertTrackerSettings")));

        // The key depends on the environment: for example, "QA" reads ralnevan_QA. A null environment
        // falls back to ralnevan_DEV.
        String activeEnv = MainApp.getUniqueInstance().getEnvironemnt();
        if (activeEnv == null) {
            activeEnv = "DEV";
        }
        String object = "ralnevan_" + activeEnv;
        // For example, with environment "Staging" the key read is ralnevan_Staging.
        appSettings.setRalnevan(Ralnevan.load((Dict) rootObject.getConfigurationObject(object)));

        appSettings.setResortGpsInfo(ResortGPSInfo.load((Dict) rootObject.getConfigurationObject("resortGPSInfo")));

        appSettings.setPelmeNoService(PelmeNoService.load((Dict) rootObject.getConfigurationObject("PelmeNoService")));

        // Unlike ralnevan, a null environment reads the plain createAccount key; otherwise a key such
        // as createAccount_QA is read.
        object = "createAccount";
        activeEnv = MainApp.getUniqueInstance().getEnvironemnt();
        if (activeEnv != null) {
            object = object + "_" + activeEnv;
        }
        appSettings.setCreateAccount(CreateAccount.load((Dict) rootObject.getConfigurationObject(object)));

        Array availableLanguages = rootObject.getConfigurationArray("availableLanguages");
        if (availableLanguages != null) {
            for (PListObject pListObject : availableLanguages) {
                // Entries are appended to the list the settings object already holds, in plist
                // order, and each entry is cast to a dict.
                appSettings.getAvailableLanguages().add(AvailableLanguage.load((Dict) pListObject));
            }
        }

        // Runs on every parse, so a downloaded plist also replaces the app's language list.
        MainApp.getUniqueInstance().setAvailableLanguages(appSettings.getAvailableLanguages());


        //if user does not change the prefrence, always use the settings files prefrence
        if (!ApplicationSettings.hasProximitySensorPrefrence()) {
            // hasProximitySensorPrefrence is a static check, so it depends on the app's stored
            // preference and not on this settings object.
            appSettings.setProximitySensor(PListUtils.getBoolean(rootObject, "proximitySensorOn"));
        }
        if (!ApplicationSettings.hasUseMetricPrefrence()) {
            appSettings.setUseMetric(PListUtils.getBoolean(rootObject, "useMetric"));
        }

        appSettings.setAutoRotateLiveBarsOn(PListUtils.getBoolean(rootObject, "autRotateLiveBarsOn"));

        Dict downloadURLs = (Dict) rootObject.getConfigurationObject("downloadURLs");
        if (downloadURLs != null) {
            appSettings.setDownloadUrls(DownloadURLs.load(downloadURLs));
        } else {
            appSettings.setDownloadUrls(null);
        }

        appSettings.setEnableGoogleAnalytics(PListUtils.getBoolean(rootObject, "enableGoogleAnalytics"));
        appSettings.setEnableFlurryAnalytics(PListUtils.getBoolean(rootObject, "enableFlurryAnalytics"));

        appSettings.setHideTaxWhenZero(PListUtils.getBoolean(rootObject, "hideTaxWhenZero"));

        Dict colorTheme = (Dict) rootObject.getConfigurationObject("ColorTheme");
        if (colorTheme != null) {
            appSettings.setColorTheme(ColorTheme.load(colorTheme));
        } else {
            appSettings.setColorTheme(null);
        }

        Dict launchMessage = (Dict) rootObject.getConfigurationObject("launchMessage");
        if (launchMessage != null) {
            appSettings.setLaunchMessage(LaunchMessage.load(launchMessage));
        } else {
            appSettings.setLaunchMessage(null);
        }

        Dict liveBarTabs = (Dict) rootObject.getConfigurationObject("liveBarTabs");
        if (liveBarTabs != null) {
            // Each key of liveBarTabs maps to a dict whose tabs array becomes a list stored under
            // the same key; for example, a key holding three tab dicts puts a three-element list
            // under that key.
            Map<String, PListObject> map = liveBarTabs.getConfigMap();
            ArrayList<PelmeNoTab> list;
            for (String key : map.keySet()) {
                Dict obj = (Dict) map.get(key);

                Array tabs = obj.getConfigurationArray("tabs");

                // A new list for each key, so no two keys share entries.
                list = new ArrayList<PelmeNoTab>();
                for (PListObject pListObject : tabs) {
                    list.add(PelmeNoTab.load((Dict) pListObject));
                }

                // Added to the map the settings object already holds, so a key already present
                // there would be replaced.
                appSettings.getLiveBarTabs().put(key, list);
            }
        }

        Array settingsViewControllers = rootObject.getConfigurationArray("settingsViewControllers");
        if (settingsViewControllers != null) {
            for (PListObject item : settingsViewControllers) {
                // Entries that are not strings are skipped; string values are kept in plist order.
                if (item instanceof com.longevitysoft.android.xml.plist.domain.String) {
                    appSettings.getSettingsViewControllers().add(
                            ((com.longevitysoft.android.xml.plist.domain.String) item).getValue());

                }
            }
        }

        // Like the loaders above, Content.load receives null when the key is absent.
        appSettings.setContent(Content.load((Dict) rootObject.getConfigurationObject("Content")));

        //Authentication enabled
        boolean isEnableAuthentication = PListUtils.getBoolean(rootObject,
                "enableAuthentication");

        // PListUtils.getBoolean supplies this flag from the root dict, as it does for the other
        // boolean keys above.
        appSettings.setEnableAuthentication(isEnableAuthentication);

        Array themesArray = rootObject.getConfigurationArray("Themes");
        // Themes keep plist order like the tiles, and an absent or empty array stores null rather
        // than an empty array.
        if (themesArray != null && themesArray.size() > 0) {

            Theme themes[] = new Theme[themesArray.size()];

            for (i = 0; i < themesArray.size(); i++) {
                Dict themeObject = (Dict) themesArray.get(i);

                Theme theme = Theme.decodeFromDict(themeObject);

                themes[i] = theme;
            }

            appSettings.setThemes(themes);
        } else {
            appSettings.setThemes(null);
        }

        return appSettings;
    }
}
