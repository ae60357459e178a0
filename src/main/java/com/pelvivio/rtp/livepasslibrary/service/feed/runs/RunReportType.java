package com.pelvivio.rtp.livepasslibrary.service.feed.runs;

import com.pelvivio.rtp.livepasslibrary.util.DateParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict=false ignores XML elements and attributes with no matching field. Here updated is
 * optional, unlike in the lift report.
 */
@Root(strict = false)
public class RunReportType {

    /**
     * Area elements sit directly under the root.
     */
    @ElementList(inline = true)
    protected List<AreaRuns> area;
    @Attribute(required = false)
    protected String updated;
    @Attribute(required = false)
    String noNamespaceSchemaLocation;
    @Attribute(required = false)
    String isRunReport;

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [area=" + area + ", updated=" + updated + ", isRunReport=" + isRunReport + ", noNamespaceSchemaLocation="
                + noNamespaceSchemaLocation + "]\n";
    }

    /**
     * Gets the value of the area property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside this object. This is why there is not a
     * <CODE>set</CODE> method for the area property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAreas().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link AreaRuns }
     *
     *
     * @return Always non-null
     */
    public List<AreaRuns> getAreas() {
        // Created on first access so callers never get null.
        if (area == null) {
            area = new ArrayList<>();
        }
        return this.area;
    }

    /**
     * Gets the value of the updated property.
     *
     * @return possible object is {@link Date }
     *
     */
    public Date getUpdated() {
        // updated may be null because the attribute is optional.
        return DateParser.parseIsoDate(updated);
    }

    /**
     * Null, absent or anything other than "true", ignoring case, gives false.
     */
    public boolean isRunReport() {
        return parseBoolean(isRunReport);
    }

    private boolean parseBoolean(String value) {
        return value == null ? false : Boolean.parseBoolean(value.toLowerCase());
    }
}
