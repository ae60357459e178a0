/*
 * Mutable holder for the text pieces of one forecast period, with getForecast joining the detail
 * fields into one line.
 */
package com.dalnetix.pelmeno.android.weather;

public class TimePeriod {
    public static final int NO_ICON_FOR_TIMEPERIOD = -1;

    public String name;
    public String forecast;
    /**
     * -1 marks that no icon has been assigned.
     */
    public int iconCode = NO_ICON_FOR_TIMEPERIOD;
    public String cloudPrecip;
    public String fzlvl;
    public String temperatures;
    public String accumulations;
    public String wind;

    /**
     * Needs a name of at least three characters, or substring throws; Tonight gives ton.
     */
    public String getAbbreviation() {
        return name.substring(0, 3).toLowerCase();
    }

    public TimePeriod(String name, String forecast) {
        this.name = name;
        this.forecast = forecast;
    }

    /**
     * Appends each non-null detail field plus a space in fixed order, leaving out the forecast
     * field: cloudPrecip Cloudy and wind W 10 with the rest null give "Cloudy W 10 ", and all null
     * give an empty string.
     */
    public String getForecast() {
        String cloudPrecipReturn = "";
        String fzlvlReturn = "";
        String temperaturesReturn = "";
        String accumulationsReturn = "";
        String windReturn = "";

        if (cloudPrecip != null) {
            cloudPrecipReturn = cloudPrecip + " ";
        }

        if (fzlvl != null) {
            fzlvlReturn = fzlvl + " ";
        }

        if (temperatures != null) {
            temperaturesReturn = temperatures + " ";
        }

        if (accumulations != null) {
            accumulationsReturn = accumulations + " ";
        }

        if (wind != null) {
            windReturn = wind + " ";
        }

        return (cloudPrecipReturn + fzlvlReturn + temperaturesReturn + accumulationsReturn + windReturn);
    }
}
