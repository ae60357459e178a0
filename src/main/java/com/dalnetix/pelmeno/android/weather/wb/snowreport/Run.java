/*
 * Serializable run record with public name, ability, status, zone and mountain fields. Status
 * checks compare against the three constants ignoring case. A groomed run counts as open, so
 * "groomed" makes both isOpen and isGroomed true. Any other status, including null, is neither
 * open, closed nor groomed.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import android.util.Log;

import java.io.Serializable;

public class Run implements Serializable {
    
    private static final String TAG = "Run";
    
    private static final long serialVersionUID = -719217091975881875L;
    
    public static final String OPEN_STATUS            =   "Open";
    public static final String CLOSED_STATUS          =   "Closed";
    public static final String GROOMED_STATUS         =   "Groomed";

    public String name;
    public String ability;
    public String status;
    public String zone;
    public String mountain;
    
    public Run(String name, String ability, String status, String zone, String mountain) {
        this.name = name;
        this.ability = ability;
        this.status = status;
        this.zone = zone;
        this.mountain = mountain;
    }
    
    public boolean isOpen() {
        Log.d(TAG, "status=" + status);
        return (OPEN_STATUS.equalsIgnoreCase(status) || GROOMED_STATUS.equalsIgnoreCase(status));
    }

    public boolean isClosed() {
        return CLOSED_STATUS.equalsIgnoreCase(status);
    }

    public boolean isGroomed() {
        return GROOMED_STATUS.equalsIgnoreCase(status);
    }
}
