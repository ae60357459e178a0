/*
 * Turns forecast XML text into a WeatherReport. parseLiveString strips whitespace before the
 * prolog and reads the text into WeatherForecastType with the Simple XML Persister. It then builds
 * one MountainWeather per mountain: current conditions from today (or tonight), then today and
 * tonight forecast periods, then a dated period per day entry. Icon types map to WeatherType by
 * name, and numbers pass through parseDouble; any failure is logged and yields null.
 */
package com.dalnetix.pelmeno.android.weather;

import android.content.Context;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.dalnetix.pelmeno.feeds.weatherForecast.DayDef;
import com.dalnetix.pelmeno.feeds.weatherForecast.MountainType;
import com.dalnetix.pelmeno.feeds.weatherForecast.TodayDef;
import com.dalnetix.pelmeno.feeds.weatherForecast.WeatherForecastType;
import com.dalnetix.pelmeno.feeds.weatherForecast.WeatherIconDef;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class WeatherReportParser
{
	private static final String TAG = "WeatherReportParser";
	/**
	 * parseDate tries these in this order; Locale.ENGLISH keeps parsing independent of the device
	 * locale.
	 */
	private static final SimpleDateFormat sDateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	private static final SimpleDateFormat sDateAndTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	
	private final Context m_context;
	
	public WeatherReportParser(Context context)
	{
		m_context = context;
	}
	
	public WeatherReport parseString(String data)
	{
		return parseLiveString(data);
	}
	
	/**
	 * Matches enum names ignoring case, so "sun" gives SUN; an unmatched or null type gives
	 * UNKNOWN.
	 */
	public WeatherType convertToWeatherType(WeatherIconDef iconDef)
	{
		String iconType = iconDef.getType();
		for (WeatherType type : WeatherType.values())
		{
			if (type.name().equalsIgnoreCase(iconType))
			{
				return type;
			}
		}
		return WeatherType.UNKNOWN;
	}
	
	/**
	 * Missing or digit-free readings arrive as -1 from parseDouble.
	 */
	public CurrentWeather convertToCurrentWeather(TodayDef today, boolean isMetric) throws ParseException
	{
		CurrentWeather currentWeather = new CurrentWeather();
		currentWeather.setTemperature(parseDouble(today.getNow().getTemperature()), isMetric);
		currentWeather.setHighTemperature(parseDouble(today.getHighs().getTemperature()), isMetric);
		currentWeather.setLowTemperature(parseDouble(today.getLows().getTemperature()), isMetric);
		currentWeather.setWindSpeed(parseDouble(today.getNow().getWindSpeed()), isMetric);
		currentWeather.setWindDirection(today.getNow().getWindDirection());
		currentWeather.setWeatherType(convertToWeatherType(today.getWeatherIcon()));
		return currentWeather;
	}
	
	
	/**
	 * parse(String) need not consume the whole text, so a value with a trailing time still matches
	 * the date-only pattern and its time is dropped. The second pattern runs only when the first
	 * throws.
	 */
	public Date parseDate(String dateString) throws ParseException
	{
		Date date;
		try
		{
			date = sDateOnlyFormat.parse(dateString);
		}
		catch (ParseException pe)
		{
			date = sDateAndTimeFormat.parse(dateString);
		}
		return date;
	}
	
	
	/**
	 * Cuts the text after its last digit and parses the rest, so "19kt" gives 19.0. Null or
	 * digit-free text returns -1, and non-numeric leading text makes Double.parseDouble throw
	 * NumberFormatException.
	 */
	public static double parseDouble(String value) throws ParseException
	{
		Log.d(TAG,"parseDouble:"+value);
		if (value == null) return -1;
		//strip trailing non-digit characters and parse the rest..so 19kt would be 19
		for (int x = value.length() - 1 ; x >= 0 ; x--)
		{
			char a = value.charAt(x);
			if (Character.isDigit(a)) 
			{
				value = value.substring(0,x+1);
				return Double.parseDouble(value);
			}
		}
		
		return -1;
	}
	
	
	public WeatherReport parseLiveString(String stringData)
	{
		String cleanData = stringData.replaceFirst("\\s*\\<\\?", "<?"); //get rid of some unpredictable bits before prolog '<?'
		Serializer serializer = new Persister();
		try
		{
			WeatherForecastType weatherForecastType = serializer.read(WeatherForecastType.class, cleanData);
			// A null units value throws here and ends in the null return below.
			boolean isMetric = weatherForecastType.getUnits().equalsIgnoreCase("metric");

			WeatherReport weatherReport = new WeatherReport();
			SimpleDateFormat dateOfWeekFormat = new SimpleDateFormat("EE");
			for (MountainType mountain : weatherForecastType.getMountain())
			{
				MountainWeather mountainWeather = new MountainWeather(mountain.getName());
				
				//populate the current weather conditions
				TodayDef today = mountain.getToday();
				// With neither today nor tonight, the mountain gets no current weather.
				if (today == null) 
				{
					today = mountain.getTonight();
				}
				if (today != null) {
					mountainWeather.setCurrentWeather(convertToCurrentWeather(today, isMetric));
				}

				// Assuming the forecast list is in order we need to first
				// add the today / tonight forecasts so the list is ordered.
				if (mountain.getToday() != null) {
					TodayDef todayToo = mountain.getToday();
					WeatherType weatherType = convertToWeatherType(todayToo.getWeatherIcon());

					// The description is taken in the app's current language from the MainApp
					// singleton.
					ForecastPeriod todayForecast = ForecastPeriod.asToday(todayToo.getDescription(MainApp.getUniqueInstance().getCurrentLanguage()), weatherType);
					mountainWeather.addForecast(todayForecast, false);
				}
				if (mountain.getTonight() != null) {
					TodayDef tonight = mountain.getTonight();
					WeatherType weatherType = convertToWeatherType(tonight.getWeatherIcon());

					ForecastPeriod tonightForecast = ForecastPeriod.asTonight(tonight.getDescription(MainApp.getUniqueInstance().getCurrentLanguage()), weatherType);
					mountainWeather.addForecast(tonightForecast, false);
				}
				
				//populate the forecasted weather conditions
				for (DayDef day : mountain.getDay())
				{
					WeatherType weatherType = convertToWeatherType(day.getWeatherIcon());
					// A day date matching neither pattern throws and discards the whole report,
					// not just this mountain.
					Date date = parseDate(day.getDate());
					ForecastPeriod forecastPeriod = ForecastPeriod.fromDate(date, day.getDescription(MainApp.getUniqueInstance().getCurrentLanguage()), weatherType, dateOfWeekFormat);
					mountainWeather.addForecast(forecastPeriod, true);
				}
				
				weatherReport.addMountain(mountainWeather);
			}
			
			return weatherReport;
		}
		catch (Exception e)
		{
			Log.w(TAG, "Failed to parse weather feed.", e);
		}
		return null;
	}
}
