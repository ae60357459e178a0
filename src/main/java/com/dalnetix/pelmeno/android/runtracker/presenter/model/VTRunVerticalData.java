/*
 * Holds one run's vertical figures (vertical, start and end altitude, distance, duration and top
 * speed) as display Strings, plus the altitude series for its graph. Values are stored exactly as
 * given and stay null until set. No field is derived from another, so the vertical figure is never
 * checked against the two altitudes. The class is not Serializable.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter.model;

public class VTRunVerticalData {
    
    private String verticalValue;
    private String startAltitudeValue;
    private String distanceValue;
    private String endAltitudeValue;
    private String durationValue;
    private String maxSpeedValue;
    /**
     * Same graph type that VTDayVerticalData uses, held by reference exactly as passed to
     * setVerticalData.
     */
    private VTVerticalGraphData verticalData;

    public VTVerticalGraphData getVerticalData() {
        return verticalData;
    }

    public void setVerticalData(VTVerticalGraphData verticalGraphData) {
        this.verticalData = verticalGraphData;
    }

    public String getVerticalValue() {
        return verticalValue;
    }

    public void setVerticalValue(String verticalValue) {
        this.verticalValue = verticalValue;
    }

    public String getStartAltitudeValue() {
        return startAltitudeValue;
    }

    public void setStartAltitudeValue(String startAltitudeValue) {
        this.startAltitudeValue = startAltitudeValue;
    }

    public String getDistanceValue() {
        return distanceValue;
    }

    public void setDistanceValue(String distanceValue) {
        this.distanceValue = distanceValue;
    }

    public String getEndAltitudeValue() {
        return endAltitudeValue;
    }

    public void setEndAltitudeValue(String endAltitudeValue) {
        this.endAltitudeValue = endAltitudeValue;
    }

    public String getMaxSpeedValue() {
        return maxSpeedValue;
    }

    public void setMaxSpeedValue(String maxSpeedValue) {
        this.maxSpeedValue = maxSpeedValue;
    }

    public String getDurationValue() {
        return durationValue;
    }

    public void setDurationValue(String durationValue) {
        this.durationValue = durationValue;
    }
    
}
