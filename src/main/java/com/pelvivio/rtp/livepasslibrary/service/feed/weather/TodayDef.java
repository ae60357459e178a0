package com.pelvivio.rtp.livepasslibrary.service.feed.weather;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Mapping for a today or tonight element. Simple treats elements without required=false as
 * required. So description, now, weatherIcon and the date attribute must be present, or the whole
 * feed fails to read.
 */
public class TodayDef {

    @ElementList(inline=true, name = "description")
    protected List<DescriptionType> descriptionList;

    @Element
    protected NowDef now;

    /**
     * Optional in the mapping. When this element supplies the current conditions,
     * convertToCurrentWeather reads the temperature from both highs and lows. If either is absent,
     * the parse ends and parseLiveString returns null.
     */
    @Element(required = false)
    protected ExtremesDef highs;

    @Element(required = false)
    protected ExtremesDef lows;

    @Element
    protected com.pelvivio.rtp.livepasslibrary.service.feed.weather.WeatherIconDef weatherIcon;

    @Attribute
    protected String date;

    /**
     * Debug text; here date is printed first.
     */
    public String toString() {
        String sep = "";
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append(" [");

        sb.append("date=");
        sb.append(date);
        sep = ", ";

        sb.append(sep).append("description=");
        sb.append(descriptionList);
        sep = ", ";

        sb.append(sep).append("now=");
        sb.append(now);
        sep = ", ";

        sb.append(sep).append("highs=");
        sb.append(highs);
        sep = ", ";

        sb.append(sep).append("lows=");
        sb.append(lows);
        sep = ", ";

        sb.append(sep).append("weatherIcon=");
        sb.append(weatherIcon);

        sb.append("]\n");

        return sb.toString();
    }

    /**
     * Gets the value of the description property.
     * 
     */
    public List<DescriptionType> getDescriptionList() {
        // Created on first access. After a successful read it is already set, because the element
        // is required.
        if (descriptionList == null) {
            descriptionList = new ArrayList<DescriptionType>();
        }
        return this.descriptionList;
    }
    
    /**
     * Sets the value of the description property.
     * 
     */
    public void setDescriptionList(List<DescriptionType> descriptionList) {
    	this.descriptionList = descriptionList;
    }

    /**
     * Gets the value of the now property.
     * 
     * @return
     *     possible object is
     *     {@link NowDef }
     *     
     */
    public NowDef getNow() {
        return now;
    }

    /**
     * Sets the value of the now property.
     * 
     * @param value
     *     allowed object is
     *     {@link NowDef }
     *     
     */
    public void setNow(NowDef value) {
        this.now = value;
    }

    /**
     * Gets the value of the highs property.
     * 
     * @return
     *     possible object is
     *     {@link ExtremesDef }
     *     
     */
    public ExtremesDef getHighs() {
        return highs;
    }

    /**
     * Sets the value of the highs property.
     * 
     * @param value
     *     allowed object is
     *     {@link ExtremesDef }
     *     
     */
    public void setHighs(ExtremesDef value) {
        this.highs = value;
    }

    /**
     * Gets the value of the lows property.
     * 
     * @return
     *     possible object is
     *     {@link ExtremesDef }
     *     
     */
    public ExtremesDef getLows() {
        return lows;
    }

    /**
     * Sets the value of the lows property.
     * 
     * @param value
     *     allowed object is
     *     {@link ExtremesDef }
     *     
     */
    public void setLows(ExtremesDef value) {
        this.lows = value;
    }

    /**
     * Gets the value of the weatherIcon property.
     * 
     * @return
     *     possible object is
     *     {@link WeatherIconDef }
     *     
     */
    public WeatherIconDef getWeatherIcon() {
        return weatherIcon;
    }

    /**
     * Sets the value of the weatherIcon property.
     * 
     * @param value
     *     allowed object is
     *     {@link WeatherIconDef }
     *     
     */
    public void setWeatherIcon(WeatherIconDef value) {
        this.weatherIcon = value;
    }

    /**
     * Gets the value of the date property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDate() {
        return date;
    }

    /**
     * Sets the value of the date property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDate(String value) {
        this.date = value;
    }

    /**
     * Iterates the field directly, so the list must have been set by a read or by
     * setDescriptionList. Entries without lang match any language, and the last match wins. No
     * match gives an empty string.
     */
    public String getDescription(String currentLanguage) {
        String result = "";
        for(DescriptionType description : descriptionList) {
            String lang = description.getLang(); 
            if((lang == null) || (lang != null && lang.equals(currentLanguage))) {
                result = description.getText();
            }
        }
        return result;
    }

}
