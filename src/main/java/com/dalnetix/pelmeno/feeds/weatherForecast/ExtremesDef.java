package com.dalnetix.pelmeno.feeds.weatherForecast;

import org.simpleframework.xml.Attribute;

/**
 * <p>Java class for extremesDef complex type. The following schema fragment
 * specifies the expected content and/or content contained within this class.
 *
 * <pre>
 * &lt;complexType name="extremesDef">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="temperature" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="windSpeed" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="precipitation" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
public class ExtremesDef 
{	
    /**
     * All three attributes are optional and kept as raw text, so an absent one leaves its field
     * null. Nothing here parses numbers or checks units.
     */
    @Attribute(required=false)
    protected String temperature;
    @Attribute(required=false)
    protected String windSpeed;
    @Attribute(required=false)
    protected String precipitation;

    @Override
    public String toString() 
    {
            // Ends with a newline so nested output, as from DayDef.toString, puts each object on
            // its own line.
            return getClass().getSimpleName() + " [" + 
                    "temperature=" + temperature + 
                    ", windSpeed=" + windSpeed + 
                    ", precipitation=" + precipitation + "]\n";	
    }

    /**
     * Gets the value of the temperature property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTemperature() 
    {
        // Null when the attribute was absent. The same holds for getWindSpeed and
        // getPrecipitation.
        return this.temperature;
    }

    /**
     * Sets the value of the temperature property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setTemperature(String value) 
    {
        this.temperature = value;
    }

    /**
     * Gets the value of the windSpeed property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getWindSpeed() 
    {
        return this.windSpeed;
    }

    /**
     * Sets the value of the windSpeed property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setWindSpeed(String value) 
    {
        this.windSpeed = value;
    }

    /**
     * Gets the value of the precipitation property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPrecipitation() 
    {
        return this.precipitation;
    }

    /**
     * Sets the value of the precipitation property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPrecipitation(String value) 
    {
        this.precipitation = value;
    }

}
