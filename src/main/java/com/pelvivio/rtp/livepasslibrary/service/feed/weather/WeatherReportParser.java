/*
 * Turns a weather feed XML string into a WeatherReport. parseLiveString deserializes the document
 * with Simple XML into the annotated WeatherForecastType tree, then walks each mountain. From the
 * today element, or from tonight when today is absent, it builds the current conditions. It then
 * adds forecast periods for today, tonight and every listed day, in that order. Numbers in the
 * feed are read with parseDouble, which tolerates trailing unit text, and are treated as metric or
 * imperial according to the root units attribute. Any failure while parsing discards the whole
 * report and returns null.
 */
package com.pelvivio.rtp.livepasslibrary.service.feed.weather;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class WeatherReportParser {
    private static final String TAG = "WeatherReportParser";
    private static final SimpleDateFormat sDateOnlyFormat =  new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private static final SimpleDateFormat sDateAndTimeFormat =  new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private final Context m_context;

    public WeatherReportParser(Context ctx) {
        m_context = ctx;
    }

    public WeatherReport parseString(String xmlData) {
        return parseLiveString(xmlData);
    }

    /**
     * A null type string matches no name and gives UNKNOWN.
     */
    public WeatherType convertToWeatherType(WeatherIconDef iconDef) {
        String type = iconDef.getType();
        
        // A simple mapping from String to enumeration, but it's backwards compatible (future unmatched icons are unknown)
        for (WeatherType t : WeatherType.values()) {
            if (t.name().equalsIgnoreCase(type))
                return t;
        }
        
        return WeatherType.UNKNOWN;
    }

    /**
     * Needs the now, highs and lows children. If highs or lows is missing, the
     * NullPointerException reaches parseLiveString, which returns a null report.
     */
    public CurrentWeather convertToCurrentWeather(TodayDef toDay, boolean metric) throws ParseException {
        CurrentWeather todaysForcast = new CurrentWeather();

        todaysForcast.setTemperature(parseDouble(toDay.getNow().getTemperature()), metric); 
        todaysForcast.setHighTemperature(parseDouble(toDay.getHighs().getTemperature()), metric);
        todaysForcast.setLowTemperature(parseDouble(toDay.getLows().getTemperature()), metric);
        todaysForcast.setWindSpeed(parseDouble(toDay.getNow().getWindSpeed()), metric);
        todaysForcast.setWindDirection(toDay.getNow().getWindDirection());
        todaysForcast.setWeatherType(convertToWeatherType(toDay.getWeatherIcon()));

        return todaysForcast;
    }

    /**
     * Tries the date-only pattern first and falls back to the date-and-time pattern; a
     * ParseException from the second attempt propagates to the caller.
     */
    public Date parseDate(String xmlData) throws ParseException{
        Date date;
        try {
            date = sDateOnlyFormat.parse(xmlData); 
        } catch (ParseException e) {
            date = sDateAndTimeFormat.parse(xmlData);
        }
        return date;
    }

    public static double parseDouble(String doubleData) throws ParseException {
        //Trim just the numeric portion of the double from the string

        double result=0;
        Log.d(TAG, "parseDouble:" + doubleData);

        if(doubleData != null && !doubleData.equals("")) {
            // Scans backwards for the last digit and cuts off everything after it, so "12.5mph"
            // becomes "12.5" and "-3F" becomes "-3". Null, empty or digit-free input gives 0. Text
            // in front of the number makes Double.parseDouble throw NumberFormatException.
            for(int i = doubleData.length() - 1; i >= 0; i--) {
                char c = doubleData.charAt(i);
                if(Character.isDigit(c)) {
                    doubleData = doubleData.substring(0, i + 1);
                    result = Double.parseDouble(doubleData);
                    break;
                }
            }
        }

        return result;


    }

    public WeatherReport parseLiveString(String xmlData) {
        // Removes whitespace before the XML declaration, because XML parsers reject anything ahead
        // of "<?".
        String firstLine = "\\s*\\<\\?";
        xmlData = xmlData.replaceFirst(firstLine, "<?"); //Strip Leading Spaces

        Serializer serializer = new Persister();
        WeatherReport result = null;
        try {
            WeatherForecastType source = serializer.read(WeatherForecastType.class, xmlData);

            // Any units value other than "metric" in any letter case is treated as imperial.
            boolean metric = source.getUnits().equalsIgnoreCase("metric");
            result = new WeatherReport();

            for(MountainType srcMountain : source.getMountain()) {
                MountainWeather mountainWeather = new MountainWeather(srcMountain.getName());
                
                // "Today" is from other of "today" and "tonite"
                TodayDef todaysForecast = srcMountain.getToday();
                if(todaysForecast == null)
                	todaysForecast = srcMountain.getTonight();
                if (todaysForecast != null)
                	mountainWeather.setCurrentWeather(convertToCurrentWeather(todaysForecast, metric));

                // Today and tonight are added unmarked, so only the dated days appear in
                // getDayForecasts.
                if(srcMountain.getToday() != null) {
                    TodayDef todayDef = srcMountain.getToday();
                    WeatherType type = convertToWeatherType(todayDef.getWeatherIcon());
                    // getDescription returns the last description entry tagged "en" or carrying no
                    // language tag.
                    ForecastPeriod next = ForecastPeriod.asToday(todayDef.getDescription("en"), type);
                    mountainWeather.addForecast(next, false);
                }

                if(srcMountain.getTonight() != null) {
                    TodayDef tonightDef = srcMountain.getTonight();
                    WeatherType type = convertToWeatherType(tonightDef.getWeatherIcon());
                    ForecastPeriod next = ForecastPeriod.asTonight(tonightDef.getDescription("en"), type);
                    mountainWeather.addForecast(next, false);
                }

                for(DayDef day : srcMountain.getDay()) {
                    WeatherType type = convertToWeatherType(day.getWeatherIcon());
                    Date date = parseDate(day.getDate());
                    ForecastPeriod next = ForecastPeriod.fromDate(date, day.getDescription("en"), type);
                    mountainWeather.addForecast(next, true);
                }
                result.addMountain(mountainWeather);
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to parse weather feed.", e);
            return null;
        }

        return result;
    }
}
