package com.pelvivio.rtp.livepasslibrary.service.feed.weather;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Simple XML mapping of one forecast day. Every child element is optional, but the date attribute
 * is required, so a day without it makes the whole feed fail to read.
 */
@Root(name="day")
public class DayDef {

    /**
     * Inline, so each description element sits directly under day and may carry its own lang
     * attribute.
     */
    @ElementList(inline=true, required = false, name="description")
    protected List<DescriptionType> descriptionList;

    @Element(required = false)
    protected ExtremesDef highs;

    @Element(required = false)
    protected ExtremesDef lows;

    @Element(required = false)
    protected com.pelvivio.rtp.livepasslibrary.service.feed.weather.WeatherIconDef weatherIcon;

    /**
     * Parsed by WeatherReportParser.parseDate, either as yyyy-MM-dd or with a time part.
     */
    @Attribute
    protected String date;

    /**
     * Debug text. The trailing newline puts each object on its own line when nested lists are
     * printed.
     */
    public String toString() {
        String sep = "";
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append(" [");

        sb.append("description=");
        sb.append(descriptionList);
        sep = ", ";

        sb.append(sep).append("highs=");
        sb.append(highs);
        sep = ", ";

        sb.append(sep).append("lows=");
        sb.append(lows);
        sep = ", ";

        sb.append(sep).append("weatherIcon=");
        sb.append(weatherIcon);
        sep = ", ";

        sb.append(sep).append("date=");
        sb.append(date);

        sb.append("]\n");

        return sb.toString();
    }

    /**
     * Gets the value of the descriptionList property.
     * 
     */
    public List<DescriptionType> getDescriptionList() {
        // Created on first access, so callers never see null even when the feed had no
        // description.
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
     * Entries without lang match every language. A later match replaces an earlier one, so the
     * last matching entry wins. Returns an empty string when nothing matches.
     */
    public String getDescription(String currentLanguage) {
        String result ="";
        for(DescriptionType description : getDescriptionList()) {
            String lang = description.getLang(); 
            if((lang == null) || (lang != null && lang.equals(currentLanguage))) {
                result = description.getText();
            }
        }
        return result;
    }

}
