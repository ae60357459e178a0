/*
 * Weather categories that feed icon type names map onto by name.
 */
package com.pelvivio.rtp.livepasslibrary.service.feed.weather;

    public enum WeatherType {
        UNKNOWN,
        SUN,
        CLOUDY,
        PARTLYSUN,
        PARTSNOW,
        RAIN,
        SNOW
    }
