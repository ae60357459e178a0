/*
 * Serializable pair naming a resort and its featured run, both public fields set in the
 * constructor.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import java.io.Serializable;

public class RunOfTheDay implements Serializable {
    
    private static final long serialVersionUID = 4763249063682355837L;

    public String resort;

    public String run;

    public RunOfTheDay(String resort, String run) {
        this.resort = resort;
        this.run = run;
    }

}
