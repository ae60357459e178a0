package com.pelvivio.rtp.livepasslibrary.service.feed.weather;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Simple XML mapping of one mountain. Today, tonight and the day list are all optional. The name
 * attribute is required, and it is the key used by WeatherReport.getMountain.
 */
@Root(name="mountain")
public class MountainType {

    /**
     * When today is absent, the parser takes the current conditions from tonight instead.
     */
    @Element(required = false)
    protected TodayDef today;

    /**
     * Uses the same TodayDef shape as today, so it must also carry now and weatherIcon elements.
     */
    @Element(required = false)
    protected TodayDef tonight;

    /**
     * Inline, so the day elements sit directly under mountain. Their document order becomes the
     * forecast order.
     */
    @ElementList(required = false, inline=true)
    protected List<DayDef> day;

    @Attribute
    protected String name;

    public String toString() {
        String sep = "";
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append(" [");

        sb.append("today=");
        sb.append(today);
        sep = ", ";

        sb.append(sep).append("tonight=");
        sb.append(tonight);
        sep = ", ";

        sb.append(sep).append("day=");
        sb.append(day);
        sep = ", ";

        sb.append(sep).append("name=");
        sb.append(name);

        sb.append("]\n");

        return sb.toString();
    }

    /**
     * Gets the value of the today property.
     * 
     * @return
     *     possible object is
     *     {@link TodayDef }
     *     
     */
    public TodayDef getToday() {
        return today;
    }

    /**
     * Sets the value of the today property.
     * 
     * @param value
     *     allowed object is
     *     {@link TodayDef }
     *     
     */
    public void setToday(TodayDef value) {
        this.today = value;
    }

    /**
     * Gets the value of the tonight property.
     * 
     * @return
     *     possible object is
     *     {@link TodayDef }
     *     
     */
    public TodayDef getTonight() {
        return tonight;
    }

    /**
     * Sets the value of the tonight property.
     * 
     * @param value
     *     allowed object is
     *     {@link TodayDef }
     *     
     */
    public void setTonight(TodayDef value) {
        this.tonight = value;
    }

    /**
     * Gets the value of the day property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the day property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDay().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DayDef }
     * 
     * 
     */
    public List<DayDef> getDay() {
        // Created on first access, so the parser can loop over it even when the feed had no day
        // elements.
        if (day == null) {
            day = new ArrayList<DayDef>();
        }
        return this.day;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

}
