/*
 * Holds one live feed's configuration as read from a plist dict, serializable so it can be passed
 * around whole. decode reads each key through PListUtils, so a missing entry falls back to a
 * default instead of failing: on and feedIsJSON default to true, strings to null, and the refresh
 * default to 0. Each dict in the refreshMinutesOptions array becomes one DisplayOptions entry, in
 * array order. After decoding, callers read or overwrite fields through the getters and setters.
 * Two setters write the same refresh field.
 */
package com.pelvivio.rtp.livepasslibrary.settings.app;

import android.util.Log;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveFeedSetting
    implements Serializable
{

    /**
     * Plist keys that decode looks up; each constant names one entry of a feed dict, and the same
     * spelling must appear in the plist.
     */
    public static final String FEED_CLASS_NAME = "feedClassName";

    public static final String FEED_IS_JSON = "feedIsJSON";

    public static final String DISPLAY_NAME = "displayName";

    public static final String REFRESH_DEFAULT_MINUTES_OR_NEGATIVE =
        "refreshDefaultMinutesOrNegative";

    public static final String REFRESH_MINUTES_OPTIONS = "refreshMinutesOptions";

    public static final String SUCCEEDSELECTOR = "succeedSelector";

    public static final String URL = "url";

    public static final String NAME = "name";

    public static final String ON = "on";

    private static final long serialVersionUID = 2473120862443763890L;

    private static final String TAG = LiveFeedSetting.class.getSimpleName();

    String displayName;
    boolean feedIsJSON;
    int refreshDefaultMinutesOrNegative;
    /**
     * Starts as an empty list so decode can append to it directly and a feed with no options still
     * returns a list rather than null.
     */
    ArrayList<DisplayOptions> refreshMinutesOptions = new ArrayList<DisplayOptions>();
    String succeedSelector;
    String url;
    String name;
    String feedClassName;
    boolean on;

    @Override
    public String toString()
    {
        // Builds a multi-line dump with one field per line, for logging.
        String rval = this.getClass().getSimpleName() + "{";
        rval += "\ndisplayName =" + this.displayName;
        rval += "\nfeedIsJSON =" + this.feedIsJSON;
        rval += "\nname =" + this.name;
        rval += "\non =" + this.on;
        rval +=
            "\nrefreshDefaultMinutesOrNegative ="
                + this.refreshDefaultMinutesOrNegative;
        rval += "\nrefreshMinutesOptions =" + this.refreshMinutesOptions;
        rval += "\nsucceedSelector =" + this.succeedSelector;
        rval += "\nurl =" + this.url;
        return rval + "\n}";
    }

    /**
     * Precondition: dict is non-null, because every PListUtils getter calls it directly. Keys are
     * read one by one and each is independent, so reordering these assignments changes nothing.
     */
    public static LiveFeedSetting decode(Dict dict)
    {

        final LiveFeedSetting settings = new LiveFeedSetting();
        // The three-argument overload is used here so that a missing key means true; the
        // two-argument getBoolean would give false instead.
        settings.on = PListUtils.getBoolean(dict, ON, true);
        settings.feedIsJSON = PListUtils.getBoolean(dict, FEED_IS_JSON, true);
        settings.displayName =
            PListUtils.getString(dict, DISPLAY_NAME);
        settings.name =
            PListUtils.getString(dict, NAME);
        // A missing key gives 0 through getInt's default, so callers cannot tell an absent value
        // from an explicit 0.
        settings.refreshDefaultMinutesOrNegative =
            PListUtils
                .getInt(dict, REFRESH_DEFAULT_MINUTES_OR_NEGATIVE);
        settings.succeedSelector =
            PListUtils.getString(dict, SUCCEEDSELECTOR);
        settings.url =
            PListUtils.getString(dict, URL);
        settings.feedClassName =
            PListUtils.getString(dict, FEED_CLASS_NAME);

        Log.d(TAG, "Feed Urls: " + settings.url);

        // getConfigurationArray returns a fresh empty Array when the key is missing, so the loop
        // then runs zero times and refreshMinutesOptions stays empty.
        final Array displayOptionsArray =
            PListUtils.getConfigurationArray(dict,
                REFRESH_MINUTES_OPTIONS);
        for (int i = 0; i < displayOptionsArray.size(); i++)
        {
            // The cast requires every element to be a dict; any other plist type throws
            // ClassCastException and aborts the whole decode.
            final Dict displayOptionDict =
                (Dict) displayOptionsArray.get(i);

            settings.refreshMinutesOptions
                .add(DisplayOptions.decode(displayOptionDict));
        }

        return settings;
    }

    public void setFeedIsJson(boolean feedIsJson)
    {
        this.feedIsJSON = feedIsJson;
    }

    public boolean isFeedIsJSON()
    {
        return this.feedIsJSON;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public void setRefreshDefaultMinutesOrNegative(
        int refreshDefaultMinutesOrNegative)
    {
        this.refreshDefaultMinutesOrNegative =
            refreshDefaultMinutesOrNegative;
    }

    public int getRefreshDefaultMinutesOrNegative()
    {
        return this.refreshDefaultMinutesOrNegative;
    }

    public void setRefreshMinutesOptions(
        ArrayList<DisplayOptions> refreshMinutesOptions)
    {
        // Stores the caller's list reference itself, so later changes to that list show up in this
        // setting.
        this.refreshMinutesOptions = refreshMinutesOptions;
    }

    public ArrayList<DisplayOptions> getRefreshMinutesOptions()
    {
        // Returns the live list, not a copy; adding to it changes this setting.
        return this.refreshMinutesOptions;
    }

    public void setSucceedSelector(String succeedSelector)
    {
        this.succeedSelector = succeedSelector;
    }

    public String getSucceedSelector()
    {
        return this.succeedSelector;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return this.url;
    }

    /**
     * @return the on
     */
    public boolean isOn()
    {
        return this.on;
    }

    /**
     * @param on the on to set
     */
    public void setOn(boolean on)
    {
        this.on = on;
    }

    /**
     * @param displayName the displayName to set
     */
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName()
    {
        return this.displayName;
    }

    /**
     * @param feedClassName the feedClassName to set
     */
    public void setFeedClassName(String feedClassName)
    {
        this.feedClassName = feedClassName;
    }

    /**
     * @return the feedClassName
     */
    public String getFeedClassName()
    {
        return this.feedClassName;
    }

    /**
     * Writes the same field as setRefreshDefaultMinutesOrNegative.
     */
    public void setFeedRefreshInterval(int refreshInt)
    {
        this.refreshDefaultMinutesOrNegative = refreshInt;
    }
}
