/*
 * Reads one scan record, with its date, time of day and location description, from XML attributes
 * for ksoap2 as a Marshal. readInstance parses AccessDate as year-month-day and AccessTime as a
 * 12-hour clock time. On a ParseException either value falls back to the current moment. It then
 * reads AccessLocationDescription, skips to the end tag and returns a new entry that holds all
 * three. The entry can only be read, since writeInstance throws.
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

public class ScanHistoryEntry implements Marshal {
    /** Instance used to register this type with the ksoap2 library. */
    public static final ScanHistoryEntry SCAN_HISTORY_ENTRY_MARSHAL = new ScanHistoryEntry();

    private static SimpleDateFormat sDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * The pattern h:mm a parses text such as 9:05 PM into a Date on the epoch day at 21:05 in the
     * default time zone, so only its time fields carry meaning.
     */
    private static SimpleDateFormat sTimeFormatter = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

    private Date mAccessDate;
    private Date mAccessTime; /* we use the Date to store the time of the entry */
    private String mAccessLocationDescr;

    private ScanHistoryEntry(Date accessDate, Date accessTime, String accessLocation) {
        mAccessDate = accessDate;
        mAccessTime = accessTime;
        mAccessLocationDescr = accessLocation;
    }

    public ScanHistoryEntry() {}

    public Date getAccessDate() {
        return mAccessDate;
    }

    public Date getAccessTime() {
        return mAccessTime;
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
            mAccessDate = new Date();
        }

        // Parsed separately from AccessDate, so the date and the time of day live in two Date
        // objects and neither alone gives the full moment.
        String accessTime = parser.getAttributeValue("", "AccessTime");
        try {
            mAccessTime = sTimeFormatter.parse(accessTime);
        } catch (ParseException e) {
            // A time that does not match h:mm a falls back to the current moment, which carries
            // today's date as well as the time.
            mAccessTime = new Date();
        }
        
        mAccessLocationDescr = parser.getAttributeValue(
                "", "AccessLocationDescription");
        
        // Skip the remainder of this tag.
        parser.nextText();
        // Returns a fresh entry built from the fields just written on this instance, so each Scan
        // element gets its own object.
        return new ScanHistoryEntry(mAccessDate, mAccessTime, mAccessLocationDescr);
    }

    @Override
    public void register(SoapSerializationEnvelope envelope) {}

    @Override
    public void writeInstance(XmlSerializer writer, Object instance)
            throws IOException {
        throw new UnsupportedOperationException();
    }
}
