/*
 * Holds the six headline figures of a day as ready-made Strings, so any number formatting or unit
 * choice happens before the setters are called; nothing here parses or checks them.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter.model;

import java.io.Serializable;

public class VTDaySummaryData implements Serializable{

	/**
	 * Fixed stream version: changing it makes instances serialized under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 6117470971147083635L;
	
	/**
	 * Each field stays null until its setter runs.
	 */
	private String verticalValue;
	private String distanceValue;
	private String durationValue;
	private String runsValue;
	private String maxAltitudeValue;
	private String maxSpeedValue;

	public String getVerticalValue() {
		return verticalValue;
	}
	public void setVerticalValue(String verticalValue) {
		this.verticalValue = verticalValue;
	}
	public String getDistanceValue() {
		return distanceValue;
	}
	public void setDistanceValue(String distanceValue) {
		this.distanceValue = distanceValue;
	}
	public String getDurationValue() {
		return durationValue;
	}
	public void setDurationValue(String durationValue) {
		this.durationValue = durationValue;
	}
	public String getRunsValue() {
		return runsValue;
	}
	public void setRunsValue(String runsValue) {
		this.runsValue = runsValue;
	}
	public String getMaxAltitudeValue() {
		return maxAltitudeValue;
	}
	public void setMaxAltitudeValue(String maxAltitudeValue) {
		this.maxAltitudeValue = maxAltitudeValue;
	}
	public String getMaxSpeedValue() {
		return maxSpeedValue;
	}
	public void setMaxSpeedValue(String maxSpeedValue) {
		this.maxSpeedValue = maxSpeedValue;
	}
        
}
