package com.dalnetix.pelmeno.feeds.weatherForecast;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * <p>Java class for todayDef complex type. The following schema fragment
 * specifies the expected content and/or content contained within this class.
 *
 * <pre>
 * &lt;complexType name="todayDef">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="description" type="{}descriptionType" maxOccurs="unbounded"
 * minOccurs="0"/>
 *         &lt;element name="now" type="{}nowDef"/>
 *         &lt;element name="highs" type="{}extremesDef" minOccurs="0"/>
 *         &lt;element name="lows" type="{}extremesDef" minOccurs="0"/>
 *         &lt;element name="weatherIcon" type="{}weatherIconDef"/>
 *       &lt;/sequence>
 *       &lt;attribute name="date" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
public class TodayDef 
{	
    /**
     * required=false here, as in DayDef, so this inline description list is optional.
     */
    @ElementList(name="description", inline=true, required=false)
    protected List<DescriptionType> descriptionList;
    /**
     * Required, so parsing fails if the now element is missing.
     */
    @Element()
    protected NowDef now;
    /**
     * highs and lows are optional and stay null when absent.
     */
    @Element(required=false)
    protected ExtremesDef highs;
    @Element(required=false)
    protected ExtremesDef lows;
    /**
     * Required here, unlike the optional weatherIcon in DayDef.
     */
    @Element
    protected WeatherIconDef weatherIcon;
    /**
     * Required attribute, so parsing fails without a date.
     */
    @Attribute
    protected String date;

    @Override
    public String toString() 
    {
        return getClass().getSimpleName() + " [" + 
                "date=" + date + 
                ", description=" + descriptionList + 
                ", now=" + now + 
                ", highs=" + highs + 
                ", lows=" + lows + 
                ", weatherIcon=" + weatherIcon + "]\n";
    }

    /**
     * Gets the value of the description property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDescriptionList().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DescriptionType }
     * 
     * 
     */
    public List<DescriptionType> getDescriptionList() 
    {
        // The list is created on first access. This also happens after setDescriptionList(null).
        if (this.descriptionList == null) 
        {
            this.descriptionList = new ArrayList<DescriptionType>();
        }
        return this.descriptionList;
    }

    /**
     * Sets the value of the descriptionList property.
     * 
     * @param list allowed objects are {@link DescriptionType }
     *     
     */
    public void setDescriptionList(final List<DescriptionType> list) 
    {
        // Keeps the caller's list by reference. Passing null is allowed, and the getter then
        // replaces it with a new empty list.
        this.descriptionList = list;
    }

    /**
     * Gets the value of the now property.
     * 
     * @return possible object is {@link NowDef }
     *     
     */
    public NowDef getNow() {
        return now;
    }

    /**
     * Sets the value of the now property.
     * 
     * @param value allowed object is {@link NowDef }
     *     
     */
    public void setNow(NowDef value) {
        this.now = value;
    }

    public ExtremesDef getHighs() 
    {
        return this.highs;
    }

    /**
     * Sets the value of the highs property.
     * 
     * @param value allowed object is {@link ExtremesDef }
     *         
     */
    public void setHighs(ExtremesDef value) 
    {
        this.highs = value;
    }

    public ExtremesDef getLows() 
    {
        return this.lows;
    }

    /**
     * Sets the value of the lows property.
     * 
     * @param value allowed object is {@link ExtremesDef }
     *         
     */
    public void setLows(ExtremesDef value) 
    {
        this.lows = value;
    }

    public WeatherIconDef getWeatherIcon() {
        return weatherIcon;
    }

    /**
     * Sets the value of the weatherIcon property.
     * 
     * @param value allowed object is {@link WeatherIconDef }
     *         
     */
    public void setWeatherIcon(WeatherIconDef value) 
    {
        this.weatherIcon = value;
    }

    /**
     * Gets the value of the date property.
     * 
     * @return possible object is {@link String }
     *    
     */
    public String getDate() 
    {
        return this.date;
    }

    /**
     * Sets the value of the date property.
     * 
     * @param value allowed object is {@link String }
     *    
     */
    public void setDate(String value) 
    {
        this.date = value;
    }

    /**
     * Returns the text of the last description whose language is unset or
     * matches the given one, or an empty string if there is none.
     */
    public String getDescription(String currentLanguage) 
    {
        String result = "";
        // Goes through getDescriptionList so that an unset list is treated as empty.
        for (DescriptionType description : getDescriptionList())
        {
            String lang = description.getLang();
            // Same rule as DayDef: a description with an unset language matches every language,
            // the last match wins, and the result is an empty string if nothing matches.
            if ((lang == null) || (lang != null && lang.equals(currentLanguage)))
            {
                    result = description.getText();
            }
        }
        return result;
    } 
}
