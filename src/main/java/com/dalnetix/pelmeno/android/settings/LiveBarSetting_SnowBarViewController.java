/*
 * Reads temperature feed settings for a live bar from a plist dictionary and tells whether a
 * moment falls inside the configured daily feed window. init fills the base fields, the start and
 * end time strings, and one TemperatureFeed per entry of the temperatureFeeds array.
 * isInTemperatureTimeRange then joins those time strings to the calendar day of a given date to
 * build the window. TemperatureFeed only holds a display name and a url read from one dictionary.
 */
package com.dalnetix.pelmeno.android.settings;

import android.util.Log;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LiveBarSetting_SnowBarViewController extends LiveBarSetting
        implements Serializable {
    public static class TemperatureFeed extends SettingBase implements Serializable {
        private static final long serialVersionUID = 1920725855788368999L;

        /** displayName of this temperature feed */
        String displayName;
        public static final String DISPLAY_NAME = "displayName";

        /** url for this temperature feed */
        String url;
        public static final String URL = "url";

        @Override
        public void detach() {
        }

        @Override
        public String toString() {
            String rval = getClass().getSimpleName() + "{";
            rval += "\ndisplayName =" + displayName;
            rval += "\nurl =" + url;
            rval += "\n}";
            return rval;
        }

        /**
         * Factory method: returns a new feed whose two fields are read by key, with nothing else
         * set.
         */
        public static TemperatureFeed load(Dict dict) {
            TemperatureFeed settings = new TemperatureFeed();
            settings.displayName = getString(dict, TemperatureFeed.DISPLAY_NAME);
            settings.url = getString(dict, TemperatureFeed.URL);
            return settings;
        }

        /**
         * @return the displayName
         */
        public String getDisplayName() {
            return displayName;
        }

        /**
         * @return the url
         */
        public String getUrl() {
            return url;
        }
    }

    private static final String TAG = "LiveBarSetting_SnowBarViewController";
    private static final long serialVersionUID = -7504366245159591423L;

    /**
     * Joining a todayFormat result, a space and a clock time in h:mma form, such as 6:00AM, gives
     * text this format can parse.
     */
    private static final SimpleDateFormat updatedFormat = new SimpleDateFormat("MMM d yyyy h:mma", Locale.ENGLISH);
    private static final SimpleDateFormat todayFormat = new SimpleDateFormat("MMM d yyyy", Locale.ENGLISH);

    /** array of temperature feeds holding the url for each feed */
    ArrayList<TemperatureFeed> temperatureFeeds = new ArrayList<TemperatureFeed>();
    private static final String TEMPERATURE_FEEDS = "temperatureFeeds";

    /** temperatureFeedsEndTime */
    String temperatureFeedsEndTime;
    private static final String TEMPERATURE_FEEDS_ENDTIME = "temperatureFeedsEndTime";

    /** temperatureFeedsStartTime */
    String temperatureFeedsStartTime;
    private static final String TEMPERATURE_FEEDS_STARTTIME = "temperatureFeedsStartTime";

    public String toString() {
        String rval = super.toString() + " extra {";
        rval += "\ntemperatureFeeds =" + temperatureFeeds;
        rval += "\ntemperatureFeedsEndTime =" + temperatureFeedsEndTime;
        rval += "\ntemperatureFeedsStartTime =" + temperatureFeedsStartTime;
        rval += "\n}";
        return rval;
    }

    /**
     * @return the temperatureFeeds
     */
    public ArrayList<TemperatureFeed> getTemperatureFeeds() {
        return temperatureFeeds;
    }

    /**
     * @return the temperatureFeedsEndTime
     */
    public String getTemperatureFeedsEndTime() {
        return temperatureFeedsEndTime;
    }

    /**
     * @return the temperatureFeedsStartTime
     */
    public String getTemperatureFeedsStartTime() {
        return temperatureFeedsStartTime;
    }

    /**
     * obtain the temperature feed time range
     *
     * @param lastUpdatedDate
     * @param checkDate
     * @return boolean
     */
    public boolean isInTemperatureTimeRange(Date lastUpdatedDate, Date checkDate) {
        boolean inRange = false;
        // The window uses the day of lastUpdatedDate with the stored clock times, so a checkDate
        // on any other day is out of range.
        String endTimeTxt = todayFormat.format(lastUpdatedDate) + " " + temperatureFeedsEndTime;
        String startTimeTxt = todayFormat.format(lastUpdatedDate) + " " + temperatureFeedsStartTime;
        try {
            Date endTime = updatedFormat.parse(endTimeTxt);
            Date startTime = updatedFormat.parse(startTimeTxt);
            // Both ends are inclusive. With start 6:00AM and end 4:00PM, a checkDate of exactly
            // 4:00PM on that day is in range and 4:01PM is not. If the start is later than the
            // end, no checkDate passes.
            if (!checkDate.before(startTime) && !checkDate.after(endTime)) {
                inRange = true;
            }
        } catch (ParseException e) {
            Log.d(TAG, "ParseException", e);
        }
        return inRange;
    }

    /**
     * obtain the LiveBarSetting for SnowBarViewController from the supplied array
     * of PListObject setup
     *
     * @param dict
     * @return LiveBarSetting_SnowBarViewController
     */
    @Override
    public LiveBarSetting_SnowBarViewController init(Dict dict) {
        super.init(dict);
        temperatureFeedsEndTime = getString(dict, TEMPERATURE_FEEDS_ENDTIME);
        temperatureFeedsStartTime = getString(dict, TEMPERATURE_FEEDS_STARTTIME);
        Array temperatureFeedsArray = getConfigurationArray(dict, TEMPERATURE_FEEDS);
        for (int i = 0; i < temperatureFeedsArray.size(); i++) {
            temperatureFeeds.add(TemperatureFeed.load((Dict) temperatureFeedsArray.get(i)));
        }
        return this;
    }
}
