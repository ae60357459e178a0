/*
 * Holds the ordered list of live bar settings built from a plist array and serves as the
 * observable root for them. For each dictionary, load instantiates the class named LiveBarSetting_
 * plus the entry's className and calls init on it. Entries that fail are logged and dropped.
 * Callers then find settings by class name or live bar id, register observers on the root and
 * every setting at once, and call detach to release them all.
 */
package com.dalnetix.pelmeno.android.settings;

import android.util.Log;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

/**
 * LiveBarSettings
 */
public class LiveBarSettings extends Observable implements Serializable {
    /**
     * Passed to observers as the notification argument by doNotification.
     */
    public static final String LIVE_BAR_SETTINGS_UPDATED = "LiveBarSettingsUpdated";
    /**
     * Values of the className key in setting dictionaries, for findSettingByClassName.
     * CLASS_NAME_WEATHER_WB and CLASS_NAME_SNOW hold the same string, so both find the same
     * setting.
     */
    public static final String CLASS_NAME_GUEST_PRODUCT = "GuestProductBarViewController";
    public static final String CLASS_NAME_RALNEVAN = "RalnevanLiveBarViewController";
    public static final String CLASS_NAME_ACCOUNT_WB = "UserAccountGenericViewController";
    public static final String CLASS_NAME_WEATHER_THREDBO = "WeatherThredboViewController";
    public static final String CLASS_NAME_WEATHER_GENERIC = "WeatherGenericViewController";
    public static final String CLASS_NAME_SNOW_THREDBO = "SnowReportThredboViewController";
    public static final String CLASS_NAME_SNOW_GENERIC = "SnowReportGenericViewController";
    public static final String CLASS_NAME_WEATHER_WB = "SnowBarViewController";
    public static final String CLASS_NAME_TWITTER = "TwitterRSSViewController";
    public static final String CLASS_NAME_FACEBOOK = "FacebookPageViewController";
    public static final String CLASS_NAME_PHOTO = "PhotoLightTableBarViewController";
    public static final String CLASS_NAME_ADBAR = "AdBarViewController";
    public static final String CLASS_NAME_PRODUCT = "ProductBarViewController";
    public static final String CLASS_NAME_GPS = "LocationBarViewController";
    public static final String CLASS_NAME_SNOW = "SnowBarViewController";
    public static final String CLASS_NAME_VERTTRACK = "vertTrackViewController";
    public static final String CLASS_NAME_RESORT = "ResortBarViewController";

    private static final long serialVersionUID = 8334865573443975996L;
    private static final String TAG = "LiveBarSettings";

    ArrayList<LiveBarSetting> settings = new ArrayList<LiveBarSetting>();

    public String toStringSuspend() {
        String rval = getClass().getSimpleName() + "{";
        rval += "\nsettings =" + settings;
        rval += "\n}";
        return rval;
    }

    /**
     * Detaches every setting before clearing the list, so afterwards both find methods return null
     * and getSettings is empty.
     */
    public void detach() {
        if (settings != null) {
            for (LiveBarSetting setting : settings) {
                setting.detach();
            }
            settings.clear();
        }
    }

    /**
     * obtain the LiveBarSettings from the supplied array of PListObject setup
     *
     * @param array
     * @return LiveBarSettings
     */
    public static LiveBarSettings load(Array array) {
        LiveBarSettings settings = new LiveBarSettings();
        settings.initSettings(array);
        return settings;
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        for (Iterator<LiveBarSetting> o = settings.iterator(); o.hasNext(); ) {
            o.next().addObserver(observer);
        }
    }

    /**
     * findSettingByClassName
     *
     * @param className
     * @return LiveBarSetting
     */
    public LiveBarSetting findSettingByClassName(String className) {
        // Returns the first match in load order, or null; className must not be null.
        for (Iterator<LiveBarSetting> iterator = settings.iterator(); iterator.hasNext(); ) {
            LiveBarSetting setting = iterator.next();
            if (className.equals(setting.getClassName())) {
                return setting;
            }
        }
        return null;
    }

    /**
     * findSettingByLiveBarId
     *
     * @param liveBarId
     * @return LiveBarSetting
     */
    public LiveBarSetting findSettingByLiveBarId(String liveBarId) {
        for (Iterator<LiveBarSetting> iterator = settings.iterator(); iterator.hasNext(); ) {
            LiveBarSetting setting = iterator.next();
            // Same first-match rule, compared against each setting's live bar id; liveBarId must
            // not be null.
            if (liveBarId.equals(setting.getLiveBarID())) {
                return setting;
            }
        }
        return null;
    }

    /**
     * obtain the LiveBarSettings from the supplied array of PListObject setup
     *
     * @param plistArray
     */
    @SuppressWarnings("unchecked")
    private void initSettings(Array plistArray) {
        Log.w(TAG, "LiveBarSettings, initSettings factory size: " + plistArray.size());
        Class handler = null;
        for (int i = 0; i < plistArray.size(); i++) {
            // The cast and className read sit outside the try, so a non-Dict element ends the
            // whole load with ClassCastException.
            Dict dict = (Dict) plistArray.get(i);
            String factoryName = dict.getConfiguration("className").getValue();

            try {
                // For example, className SnowBarViewController resolves to
                // LiveBarSetting_SnowBarViewController in this package; newInstance needs an
                // accessible no-argument constructor.
                handler = Class.forName("com.dalnetix.pelmeno.android.settings.LiveBarSetting_" + factoryName);
                LiveBarSetting factory = (LiveBarSetting) handler.newInstance();
                // The setting is added only if init completes, and init returns the instance
                // itself.
                settings.add(factory.init(dict));
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "ClassNotFoundException: " + e.getLocalizedMessage());
            } catch (SecurityException e) {
                Log.e(TAG, "SecurityException: " + e.getLocalizedMessage());
            } catch (InstantiationException e) {
                Log.e(TAG, "InstantiationException: " + e.getLocalizedMessage());
            } catch (IllegalAccessException e) {
                Log.e(TAG, "IllegalAccessException: " + e.getLocalizedMessage());
            } catch (Exception e) {
                Log.e(TAG, "InitSettingsException", e);
            }
        }
        Log.w(TAG, "LiveBarSettings, initSettings factoryName: settings.size()=" + settings.size());
    }

    public ArrayList<LiveBarSetting> getSettings() {
        return settings;
    }

    /**
     * doNotification
     */
    public void doNotification() {
        // Observable ignores notifyObservers unless this flag is set and clears it afterwards;
        // only observers of this root are called, not those of each setting.
        this.setChanged();
        notifyObservers(LIVE_BAR_SETTINGS_UPDATED);
    }
}
