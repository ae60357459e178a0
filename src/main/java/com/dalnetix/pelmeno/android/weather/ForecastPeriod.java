/*
 * Immutable record of one forecast slot: a display label, a description and a weather type. The
 * factory methods differ only in how the label is made, either from the app's localized today or
 * tonight string or by formatting a date.
 */
package com.dalnetix.pelmeno.android.weather;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ForecastPeriod implements Serializable {

    private static final long serialVersionUID = -2620073797636996393L;

    private final String mName;
    private final String mDescription;
    private final WeatherType mType;

    public ForecastPeriod(String name, String descr, WeatherType type) {
        mName = name;
        mDescription = descr;
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public WeatherType getWeatherType() {
        return mType;
    }

    public static ForecastPeriod asToday(String descr, WeatherType type) {
        return new ForecastPeriod(MainApp.getUniqueInstance().getString(R.string.weather_today), descr, type);
    }

    public static ForecastPeriod asTonight(String descr, WeatherType type) {
        return new ForecastPeriod(MainApp.getUniqueInstance().getString(R.string.weather_tonight), descr, type);
    }

    public static ForecastPeriod fromDate(Date date, String descr, WeatherType type) {
        // The EE pattern yields the short weekday name in the default locale, such as Mon.
        String name = new SimpleDateFormat("EE").format(date);
        return new ForecastPeriod(name, descr, type);
    }

    /**
     * Same as the other fromDate, but the caller chooses the pattern and locale through the given
     * formatter.
     */
    public static ForecastPeriod fromDate(Date date, String descr, WeatherType type, SimpleDateFormat dateFormat) {
        String name = dateFormat.format(date);
        return new ForecastPeriod(name, descr, type);
    }

}
