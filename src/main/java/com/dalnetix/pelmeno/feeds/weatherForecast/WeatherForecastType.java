package com.dalnetix.pelmeno.feeds.weatherForecast;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <p>Java class for weatherForecastType complex type. The following schema fragment
 * specifies the expected content and/or content contained within this class.
 *
 * <pre>
 * &lt;complexType name="weatherForecastType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="mountain" type="{}mountainType" maxOccurs="unbounded"
 * minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="updated" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="units" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute ref="{http://www.w3.org/2001/XMLSchema-instance}noNamespaceSchemaLocation"/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@Root(name="weatherForecast")
public class WeatherForecastType 
{
    /**
     * Inline list of mountain elements, matched by MountainType's root name. It is required by
     * default, unlike the optional day list in MountainType.
     */
    @ElementList(inline=true )
    protected List<MountainType> mountain;
    /**
     * Both updated and units are required attributes, so parsing fails if either is missing.
     */
    @Attribute
    protected String updated;
    @Attribute
    protected String units;
    
    /**
     * Optional and package-private with no accessor, so only toString reads it.
     */
    @Attribute(required=false)
    String noNamespaceSchemaLocation;

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [" + "mountain=" + mountain + 
                ", updated=" + updated + ", units=" + units + 
                ", noNamespaceSchemaLocation=" + noNamespaceSchemaLocation + "]\n";
    }

    /**
     * Gets the value of the mountain property.
     * 
     * <p>This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside this object. This is why there is not a
     * <CODE>set</CODE> method for the mountain property.
     * 
     * <p>For example, to add a new item, do as follows:
     * 
     * <pre>
     *    getMountain().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link MountainType }
     * 
     * 
     */
    public List<MountainType> getMountain() {
        // The list is created on first access. With no setter, callers add mountains through this
        // list.
        if (mountain == null) {
            mountain = new ArrayList<MountainType>();
        }
        return this.mountain;
    }

    /**
     * Gets the value of the updated property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUpdated() {
        return this.updated;
    }

    /**
     * Sets the value of the updated property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setUpdated(String value) {        
        this.updated = value;
    }

    /**
     * Gets the value of the units property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUnits() {
        return this.units;
    }

    /**
     * Sets the value of the units property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setUnits(String value) {
        this.units = value;
    }
}
