/*
 * Carries the figures for a day's vertical view as display Strings, together with the altitude
 * series to plot, so one object feeds both the text labels and the graph. Nothing is computed
 * here: each getter returns exactly what the matching setter stored, and unset values are null.
 * The class is not Serializable, although its VTVerticalGraphData part is.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter.model;

public class VTDayVerticalData {
    
    private String verticalValue;
    private String runsValue;
    private String distanceValue;
    private String maxSpeedValue;
    private String longestRunValue;
    private String durationValue;
    /**
     * Kept as a String like the other figures, so any average is worked out before it is set here.
     */
    private String avgRunVerticalValue;
    private String maxAltitudeValue;
    /**
     * Graph points for the day. The setter takes it under the parameter name dataList but keeps a
     * reference to the VTVerticalGraphData object itself, not a copy.
     */
    private VTVerticalGraphData verticalData;

    public String getVerticalValue() {
        return verticalValue;
    }

    public void setVerticalValue(String verticalValue) {
        this.verticalValue = verticalValue;
    }

    public String getRunsValue() {
        return runsValue;
    }

    public void setRunsValue(String runsValue) {
        this.runsValue = runsValue;
    }

    public String getDistanceValue() {
        return distanceValue;
    }

    public void setDistanceValue(String distanceValue) {
        this.distanceValue = distanceValue;
    }

    public String getMaxSpeedValue() {
        return maxSpeedValue;
    }

    public void setMaxSpeedValue(String maxSpeedValue) {
        this.maxSpeedValue = maxSpeedValue;
    }

    public String getLongestRunValue() {
        return longestRunValue;
    }

    public void setLongestRunValue(String longestRunValue) {
        this.longestRunValue = longestRunValue;
    }

    public String getDurationValue() {
        return durationValue;
    }

    public void setDurationValue(String durationValue) {
        this.durationValue = durationValue;
    }

    public String getAvgRunVerticalValue() {
        return avgRunVerticalValue;
    }

    public void setAvgRunVerticalValue(String avgRunVerticalValue) {
        this.avgRunVerticalValue = avgRunVerticalValue;
    }

    public String getMaxAltitudeValue() {
        return maxAltitudeValue;
    }

    public void setMaxAltitudeValue(String maxAltitudeValue) {
        this.maxAltitudeValue = maxAltitudeValue;
    }

    public VTVerticalGraphData getVerticalData() {
        return verticalData;
    }

    public void setVerticalData(VTVerticalGraphData dataList) {
        this.verticalData = dataList;
    }
}
