/*
 * Immutable record of one forecast period: a display name, a description and a weather type. The
 * static factories choose the name, taking it from string resources for today and tonight or
 * formatting it from a date for later days.
 */
package com.pelvivio.rtp.livepasslibrary.service.feed.weather;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ForecastPeriod {
    private final String mName;
    private final String mDescription;
    private final WeatherType mType;

    public ForecastPeriod(String name, String description, WeatherType type) {
        mName = name;
        mDescription = description;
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

    /**
     * Resolving the resource needs MainApp's context to be available.
     */
    public static ForecastPeriod asToday(String description, WeatherType type) {
        return new ForecastPeriod(MainApp.getContext().getString(R.string.weather_today), description, type);
    }

    public static ForecastPeriod asTonight(String description, WeatherType type) {
        return new ForecastPeriod(MainApp.getContext().getString(R.string.weather_tonight), description, type);
    }

    /**
     * The name is the full weekday name (pattern EEEE), formatted in the device's default locale
     * and time zone.
     */
    public static ForecastPeriod fromDate(Date date, String description, WeatherType type) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        String name = sdf.format(date);
        return new ForecastPeriod(name, description, type);
    }
};
