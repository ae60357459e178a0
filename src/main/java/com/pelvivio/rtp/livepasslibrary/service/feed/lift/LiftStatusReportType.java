package com.pelvivio.rtp.livepasslibrary.service.feed.lift;

import com.pelvivio.rtp.livepasslibrary.util.DateParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * Root of a lift report. updated is required, so a report without it fails and the parser returns
 * null.
 */
public class LiftStatusReportType {

    /**
     * Area elements sit directly under the root.
     */
    @ElementList(inline = true)
    protected List<AreaLifts> area;
    @Attribute(required = true)
    protected String updated;
    @Attribute(required = false)
    protected String displayByArea;
    /**
     * Declared so a schema location attribute on the root has a field to map to.
     */
    @Attribute(required = false)
    String noNamespaceSchemaLocation;

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [area=" + area + ", updated=" + updated + ", noNamespaceSchemaLocation=" + noNamespaceSchemaLocation
                + ", displayByArea=" + displayByArea
                + "]\n";
    }

    /**
     * Gets the value of the area property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the area property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAreas().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AreaLifts }
     *
     *
     * @return Always non-null
     */
    public List<AreaLifts> getAreas() {
        // Created on first access so callers never get null.
        if (area == null) {
            area = new ArrayList<>();
        }
        return this.area;
    }

    /**
     * Gets the value of the updated property.
     *
     * @return possible object is
     * {@link Date }
     *
     */
    public Date getUpdated() {
        // The raw string is kept and parsed again on every call.
        return DateParser.parseIsoDate(updated);
    }

    /**
     * Gets the value of the displayByArea property.
     *
     * <p>
     * If the value of a field is <code>null</code>, <code>not present</code> or cannot
     * be parsed, then it defaults to <code>false</code>.
     *
     * @return possible object is
     * {@link boolean }
     *
     */
    public boolean isDisplayByArea() {
        // Null, absent or anything other than "true", ignoring case, gives false.
        return parseBoolean(displayByArea);
    }

    private boolean parseBoolean(String value) {
        return value == null ? false : Boolean.parseBoolean(value.toLowerCase());
    }
}
