package com.dalnetix.pelmeno.feeds.weatherForecast;

import org.simpleframework.xml.Attribute;

/**
 * <p>Java class for weatherIconDef complex type. The following schema fragment
 * specifies the expected content and/or content contained within this class.
 *
 * <pre>
 * &lt;complexType name="weatherIconDef">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string"
 * fixed="" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
public class WeatherIconDef 
{
    /**
     * Required explicitly, so parsing fails if a weatherIcon element has no type attribute. The
     * value is kept as given and not checked against any set of names.
     */
    @Attribute(required=true)
    protected String type;

    @Override
    public String toString() 
    {
        return getClass().getSimpleName() + " [" + 
                "type=" + type + "]\n";	
    }	
    
    /**
     * Gets the value of the type property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getType() 
    {
        return this.type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setType(String value) 
    {
        // Accepts null, which then prints as "type=null".
        this.type = value;
    }

}
