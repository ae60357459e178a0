/*
 * Holds one forecast period: a name, free text, an icon code and optional per-section summaries
 * that the parser fills in. isADay decides from the name whether the period counts as a day.
 * getForecast joins whichever section summaries are set.
 */
package com.dalnetix.pelmeno.android.weather.wb.weather;

import android.content.Context;

import com.pelvivio.rtp.livepasslibrary.R;

import java.io.Serializable;

/**
 * A single forecast period of a weather report.
 */
public class TimePeriod implements Serializable {
	/**
	 * Marks a period with no icon; WeatherReport counts only periods whose iconCode is greater
	 * than this.
	 */
	public static final int NO_ICON_FOR_TIMEPERIOD = -1;
	private static final long serialVersionUID = 6428439648105429249L;
	public String name;
    public String forecast;
    
    public int iconCode = NO_ICON_FOR_TIMEPERIOD;
    public String cloudPrecip;
    public String accumulations;
    public String temperatures;
    public String fzlvl;
    public String wind;
    
    public TimePeriod(String name, String forecast) {
        this.name = name;
        this.forecast = forecast;
    }
    
    /**
     * Takes the first three characters in lower case, e.g. "Monday" gives "mon"; the name needs at
     * least three characters or substring throws.
     */
    public String getAbbreviation() {
        return name.substring(0,3).toLowerCase();
    }
    
    public boolean isADay(Context context, boolean firstEntry) {
        String[] days = context.getResources().getStringArray(R.array.days_of_week) ;
         
        for (String day : days) {
        	// Matches when the whole name equals a day name, ignoring case. For the first entry it
        	// also matches when the lower-cased name contains the array entry as written, e.g.
        	// "monday night" containing "monday".
        	if (day.equalsIgnoreCase(name.toLowerCase()) || 
        			(firstEntry && (name.toLowerCase().contains(day)))) {
            	return true;
            }
        }
        
        // Falls back to "today" or "tonight", ignoring case.
        return (name.equalsIgnoreCase("today") || name.equalsIgnoreCase("tonight"));
    }
    
    
    public String getForecast() {
    	
    	// Each set section gets a trailing space, in a fixed order. With every section null the
    	// result is "".
    	String cloudPrecipReturn = (cloudPrecip == null) ? "" : cloudPrecip + " ";
    	String fzlvlReturn = (fzlvl == null) ? "" : fzlvl + " ";
    	String temperaturesReturn = (temperatures == null) ? "" : temperatures + " ";
    	String accumulationsReturn = (accumulations == null) ? "" : accumulations + " ";
    	String windReturn = (wind == null) ? "" : wind + " ";
    	return cloudPrecipReturn + fzlvlReturn + temperaturesReturn + accumulationsReturn + windReturn;
    }

}
