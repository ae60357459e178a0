/*
 * Converts raw metric measurements, meters and meters per second, into display units picked by an
 * isMetric flag, and picks a format string the same way. Callers keep values in meters or meters
 * per second and convert only for display, while the two inverse helpers undo just the metric
 * scaling.
 */
package com.dalnetix.pelmeno.android.verttracker.util;

public class ConversionFactors {

    static final double METERS_TO_KILOMETERS = 0.001;
    static final double KILOMETERS_TO_MILES = 0.621371192;
    static final double METERS_TO_FEET = 3.2808399;
    static final double METERSPERSECOND_TO_KILOMETERSPERHOUR = 3.6;

    public static String metricTextUnitsFormat(boolean isMetric,
                                               String metricFormat, String notMetricFormat) {
        return (isMetric) ? metricFormat : notMetricFormat;
    }

    public static double m_or_feet(boolean isMetric, double rawMetricValue) {
        double rv;

        if (!isMetric) {
            rv = rawMetricValue * METERS_TO_FEET;
        } else {
            rv = rawMetricValue;
        }

        return rv;
    }

    /**
     * Always scales meters to kilometers first, then to miles only when not metric: 1609 m gives
     * 1.609 km, or about 1.0 mi.
     */
    public static double km_or_miles(boolean isMetric, double rawMetricValue) {
        double rv;
        double tempKm = rawMetricValue * METERS_TO_KILOMETERS;

        if (isMetric) {
            rv = tempKm;
        } else {
            rv = tempKm * KILOMETERS_TO_MILES;
        }

        return rv;
    }

    public static double kph_or_mph(boolean isMetric, double rawMetricValue) {
        double rv;
        double tempKmPh = rawMetricValue * METERSPERSECOND_TO_KILOMETERSPERHOUR;

        if (isMetric) {
            rv = tempKmPh;
        } else {
            rv = tempKmPh * KILOMETERS_TO_MILES;
        }

        return rv;
    }

    /**
     * Divides by 3.6, so it inverts only the metric branch of kph_or_mph; an mph value passed here
     * is not converted back.
     */
    public static double originalValueFomKph(double value) {
        return value / METERSPERSECOND_TO_KILOMETERSPERHOUR;
    }

    public static double originalValueFromKm(double value) {
        return value / METERS_TO_KILOMETERS;
    }

}
