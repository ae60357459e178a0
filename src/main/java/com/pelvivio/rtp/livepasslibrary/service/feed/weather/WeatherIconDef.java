package com.pelvivio.rtp.livepasslibrary.service.feed.weather;

import org.simpleframework.xml.Attribute;

/**
 * Icon element of a day, today or tonight.
 */
public class WeatherIconDef {

    /**
     * Matched case-insensitively against WeatherType names. An unmatched value maps to UNKNOWN.
     */
    @Attribute(required = true)
    protected String type;

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append(" [");

        sb.append("type=");
        sb.append(type);

        sb.append("]\n");

        return sb.toString();
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

}
