/*
 * Keeps the parsed periods in feed order and looks up the nth period that is both a day and has an
 * icon.
 */
package com.dalnetix.pelmeno.android.weather.wb.weather;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class WeatherReport implements Serializable{
	private static final long serialVersionUID = -8558134485505257814L;
	public ArrayList<TimePeriod> timePeriods = new ArrayList<TimePeriod>();
    
    /**
     * day is a zero-based index that counts only periods passing isADay with an icon; all others
     * are skipped without counting. firstEntry is true only until the first period is counted.
     * Asking past the last counted period returns "".
     */
    public String getDayAbbrev(Context context, int day) {
        int days = 0;
        
        for (TimePeriod timePeriod : timePeriods) {
            if (timePeriod.isADay(context, days == 0) && timePeriod.iconCode > TimePeriod.NO_ICON_FOR_TIMEPERIOD) { 
                if (days == day) {                
                    return timePeriod.getAbbreviation();
                }
                ++days;
            }
        }
        
        return "";
    }

    public int getSkyIconId(Context context, int day) {
        int days = 0;
        for (TimePeriod timePeriod : timePeriods) {
            if (timePeriod.isADay(context, days == 0) && timePeriod.iconCode > TimePeriod.NO_ICON_FOR_TIMEPERIOD) {
                if (days == day) {
                    return timePeriod.iconCode;
                }
                ++days;
            }
        }
        
        Log.d("RTP", "didn't find icon");
        // A miss returns 0, not NO_ICON_FOR_TIMEPERIOD.
        return 0;
    }
    
}
