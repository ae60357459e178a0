package com.pelvivio.rtp.livepasslibrary.service.feed.weather;

import org.simpleframework.xml.Attribute;

/**
 * High or low values for a period. All three attributes are optional and may stay null. They are
 * kept as raw strings.
 */
public class ExtremesDef {

    /**
     * Read by WeatherReportParser.parseDouble, which drops any text after the last digit, so a
     * unit suffix such as "F" is tolerated.
     */
    @Attribute(required = false)
    protected String temperature;
    @Attribute(required = false)
    protected String windSpeed;
    @Attribute(required = false)
    protected String precipitation;

    /**
     * Debug text only; null attributes print as "null".
     */
    public String toString() {
        String sep = "";
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append(" [");

        sb.append("temperature=");
        sb.append(temperature);
        sep = ", ";

        sb.append(sep).append("windSpeed=");
        sb.append(windSpeed);
        sep = ", ";

        sb.append(sep).append("precipitation=");
        sb.append(precipitation);

        sb.append("]\n");

        return sb.toString();
    }

    /**
     * Gets the value of the temperature property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTemperature() {
        return temperature;
    }

    /**
     * Sets the value of the temperature property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTemperature(String value) {
        this.temperature = value;
    }

    /**
     * Gets the value of the windSpeed property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWindSpeed() {
        return windSpeed;
    }

    /**
     * Sets the value of the windSpeed property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWindSpeed(String value) {
        this.windSpeed = value;
    }

    /**
     * Gets the value of the precipitation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrecipitation() {
        return precipitation;
    }

    /**
     * Sets the value of the precipitation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrecipitation(String value) {
        this.precipitation = value;
    }

}
