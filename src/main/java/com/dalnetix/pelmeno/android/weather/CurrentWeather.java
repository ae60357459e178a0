/*
 * Holds current conditions for one location, keeping temperatures in Celsius and wind speed in
 * km/h whatever unit they arrive in. Each setter converts its input to metric through the private
 * helpers and each getter converts back by the caller's flag, so a value set in Fahrenheit can be
 * read in Celsius and the reverse. The wind direction is stored as given and translated only when
 * read, through a resource array of name=value entries.
 */
package com.dalnetix.pelmeno.android.weather;

import android.content.res.Resources;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;

import java.io.Serializable;

public class CurrentWeather implements Serializable {

    private static final long serialVersionUID = -5435552784255362098L;

    /**
     * All values default to zero, an empty direction and UNKNOWN until set.
     */
    private double mTemp = 0.0;            //stored in degrees C
    private double mTempHigh = 0.0;        //stored in degrees C
    private double mTempLow = 0.0;            //stored in degrees C
    private double mWindSpeed = 0.0;        //stored in KPH
    private String mWindDirection = "";
    private WeatherType mWeatherType = WeatherType.UNKNOWN;

    /**
     * For example 212 °F gives (212 - 32) * 5 / 9 = 100 °C; toFahrenheit reverses it.
     */
    private static double toCelsius(double f) {
        return (f - 32) * 5.0 / 9.0;
    }

    private static double toFahrenheit(double c) {
        return c * 9.0 / 5.0 + 32.0;
    }

    /**
     * 100 km/h gives about 62.14 mph; toKPH divides by the same factor to undo it.
     */
    private static double toMPH(double k) {
        return k * 0.621371192;
    }

    private static double toKPH(double m) {
        return m / 0.621371192;
    }

    /**
     * Here the flag says whether the input is already Celsius, while in tempFromMetric it says
     * whether the caller wants Celsius.
     */
    private static double tempToMetric(double temp, boolean isTempMetric) {
        return (isTempMetric) ? temp : toCelsius(temp);
    }

    private static double tempFromMetric(double metricTemp, boolean toMetric) {
        return (toMetric) ? metricTemp : toFahrenheit(metricTemp);
    }

    private static double speedFromMetric(double speedMetric, boolean toMetric) {
        return (toMetric) ? speedMetric : toMPH(speedMetric);
    }

    /**
     * isMetric means the speed is already in km/h.
     */
    private static double speedToMetric(double speed, boolean isMetric) {
        return (isMetric) ? speed : toKPH(speed);
    }

    public CurrentWeather() {
    }

    public void setTemperature(double temp, boolean metric) {
        mTemp = tempToMetric(temp, metric);
    }

    public void setHighTemperature(double temp, boolean metric) {
        mTempHigh = tempToMetric(temp, metric);
    }

    public void setLowTemperature(double temp, boolean metric) {
        mTempLow = tempToMetric(temp, metric);
    }

    public void setWindSpeed(double speed, boolean metric) {
        mWindSpeed = speedToMetric(speed, metric);
    }

    public void setWindDirection(String direction) {
        mWindDirection = direction;
    }

    public void setWeatherType(WeatherType type) {
        mWeatherType = type;
    }

    public double getTemperature(boolean metric) {
        return tempFromMetric(mTemp, metric);
    }

    public double getHighTemperature(boolean metric) {
        return tempFromMetric(mTempHigh, metric);
    }

    public double getLowTemperature(boolean metric) {
        return tempFromMetric(mTempLow, metric);
    }

    public double getWindSpeed(boolean metric) {
        return speedFromMetric(mWindSpeed, metric);
    }

    public String getWindDirection() {
        return localizedWindDirection(mWindDirection);
    }

    /**
     * Splits each resource entry at '=' and, on a case-insensitive match of the part before it,
     * returns the part after it; with no match the input comes back unchanged. The direction must
     * be non-null, and a matched entry must contain '=' or reading its second part throws.
     */
    public String localizedWindDirection(String direction) {
        Resources res = MainApp.getUniqueInstance().getResources();
        String[] winds = res.getStringArray(R.array.wind_directions);

        for (String wind : winds) {
            String[] namevalue = wind.split("[=]");

            if (direction.equalsIgnoreCase(namevalue[0])) {
                direction = namevalue[1];
                break;
            }
        }
        return direction;
    }

    public WeatherType getWeatherType() {
        return mWeatherType;
    }
}
