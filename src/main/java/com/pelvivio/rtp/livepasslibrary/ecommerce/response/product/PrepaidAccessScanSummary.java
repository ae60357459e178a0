/*
 * Holds scan usage totals and first and last use dates as raw text from XML, and converts them
 * when they are read. Counts go through Integer.parseInt, and dates go through one shared
 * yyyy-MM-dd SimpleDateFormat. The date getters return null when the element was absent or its
 * text does not parse, and they log the parse error.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Element;

/**
 * PrepaidAccessScanSummary
 *
 */
public class PrepaidAccessScanSummary {
    private final static String TAG = "PrepaidAccessScanSummary";

    /**
     * Stored as text and parsed on each getTotalUses call, so non-numeric text throws
     * NumberFormatException there rather than during deserialization.
     */
    @Element(name = "TotalUses")
    private String totalUses;

    @Element(name = "TotalDays")
    private String totalDays;

    @Element(name = "FirstUseDate", required = false)
    private String firstUseDate;

    @Element(name = "LastUseDate", required = false)
    private String lastUseDate;

    /**
     * Not annotated, so Simple XML leaves it alone; both date getters share this one instance.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    public PrepaidAccessScanSummary() {
    }

    /**
     * Gets totalUses.
     * 
     * @return the totalUses
     */
    public int getTotalUses() {
        return Integer.parseInt(totalUses);
    }

    /**
     * Gets totalDays.
     * 
     * @return the totalDays
     */
    public int getTotalDays() {
        return Integer.parseInt(totalDays);
    }

    /**
     * Gets firstUseDate.
     * 
     * @return the firstUseDate
     */
    public Date getFirstUseDate() {
        Date date = null;
        if (firstUseDate != null) {
            try {
                date = df.parse(firstUseDate);
            } catch (ParseException p) {
                Log.e(TAG, "ParseException", p);
            }
        }

        return date;
    }

    /**
     * Gets lastUseDate.
     * 
     * @return the lastUseDate
     */
    public Date getLastUseDate() {
        Date date = null;
        if (lastUseDate != null) {
            try {
                date = df.parse(lastUseDate);
            } catch (ParseException p) {
                Log.e(TAG, "ParseException", p);
            }
        }

        return date;
    }

}
