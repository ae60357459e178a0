package com.pelvivio.rtp.livepasslibrary.service.feed.weather;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of the weather feed. The mountain list and the updated and units attributes are required.
 */
@Root(name = "weatherForecast")
public class WeatherForecastType {

    @ElementList(inline=true)
    protected List<MountainType> mountain;

    /**
     * Kept as text and not parsed into a date here.
     */
    @Attribute
    protected String updated;

    /**
     * Compared case-insensitively with "metric". Any other value makes the parser treat the
     * numbers as Fahrenheit and mph.
     */
    @Attribute
    protected String units;

    /**
     * Declared so a schema-location attribute on the root has a field to match. Persister reads
     * strictly by default and fails on attributes it has no field for.
     */
    @Attribute(required = false)
    String noNamespaceSchemaLocation;

    public String toString() {
        String sep = "";
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append(" [");

        sb.append("mountain=");
        sb.append(mountain);
        sep = ", ";

        sb.append(sep).append("updated=");
        sb.append(updated);
        sep = ", ";

        sb.append(sep).append("units=");
        sb.append(units);
        sep = ", ";

        sb.append(sep).append("noNamespaceSchemaLocation=");
        sb.append(noNamespaceSchemaLocation);

        sb.append("]\n");

        return sb.toString();
    }

    /**
     * Gets the value of the mountain property.
     * 
     */
    public List<MountainType> getMountain() {
        // Created on first access, so the list is never null.
        if (mountain == null) {
            mountain = new ArrayList<MountainType>();
        }
        return this.mountain;
    }

    /**
     * Gets the value of the updated property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUpdated() {
        return updated;
    }

    /**
     * Sets the value of the updated property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUpdated(String value) {
        this.updated = value;
    }

    /**
     * Gets the value of the units property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUnits() {
        return units;
    }

    /**
     * Sets the value of the units property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUnits(String value) {
        this.units = value;
    }

}
