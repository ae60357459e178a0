package com.dalnetix.pelmeno.feeds.weatherForecast;

import org.simpleframework.xml.Attribute;

/**
 * <p>Java class for nowDef complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="nowDef">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="temperature" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="windChill" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="windSpeed" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="windDirection" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="barometer" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="humidity" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
public class NowDef 
{
    /**
     * Every reading is an optional attribute held as raw text, and absent ones stay null. Nothing
     * here converts numbers or checks units, so callers must handle both null and non-numeric
     * text.
     */
    @Attribute(required=false)
    protected String temperature;
    @Attribute(required=false)
    protected String windChill;
    @Attribute(required=false)
    protected String windSpeed;
    @Attribute(required=false)
    protected String windDirection;
    @Attribute(required=false)
    protected String barometer;
    @Attribute(required=false)
    protected String humidity;

    @Override
    public String toString() 
    {
        // Prints every field, with absent ones shown as "null". The output ends with a newline for
        // nested output.
        return getClass().getSimpleName() + " [" + 
                "temperature=" + temperature + 
                ", windChill=" + windChill + 
                ", windSpeed=" + windSpeed + 
                ", windDirection=" + windDirection + 
                ", barometer=" + barometer + 
                ", humidity=" + humidity + "]\n";	
    }	
    
    /**
     * Gets the value of the temperature property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTemperature() 
    {
        // Null when the attribute was absent. The same holds for every getter in this class.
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
        // Accepts any text, including null, and enforces no format.
        this.temperature = value;
    }

    /**
     * Gets the value of the windChill property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getWindChill() 
    {
        return this.windChill;
    }

    /**
     * Sets the value of the windChill property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setWindChill(String value) {
        this.windChill = value;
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
     * Gets the value of the windDirection property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getWindDirection() 
    {
        return this.windDirection;
    }

    /**
     * Sets the value of the windDirection property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setWindDirection(String value) 
    {
        this.windDirection = value;
    }

    /**
     * Gets the value of the barometer property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBarometer() 
    {
        return this.barometer;
    }

    /**
     * Sets the value of the barometer property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setBarometer(String value) 
    {
        this.barometer = value;
    }

    /**
     * Gets the value of the humidity property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getHumidity() 
    {
        return this.humidity;
    }

    /**
     * Sets the value of the humidity property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setHumidity(String value) 
    {
        this.humidity = value;
    }

}
