/*
 * Weather icon categories; UNKNOWN is the fallback for unmatched icon types.
 */
package com.dalnetix.pelmeno.android.weather;

public enum WeatherType
{
	UNKNOWN,
	SUN,
	CLOUDY,
	PARTLYSUN, //PARTLY SUNNY
	PARTSNOW,
	RAIN,
	SNOW,
	PARTRAIN,
	SHOWERS;
}
