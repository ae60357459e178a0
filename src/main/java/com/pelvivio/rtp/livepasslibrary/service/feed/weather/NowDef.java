package com.pelvivio.rtp.livepasslibrary.service.feed.weather;

import org.simpleframework.xml.Attribute;

/**
 * Current conditions inside a today or tonight element. Every attribute is optional and may stay
 * null. Values are kept as the raw strings from the feed.
 */
public class NowDef {

    /**
     * Celsius or Fahrenheit according to the feed's units attribute. Parsed with
     * WeatherReportParser.parseDouble, where a null or empty value becomes 0 rather than an error.
     */
    @Attribute(required = false)
    protected String temperature;
    @Attribute(required = false)
    protected String windChill;
    /**
     * Read as km/h or mph according to the feed's units attribute. CurrentWeather then stores it
     * in km/h.
     */
    @Attribute(required = false)
    protected String windSpeed;
    /**
     * Passed through unparsed. CurrentWeather maps it to a localized label and falls back to this
     * text when no label matches.
     */
    @Attribute(required = false)
    protected String windDirection;
    @Attribute(required = false)
    protected String barometer;
    @Attribute(required = false)
    protected String humidity;

    /**
     * Debug text; null attributes print as "null".
     */
    public String toString() {
        String sep = "";
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append(" [");

        sb.append("temperature=");
        sb.append(temperature);
        sep = ", ";

        sb.append(sep).append("windChill=");
        sb.append(windChill);
        sep = ", ";

        sb.append(sep).append("windSpeed=");
        sb.append(windSpeed);
        sep = ", ";

        sb.append(sep).append("windDirection=");
        sb.append(windDirection);
        sep = ", ";

        sb.append(sep).append("barometer=");
        sb.append(barometer);
        sep = ", ";

        sb.append(sep).append("humidity=");
        sb.append(humidity);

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
     * Gets the value of the windChill property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWindChill() {
        return windChill;
    }

    /**
     * Sets the value of the windChill property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWindChill(String value) {
        this.windChill = value;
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
     * Gets the value of the windDirection property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWindDirection() {
        return windDirection;
    }

    /**
     * Sets the value of the windDirection property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWindDirection(String value) {
        this.windDirection = value;
    }

    /**
     * Gets the value of the barometer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBarometer() {
        return barometer;
    }

    /**
     * Sets the value of the barometer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBarometer(String value) {
        this.barometer = value;
    }

    /**
     * Gets the value of the humidity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHumidity() {
        return humidity;
    }

    /**
     * Sets the value of the humidity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHumidity(String value) {
        this.humidity = value;
    }

}
