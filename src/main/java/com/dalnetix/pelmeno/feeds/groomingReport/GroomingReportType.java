package com.dalnetix.pelmeno.feeds.groomingReport;

import com.dalnetix.pelmeno.android.util.DateParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict=false lets unmapped elements and attributes in the feed be ignored. The area list is
 * required by default.
 */
@Root(strict = false)
public class GroomingReportType implements Serializable {

    private static final long serialVersionUID = -119849071139679932L;

    /**
     * Inline, so each area element appears directly under the root, with no wrapper element.
     */
    @ElementList(inline = true)
    protected List<AreaRuns> area;

    @Attribute(required = false)
    protected String updated;

    @Attribute(required = false)
    String isRunReport;

    @Attribute(required = false)
    String noNamespaceSchemaLocation;

    @Override
	public String toString() {
		String s = getClass().getSimpleName() + " [area=";
		s += area + ", updated=" + updated + ", isRunReport=" + isRunReport
				+ ", noNamespaceSchemaLocation=" + noNamespaceSchemaLocation + "]\n";
		return s;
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
     * 
     * <pre>
     * getAreas().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AreaRuns }
     * 
     * 
     * @return
     *         The value of the area property.
     */
    public List<AreaRuns> getAreas() {
        // Created lazily, so the first call mutates this object. Callers always get a non-null
        // live list.
        if (area == null) {
            area = new ArrayList<AreaRuns>();
        }
        return this.area;
    }

    /**
     * Gets the value of the updated property.
     * 
     * @return
     *         possible object is
     *         {@link Date }
     * 
     */
    public Date getUpdated() {
        // The raw attribute is kept and parsed again on every call, so the Date is never cached.
        return DateParser.parseIsoDate(updated);
    }

    /**
     * Gets the value of the isRunReport property.
     * 
     * @return
     *         possible object is
     *         {@link Boolean }
     * 
     */
    public boolean isRunReport() {
        return parseBoolean(isRunReport);
    }

    private boolean parseBoolean(final String value) {
        // null is treated as false. Only "true" in any letter case gives true, so values such as
        // "yes" or "1" are false.
        return ((value == null) ? false : Boolean.parseBoolean(value.toLowerCase()));
    }
}
