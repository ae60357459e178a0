package com.dalnetix.pelmeno.feeds.weatherForecast;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <p>Java class for mountainType complex type. The following schema fragment
 * specifies the expected content and/or content contained within this class.
 *
 * <pre>
 * &lt;complexType name="mountainType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="today" type="{}todayDef" minOccurs="0"/>
 *         &lt;element name="tonight" type="{}todayDef" minOccurs="0"/>
 *         &lt;element name="day" type="{}dayDef" maxOccurs="unbounded"
 * minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@Root(name="mountain")
public class MountainType 
{
    /**
     * Both today and tonight are TodayDef. When present, each must carry the now and weatherIcon
     * elements that TodayDef requires.
     */
    @Element(required=false)
    protected TodayDef today;
    @Element(required=false)
    protected TodayDef tonight;
    /**
     * Inline list with no entry name, so items are matched by DayDef's root name, day.
     * required=false leaves the field null when a mountain has no day elements.
     */
    @ElementList(required=false, inline=true)
    protected List<DayDef> day;

    /**
     * Required, so parsing fails without a name attribute.
     */
    @Attribute
    protected String name;

    @Override
    public String toString() 
    {
        return getClass().getSimpleName() + " [" + "today=" + today + 
                ", tonight=" + tonight + ", day=" + day + 
                ", name=" + name + "]\n";	
    }

    /**
     * Gets the value of the today property.
     * 
     * @return possible object is {@link TodayDef }
     * 
     */
    public TodayDef getToday() {
        return this.today;
    }

    /**
     * Sets the value of the today property.
     * 
     * @param value allowed object is {@link TodayDef }
     * 
     */
    public void setToday(TodayDef value) {
        this.today = value;
    }

    /**
     * Gets the value of the tonight property.
     * 
     * @return possible object is {@link TodayDef }
     * 
     */
    public TodayDef getTonight() {
        return this.tonight;
    }

    /**
     * Sets the value of the tonight property.
     * 
     * @param value allowed object is {@link TodayDef }
     * 
     */
    public void setTonight(TodayDef value) {
        this.tonight = value;
    }

    /**
     * Gets the value of the day property.
     * 
     * <p>This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside this object. This is why there is not a
     * <CODE>set</CODE> method for the day property.
     * 
     * <p>For example, to add a new item, do as follows:
     * 
     * <pre>
     *    getDay().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DayDef }
     * 
     * 
     */
    public List<DayDef> getDay() {
        // The list is created on first access. There is no setter, so adding through the returned
        // list is the only way to fill it outside parsing.
        if (day == null) {
            day = new ArrayList<DayDef>();
        }
        return this.day;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

}
