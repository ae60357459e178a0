/*
 * Reads one daily scan record from XML attributes for ksoap2, acting as a Marshal that yields an
 * access date and a location description. readInstance takes the AccessDate and
 * AccessLocationDescription attributes from the current start tag and parses the date as
 * year-month-day. It then skips to the end tag and returns a new entry. The public
 * SCAN_DAILY_HISTORY_ENTRY_MARSHAL instance exists for registration, and writeInstance throws, so
 * entries can only be read.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ScanDailyHistoryEntry implements Marshal {
    /** Instance used to register this type with the ksoap2 library. */
    public static final ScanDailyHistoryEntry SCAN_DAILY_HISTORY_ENTRY_MARSHAL = new ScanDailyHistoryEntry();

    /**
     * Uses the pattern yyyy-MM-dd with an English locale; a parsed Date has its time at midnight
     * in the default time zone.
     */
    private static SimpleDateFormat sDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    
    private Date mAccessDate;
    private String mAccessLocationDescr;

    private ScanDailyHistoryEntry(Date accessDate, String accessLocation) {
        mAccessDate = accessDate;
        mAccessLocationDescr = accessLocation;
    }

    public ScanDailyHistoryEntry() {}

    public Date getAccessDate() {
        return mAccessDate;
    }

    public String getLocation() {
        return mAccessLocationDescr;
    }

    // -----------------------------------------------------------------------
    // Marshal
    // -----------------------------------------------------------------------
    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name,
            PropertyInfo expected) throws IOException, XmlPullParserException {
        String accessDate = parser.getAttributeValue("", "AccessDate");
        try {
            mAccessDate = sDateFormatter.parse(accessDate);
        } catch (ParseException e) {
            // Only a ParseException reaches this fallback: an AccessDate that does not match the
            // pattern becomes the current date and time instead of failing the read.
            mAccessDate = new Date();
        }
        
        mAccessLocationDescr = parser.getAttributeValue(
                "", "AccessLocationDescription");
        
        // Skip the remainder of this tag.
        parser.nextText();
        // The values were first parsed into this instance's own fields and are now copied into a
        // fresh entry, so each Scan element gets its own object.
        return new ScanDailyHistoryEntry(mAccessDate, mAccessLocationDescr);
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {}

    @Override
    public void writeInstance(XmlSerializer writer, Object instance)
            throws IOException {
        throw new UnsupportedOperationException();
    }
}
