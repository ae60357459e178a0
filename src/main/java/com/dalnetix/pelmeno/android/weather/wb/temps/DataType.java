/*
 * Maps the attributes of one XML Data element through the Simple framework, keeping every
 * attribute as its raw string. The getters convert on every call: the update time into a Date, and
 * the temperature and wind values into Doubles. They return null when an optional attribute is
 * missing or the text does not parse, after printing the stack trace. The remaining attributes
 * have no getters here and appear only in toString.
 */
package com.dalnetix.pelmeno.android.weather.wb.temps;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@SuppressWarnings("deprecation")
@Root(name = "Data")
public class DataType implements Serializable
{
    private static final long serialVersionUID = -6789726742506958805L;

    /**
     * Month name, day, four-digit year and 12-hour time with AM/PM, parsed with English month
     * names so the result does not depend on the device locale.
     */
    private static final SimpleDateFormat updatedFormat = new SimpleDateFormat("MMM d yyyy h:mma", Locale.ENGLISH);

    // Attributes of a Data element
    @Attribute(required = true)
    protected String updated;
    @Attribute(required = false)
    protected String friendlyupdated;
    @Attribute(required = true)
    protected String temp;
    @Attribute(required = false)
    protected String windavg;
    @Attribute(required = false)
    protected String windmax;
    @Attribute(required = false)
    protected String winddirection;
    @Attribute(required = false)
    protected String rh;
    @Attribute(required = false)
    protected String bp;
    @Attribute(required = false)
    protected String snowbase;
    @Attribute(required = false)
    protected String snownew;
    @Attribute(required = false)
    protected String precip;

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " [updated=" + updated + ", friendlyupdated=" + friendlyupdated + ", temp=" + temp + ", windavg=" + windavg + ", windmax=" + windmax
                + ", winddirection=" + winddirection + ", rh=" + rh + ", bp=" + bp + ", snowbase=" + snowbase + ", snownew=" + snownew + ", precip=" + precip + "]\n";
    }

    /**
     * Parsed from the string on each call, and unparseable text gives null. DataMap shows a null
     * as an empty time, and FeedMap passes it unchanged to its time-range check.
     */
    public Date getUpdated()
    {
        Date result = null;
        try {
            result = updatedFormat.parse(updated);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * temp is a required attribute, so it is parsed without the null check the wind getters use.
     * Text that is not a number yields null, which makes FeedMap skip the entry.
     */
    public Double getTemp()
    {
        Double result = null;
        try {
            result = new Double(temp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    public Double getWindAvg()
    {
        Double result = null;
        try {
            // Optional attribute; absent means no value
            if (windavg != null)
                result = new Double(windavg);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    public Double getWindMax()
    {
        Double result = null;
        try {
            if (windmax != null)
                result = new Double(windmax);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Bearing in degrees as sent by the feed, which DataMap turns into a compass point.
     */
    public Double getWindDir()
    {
        Double result = null;
        try {
            if (winddirection != null)
                result = new Double(winddirection);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

}
