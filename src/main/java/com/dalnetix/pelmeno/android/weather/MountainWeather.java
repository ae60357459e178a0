/*
 * Groups one mountain's current weather with its forecast periods, under a fixed name.
 */
package com.dalnetix.pelmeno.android.weather;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MountainWeather implements Serializable {

    private static final long serialVersionUID = 6497120178438035822L;

    /**
     * Starts as an empty CurrentWeather, so getCurrentWeather returns non-null unless null is set.
     */
    private CurrentWeather mCurrentWeather = new CurrentWeather();
    private List<ForecastPeriod> mForceastPeriods = new LinkedList<ForecastPeriod>();
    private List<ForecastPeriod> mDayForceastPeriods = new LinkedList<ForecastPeriod>();
    private final String mName;

    public String getName() {
        return mName;
    }

    public MountainWeather(String name) {
        mName = name;
    }

    /**
     * Every forecast goes into the full list and day forecasts also into the day list, so both
     * keep insertion order and the day list is a subset of the full one.
     */
    public void addForecast(ForecastPeriod forecast, boolean isDayForecast) {
        if (isDayForecast) {
            mDayForceastPeriods.add(forecast);
        }
        mForceastPeriods.add(forecast);
    }

    /**
     * A read-only view: later addForecast calls show up in it, but callers cannot add.
     */
    public List<ForecastPeriod> getForecasts() {
        return Collections.unmodifiableList(mForceastPeriods);
    }
    
    public List<ForecastPeriod> getDayForecasts() {
        return Collections.unmodifiableList(mDayForceastPeriods);
    }

    public void setCurrentWeather(CurrentWeather weather) {
        mCurrentWeather = weather;
    }

    public CurrentWeather getCurrentWeather() {
        return mCurrentWeather;
    }

}
