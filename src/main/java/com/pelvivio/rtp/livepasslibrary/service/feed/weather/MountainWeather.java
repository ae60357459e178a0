/*
 * Collects one named mountain's current conditions and its forecast periods in insertion order.
 * addForecast always appends to the full list and, when the period is marked, to the day list as
 * well, so a day period is the same object in both lists. The list getters return read-only views,
 * not copies.
 */
package com.pelvivio.rtp.livepasslibrary.service.feed.weather;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MountainWeather {
    private CurrentWeather mCurrentWeather;
    private List<ForecastPeriod> mForceastPeriods;
    private List<ForecastPeriod> mDayForceastPeriods;
    private final String mName;

    public MountainWeather(String name) {
        // Starts with a default CurrentWeather, so the getter has a value before setCurrentWeather
        // is called.
        mCurrentWeather = new CurrentWeather();
        mForceastPeriods = new LinkedList<ForecastPeriod>();
        mDayForceastPeriods = new LinkedList<ForecastPeriod>();
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void addForecast(ForecastPeriod period, boolean markAsDayForecast) {
        if(markAsDayForecast)
            mDayForceastPeriods.add(period);

        mForceastPeriods.add(period);
    }

    public List<ForecastPeriod> getForecasts() {
        return Collections.unmodifiableList(mForceastPeriods);
    }

    public List<ForecastPeriod> getDayForecasts() {
        return Collections.unmodifiableList(mDayForceastPeriods);
    }

    public void setCurrentWeather(CurrentWeather todaysForecast) {
        mCurrentWeather=todaysForecast;
    }

    public CurrentWeather getCurrentWeather() {
        return mCurrentWeather;
    }
}
