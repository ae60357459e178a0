/*
 * Holds one weather feed's summary lines in this map and parses the feed's XML into the readings
 * behind them. A FeedMap starts with only its name in both first lines. Once setUrl has been
 * called, update reads the XML into a WeatherStation and takes the first Data entry as the current
 * reading. It keeps up to twenty entries that have a temperature and pass the given setting's
 * time-range check, each stored as a raw DataType and as a formatted DataMap at matching indexes.
 * The summary keys are then rewritten with the current temperature and last update time.
 */
package com.dalnetix.pelmeno.android.weather.wb.temps;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_SnowBarViewController;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class FeedMap extends HashMap<String, String> implements Serializable
{
    private static final long serialVersionUID = -4091408949332430774L;

    public static final String TAG = "FeedMap";

    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM d yyyy h:mma");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d yyyy");
    private static final DecimalFormat singleDecimal = new DecimalFormat("0.#");

    public static final String KEY_LINE1C = "line1C";
    public static final String KEY_LINE1F = "line1F";
    public static final String KEY_LINE2 = "line2";

    // Degree sign, code point 176
    private char DEGREE_SYMBOL = (char) 176;

    String url;
    public String name;
    Double temperature;
    Date lastUpdated;

    /**
     * Null until the first update and replaced by a new list on each update; index i here matches
     * index i in typeList.
     */
    private ArrayList<DataMap> dataList = null;
    
    private ArrayList<DataType> typeList;

    public FeedMap(String name)
    {
        this.name = name;
        put(KEY_LINE1C, name);
        put(KEY_LINE1F, name);
        put(KEY_LINE2, "");
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public ArrayList<DataMap> getDataList()
    {
        return dataList;
    }

    public ArrayList<DataType> getDataTypeList()
    {
        return typeList;
    }

    public void update(LiveBarSetting_SnowBarViewController lbsetting, String content)
    {
		// The last three characters of the url serve as an id for the log line only. This runs
		// before the try, so a null url or one shorter than three characters throws to the caller.
		final String id = getUrl().substring(getUrl().length() - 3);
        final Serializer serializer = new Persister();
        try {
            final WeatherStation station = serializer.read(WeatherStation.class, content);
            final List<DataType> data = station.getData();
            dataList = new ArrayList<DataMap>();
            typeList = new ArrayList<DataType>();
            final int kMaxTempsToShow = 20;

            for (int i = 0; i < data.size(); i++) {
                final DataType dataItem = data.get(i);

                // The first entry is taken as the newest, and its time becomes the reference for
                // the time-range test on every entry, including itself. If the feed has no
                // entries, temperature and lastUpdated keep whatever an earlier update set.
                if (i == 0) {
                    // Most current temp
                    temperature = dataItem.getTemp();
                    lastUpdated = dataItem.getUpdated();
                }

                // Only entries with a temperature within the bar's time window are listed
                if (dataItem.getTemp() != null && lbsetting.isInTemperatureTimeRange(lastUpdated, dataItem.getUpdated())) {
                    System.out.println("Add Date item " + id + ": " + dataItem);
                    typeList.add(dataItem);
                    dataList.add(new DataMap(dataItem));
                }

                // Checked after adding, so the loop stops as soon as twenty entries have been
                // accepted, however many the feed holds.
                if (dataList.size() >= kMaxTempsToShow) {
                    break;
                }
            }

            // Without a current temperature the first lines keep their earlier text, such as the
            // bare name set by the constructor.
            if (temperature != null) {
                put(KEY_LINE1F, name + ": " + getFormattedTemperatureF());
                put(KEY_LINE1C, name + ": " + getFormattedTemperatureC());
            }
     
            // Date/time of the most recent entry
            put(KEY_LINE2, MainApp.getUniqueInstance().getString(R.string.weather_last_updated) + " " + getFormattedDateTime());
        } catch (final Exception e) {
            // Any exception inside the try is only logged. The lists may then be new and partly
            // filled while the map keys keep their earlier values.
            Log.d(TAG, e.getLocalizedMessage(), e);
        }
    }

    public String getFormattedDate()
    {
        return lastUpdated == null ? "" : dateFormat.format(lastUpdated);
    }

    public String getFormattedDateTime()
    {
        return lastUpdated == null ? "" : dateTimeFormat.format(lastUpdated);
    }

    private String getFormattedTemperatureF()
    {
        // Same 32 + 1.8 × C conversion and one-decimal format as DataMap, so 0 gives "32".
        return temperature == null ? "" : singleDecimal.format(32 + 1.8 * temperature) + DEGREE_SYMBOL + MainApp.getUniqueInstance().getString(R.string.weather_f);
    }

    private String getFormattedTemperatureC()
    {
        return temperature == null ? "" : singleDecimal.format(temperature) + DEGREE_SYMBOL + MainApp.getUniqueInstance().getString(R.string.weather_c);
    }
}
