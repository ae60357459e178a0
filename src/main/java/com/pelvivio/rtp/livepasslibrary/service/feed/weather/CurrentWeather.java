/*
 * Holds one mountain's current conditions in a single unit system: temperatures in Celsius and
 * wind speed in km/h. Each setter takes a flag saying whether its input is already metric and
 * converts imperial input before storing. Each getter takes the same flag and converts on the way
 * out, so callers can store in one unit system and read in the other. Numbers that were never set
 * read as 0, and the weather type reads as UNKNOWN.
 */
package com.pelvivio.rtp.livepasslibrary.service.feed.weather;

import android.content.res.Resources;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CurrentWeather {
    private double mTemp = 0; 
    private double mTempHigh = 0;
    private double mTempLow = 0;
    private double mWindSpeed = 0;
    private String mWindDirection = "";
    private WeatherType mWeatherType = WeatherType.UNKNOWN;



    private static double toCelsius(double degreesFahrenheit) {
        return ((degreesFahrenheit - 32d) * 5d)/9d;
    }

    private static double toFahrenheit(double degreesCelcius) {
        return ((9d * degreesCelcius)/5) + 32d;
    }

    /**
     * 0.621371192 is miles per kilometre, and toKPH divides by it, so 10 mph is stored as about
     * 16.09 km/h.
     */
    private static double toMPH(double kmh) {
        return kmh*0.621371192d;
    }

    private static double toKPH(double mph) {
        return mph/0.621371192d;
    }

    private static double tempToMetric(double temp, boolean temperatureMetric) {
        return temperatureMetric ? temp : toCelsius(temp);
    }

    private static double tempFromMetric(double tempInMetric, boolean temperatureMetric) {
        return temperatureMetric ? tempInMetric : toFahrenheit(tempInMetric);
    }

    private static double speedFromMetric(double speedInMetric, boolean speedMetric) {
        return speedMetric ? speedInMetric : toMPH(speedInMetric);
    }

    private static double speedToMetric(double speed, boolean speedMetric) {
        return speedMetric ? speed : toKPH(speed);
    }

    /**
     * With metric false the input is Fahrenheit, so 50 is stored as (50 - 32) * 5 / 9 = 10.
     */
    public void setTemperature(double temperature, boolean metric) {
        mTemp = tempToMetric(temperature, metric);
    }

    public void setHighTemperature(double temperature, boolean metric) {
        mTempHigh = tempToMetric(temperature, metric);
    }

    public void setLowTemperature(double temperature, boolean metric) {
        mTempLow = tempToMetric(temperature, metric);
    }

    public void setWindSpeed(double speed, boolean metric) {
        mWindSpeed = speedToMetric(speed, metric);
    }

    public void setWindDirection(String windDirection) {
        mWindDirection = windDirection;
    }

    public void setWeatherType(WeatherType type) {
        mWeatherType = type;
    }

    public double getTemperature(boolean metric) {
        double t = tempFromMetric(mTemp, metric);
        // Rounds to at most one decimal by formatting with "#.#" and parsing the text back, so
        // 21.67 becomes 21.7. US symbols guarantee a dot separator that Double.valueOf accepts. A
        // stored 10 read with metric false gives 9 * 10 / 5 + 32 = 50.
        DecimalFormat oneDoubleForm = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(oneDoubleForm.format(t));
    }

    public double getHighTemperature(boolean metric) {
        double t = tempFromMetric(mTempHigh, metric);
        DecimalFormat oneDoubleForm = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(oneDoubleForm.format(t));
    }

    public double getLowTemperature(boolean metric) {
        double t = tempFromMetric(mTempLow, metric);
        DecimalFormat oneDoubleForm = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(oneDoubleForm.format(t));
    }

    /**
     * Unlike the temperature getters, this returns the converted value without rounding.
     */
    public double getWindSpeed(boolean metric) {
        return speedFromMetric(mWindSpeed, metric);
    }

    public String getWindDirection() {
        return(localizedWindDirection(mWindDirection));
    }

    /**
     * Each entry of the wind_directions string array is split on '=' into a name and a localized
     * value. The first entry whose name matches the argument, ignoring case, supplies the result;
     * otherwise the argument is returned unchanged. The array is read through MainApp's
     * application context.
     */
    public String localizedWindDirection(String WindDirection) {
        Resources res = MainApp.getContext().getResources();
        String[] winds = res.getStringArray(R.array.wind_directions);

        for (String s : winds) {
            String[] namevalue = s.split("[=]");
            if (WindDirection.equalsIgnoreCase(namevalue[0])) {
                WindDirection = namevalue[1];
                break;
            }
        }
        return(WindDirection);
    }

    public WeatherType getWeatherType() {
        return mWeatherType;
    }
}
