/*
 * Turns one parsed weather reading into display strings stored under fixed keys of this map. It
 * holds a time line plus a temperature-and-wind line in both Celsius/kilometre and Fahrenheit/mile
 * units, so a caller picks the unit system by key without reformatting. The constructor reads the
 * reading's getters and passes each value to private formatters, each of which returns an empty
 * string for a null value. Label and unit text comes from the application's string resources
 * through MainApp, so that instance must exist before a DataMap is built.
 */
package com.dalnetix.pelmeno.android.weather.wb.temps;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DataMap extends HashMap<String, String> implements Serializable
{
    private static final long serialVersionUID = -4260918203960515090L;
    public static final String TAG = "DataMap";

    /**
     * Hour, minutes and AM/PM marker only, so the date part is dropped; formatting follows the
     * default locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("h:mma");
    /**
     * At most one fractional digit and no trailing zero, so 20.0 shows as "20" and 21.34 as
     * "21.3".
     */
    private static final DecimalFormat singleDecimal = new DecimalFormat("0.#");

    public static final String HEADER = "Header";
    /**
     * KEY_LINE2C and KEY_LINE2F hold the same reading in metric and imperial units, while
     * KEY_LINE1 is shared by both.
     */
    public static final String KEY_LINE1 = "line1";
    public static final String KEY_LINE2C = "line2C";
    public static final String KEY_LINE2F = "line2F";

    // Degree sign, code point 176
    private char DEGREE_SYMBOL = (char) 176;

    /**
     * The newline and wind part are added only when an average wind speed exists, so a maximum or
     * direction without an average is never shown. Example: temperature 20 and average 10 give
     * line2C as the temperature label, "20", the degree sign and the C unit string, then a wind
     * line with "10" and the kph string; line2F carries "68" and "6.2" with the F and mph strings.
     */
    public DataMap(DataType data)
    {
        put(KEY_LINE1, getFormattedDate(data.getUpdated()));

        if (data.getWindAvg() == null) {
            put(KEY_LINE2C, MainApp.getUniqueInstance().getString(R.string.temperature_label) + " " + getFormattedTemperatureC(data.getTemp()));
            put(KEY_LINE2F, MainApp.getUniqueInstance().getString(R.string.temperature_label) + " " + getFormattedTemperatureF(data.getTemp()));
        } else {
            put(KEY_LINE2C, MainApp.getUniqueInstance().getString(R.string.temperature_label) + " " + getFormattedTemperatureC(data.getTemp()) + "\n" 
                    + MainApp.getUniqueInstance().getString(R.string.wind_label) + " " + getFormattedWindMetric(data.getWindAvg(), data.getWindMax(), data.getWindDir()));
            put(KEY_LINE2F, MainApp.getUniqueInstance().getString(R.string.temperature_label) + " " + getFormattedTemperatureF(data.getTemp()) + "\n" 
                    + MainApp.getUniqueInstance().getString(R.string.wind_label) + " " + getFormattedWindImperial(data.getWindAvg(), data.getWindMax(), data.getWindDir()));
        }
    }

    /**
     * A null date yields an empty first line rather than an exception.
     */
    private String getFormattedDate(Date date)
    {
        return date == null ? "" : dateFormat.format(date);
    }

    private String getFormattedTemperatureC(Double temp)
    {
        return temp == null ? "" : singleDecimal.format(temp.doubleValue()) + DEGREE_SYMBOL + MainApp.getUniqueInstance().getString(R.string.weather_c);
    }

    private String getFormattedTemperatureF(Double temp)
    {
        // Celsius to Fahrenheit as 32 + 1.8 × C, so 21.5 becomes 70.7.
        return temp == null ? "" : singleDecimal.format(32 + 1.8 * temp.doubleValue()) + DEGREE_SYMBOL + MainApp.getUniqueInstance().getString(R.string.weather_f);
    }

    /**
     * Maps a bearing in degrees to one of sixteen compass points, built by joining the N, E, S and
     * W direction strings; for example, 22.5 gives N+N+E and 200 gives S+S+W. Each sector is 22.5
     * degrees wide and centred on its point, and a value exactly on a boundary such as 11.25 goes
     * to the earlier branch. North is tested first with an "or", so anything at or above 348.75 or
     * at or below 11.25, including negative values, reads as north. A null bearing gives an empty
     * string.
     */
    private String getWindDir(Double dir)
    {
    	String szWind = "";
    	
        if (dir == null) {
            szWind = "";
        } else {
        	double dTestDir = dir.doubleValue();
            if ((dTestDir >= 348.75) || (dTestDir <= 11.25))
            	szWind = MainApp.getUniqueInstance().getString(R.string.wind_N);
            else if ((dTestDir >= 11.25) && (dTestDir <= 33.75))
            	szWind = MainApp.getUniqueInstance().getString(R.string.wind_N) + MainApp.getUniqueInstance().getString(R.string.wind_N) + MainApp.getUniqueInstance().getString(R.string.wind_E);
            else if ((dTestDir >= 33.75) && (dTestDir <= 56.25))
            	szWind = MainApp.getUniqueInstance().getString(R.string.wind_N) + MainApp.getUniqueInstance().getString(R.string.wind_E);
            else if ((dTestDir >= 56.25) && (dTestDir <= 78.75))
            	szWind = MainApp.getUniqueInstance().getString(R.string.wind_E) + MainApp.getUniqueInstance().getString(R.string.wind_N) + MainApp.getUniqueInstance().getString(R.string.wind_E);
            else if ((dTestDir >= 78.75) && (dTestDir <= 101.25))
            	szWind = MainApp.getUniqueInstance().getString(R.string.wind_E);
            else if ((dTestDir >= 101.25) && (dTestDir <= 123.75))
            	szWind = MainApp.getUniqueInstance().getString(R.string.wind_E) + MainApp.getUniqueInstance().getString(R.string.wind_S) + MainApp.getUniqueInstance().getString(R.string.wind_E);
            else if ((dTestDir >= 123.75) && (dTestDir <= 146.25))
            	szWind = MainApp.getUniqueInstance().getString(R.string.wind_S) + MainApp.getUniqueInstance().getString(R.string.wind_E);
            else if ((dTestDir >= 146.25) && (dTestDir <= 168.75))
            	szWind = MainApp.getUniqueInstance().getString(R.string.wind_S) + MainApp.getUniqueInstance().getString(R.string.wind_S) + MainApp.getUniqueInstance().getString(R.string.wind_E);
            else if ((dTestDir >= 168.75) && (dTestDir <= 191.25))
            	szWind = MainApp.getUniqueInstance().getString(R.string.wind_S);
            else if ((dTestDir >= 191.25) && (dTestDir <= 213.75))
            	szWind = MainApp.getUniqueInstance().getString(R.string.wind_S) + MainApp.getUniqueInstance().getString(R.string.wind_S) + MainApp.getUniqueInstance().getString(R.string.wind_W);
            else if ((dTestDir >= 213.75) && (dTestDir <= 236.25))
            	szWind = MainApp.getUniqueInstance().getString(R.string.wind_S) + MainApp.getUniqueInstance().getString(R.string.wind_W);
            else if ((dTestDir >= 236.25) && (dTestDir <= 258.75))
            	szWind = MainApp.getUniqueInstance().getString(R.string.wind_W) + MainApp.getUniqueInstance().getString(R.string.wind_S) + MainApp.getUniqueInstance().getString(R.string.wind_W);
            else if ((dTestDir >= 258.75) && (dTestDir <= 281.25))
            	szWind = MainApp.getUniqueInstance().getString(R.string.wind_W);
            else if ((dTestDir >= 281.25) && (dTestDir <= 303.75))
            	szWind = MainApp.getUniqueInstance().getString(R.string.wind_W) + MainApp.getUniqueInstance().getString(R.string.wind_N) + MainApp.getUniqueInstance().getString(R.string.wind_W);
            else if ((dTestDir >= 303.75) && (dTestDir <= 326.25))
            	szWind = MainApp.getUniqueInstance().getString(R.string.wind_N) + MainApp.getUniqueInstance().getString(R.string.wind_W);
            else if ((dTestDir >= 326.25) && (dTestDir <= 348.75))
            	szWind = MainApp.getUniqueInstance().getString(R.string.wind_N) + MainApp.getUniqueInstance().getString(R.string.wind_N) + MainApp.getUniqueInstance().getString(R.string.wind_W);
        }
        return szWind;
    }

    private double kmTomph(double kmh)
    {
        // Kilometres per hour to miles per hour, so 10 km/h gives about 6.21, shown as "6.2".
        return 0.62137119223733396961743418436332*kmh;
    }

    /**
     * Builds the direction, the average speed and the kph string, then appends a bracketed
     * maximum. Example: direction 90, average 12 and maximum 20 give the E string, "12", kph, then
     * "(" with the max label, "20" and kph, then ")". A null average makes the whole result empty
     * even when a maximum was given.
     */
    private String getFormattedWindMetric(Double avg, Double max, Double dir)
    {
    	double maxVal = 0.0d;
    	String szMax = "";
    	
    	if (max != null)
    		maxVal = max.doubleValue();
    	
    	// maxVal stays 0 for a null max, so this single "> 0" test leaves out both a missing and a
    	// zero maximum.
    	if (maxVal > 0.0d)
    		szMax = " (" + MainApp.getUniqueInstance().getString(R.string.max_label) + " " + singleDecimal.format(max) + MainApp.getUniqueInstance().getString(R.string.kph) + ")";
    		
        return avg == null ? "" : getWindDir(dir) + " " + singleDecimal.format(avg) + MainApp.getUniqueInstance().getString(R.string.kph) + szMax;
    }

    /**
     * Same layout as the metric version, but both speeds pass through kmTomph first, so feed
     * values are treated as km/h; a maximum of 20 shows as 12.4 with the mph string.
     */
    private String getFormattedWindImperial(Double avg, Double max, Double dir)
    {
    	double maxVal = 0.0d;
    	String szMax = "";
    	
    	if (max != null)
    		maxVal = max.doubleValue();
    	
    	if (maxVal > 0.0d)
    		szMax = " (" + MainApp.getUniqueInstance().getString(R.string.max_label) + " " + singleDecimal.format(kmTomph(max)) + MainApp.getUniqueInstance().getString(R.string.mph) + ")";
    	
        return avg == null ? "" : getWindDir(dir) + " " + singleDecimal.format(kmTomph(avg)) + MainApp.getUniqueInstance().getString(R.string.mph) + szMax;
    }
}
