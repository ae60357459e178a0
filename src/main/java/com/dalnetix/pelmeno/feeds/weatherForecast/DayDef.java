package com.dalnetix.pelmeno.feeds.weatherForecast;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <p>Java class for dayDef complex type. The following schema fragment
 * specifies the expected content and/or content contained within this class.
 *
 * <pre>
 * &lt;complexType name="dayDef">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="description" type="{}descriptionType" maxOccurs="unbounded"
 * minOccurs="0"/>
 *         &lt;element name="highs" type="{}extremesDef" minOccurs="0"/>
 *         &lt;element name="lows" type="{}extremesDef" minOccurs="0"/>
 *         &lt;element name="weatherIcon" type="{}weatherIconDef" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="date" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@Root(name="day")
public class DayDef 
{
	/**
	 * Inline list, so each description child sits directly under day with no wrapper element.
	 * required=false leaves the field null when a day has no descriptions.
	 */
	@ElementList(name="description", required=false, inline=true)
    protected List<DescriptionType> descriptionList;
	/**
	 * Optional elements stay null when absent, so getHighs, getLows and getWeatherIcon can return
	 * null.
	 */
	@Element(required=false)
    protected ExtremesDef highs;
	@Element(required=false)
    protected ExtremesDef lows;
	@Element(required=false)
    protected WeatherIconDef weatherIcon;
    
    /**
     * Required attribute, so parsing fails if a day element has no date.
     */
    @Attribute
    protected String date;

    @Override
    public String toString() 
    {
        return getClass().getSimpleName() + " [" + "description=" + descriptionList + 
                ", highs=" + highs + 
                ", lows=" + lows + 
                ", weatherIcon=" + weatherIcon + 
                ", date=" + date + "]\n";	
    }	
    
    /**
     * Gets the value of the description property.
     * 
     * <p>This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside this object.
     * 
     * <p>For example, to add a new item, do as follows:
     * 
     * <pre>
     *    getDescriptionList().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DescriptionType }
     * 
     * 
     */
    public List<DescriptionType> getDescriptionList() 
    {
        // The list is created on first access so callers can add to it even when the XML had none.
        // This also happens after setDescriptionList(null).
        if (descriptionList == null) 
        {
            descriptionList = new ArrayList<DescriptionType>();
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
            // Stores the caller's list itself, so later changes to that list show through here.
            this.descriptionList = list;
    }

    /**
     * Gets the value of the highs property.
     * 
     * @return possible object is {@link ExtremesDef }
     * 
     */
    public ExtremesDef getHighs() 
    {
        return highs;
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

    /**
     * Gets the value of the lows property.
     * 
     * @return possible object is {@link ExtremesDef }
     * 
     */
    public ExtremesDef getLows() 
    {
        return lows;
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

    /**
     * Gets the value of the weatherIcon property.
     * 
     * @return possible object is {@link WeatherIconDef }
     * 
     */
    public WeatherIconDef getWeatherIcon() {
        return this.weatherIcon;
    }

    /**
     * Sets the value of the weatherIcon property.
     * 
     * @param value allowed object is {@link WeatherIconDef }
     * 
     */
    public void setWeatherIcon(WeatherIconDef value) {
        this.weatherIcon = value;
    }

    /**
     * Gets the value of the date property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDate() {
        return this.date;
    }

    /**
     * Sets the value of the date property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setDate(String value) {
        this.date = value;
    } 
 
    /**
     * Returns the text of the last description whose language is unset or
     * matches the given one, or an empty string if there is none.
     */
    public String getDescription(String currentLanguage) 
    {
        // Stays empty when nothing matches, including when the list is null.
        String result = "";
        // Reads the field directly, so unlike getDescriptionList this never allocates a list.
        if (this.descriptionList != null)
        {
            for (DescriptionType description : this.descriptionList)
            {
                    String lang = description.getLang();
                    // A description without a language matches every language, and a later match
                    // overwrites an earlier one. With [unset: "Sunny", "fr": "Ensoleillé"], "fr"
                    // gives "Ensoleillé" and "en" gives "Sunny". With the order reversed, "fr"
                    // also gives "Sunny". A null currentLanguage matches only descriptions with an
                    // unset language.
                    if ((lang == null) || (lang != null && lang.equals(currentLanguage)))
                    {
                            result = description.getText();
                    }
            }
        }
        return result;
   }    
}
