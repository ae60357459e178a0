/*
 * Groups the four parts of one day's summary (text figures, map track, altitude graph and runs
 * graph) into one holder that is filled through setters and read through getters. Every field
 * stays null until set, and unlike VTRunSummary the class does not implement Serializable.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter.model;

public class VTDaySummary{

	private VTDaySummaryData dataSummary;
	private VTMapData mapSummary;
	private VTVerticalGraphData verticalSummary;
	private VTRunsGraphData runsSummary;
	public VTDaySummaryData getDataSummary() {
		return dataSummary;
	}
	public void setDataSummary(VTDaySummaryData dataSummary) {
		this.dataSummary = dataSummary;
	}
	public VTMapData getMapSummary() {
		return mapSummary;
	}
	public void setMapSummary(VTMapData mapSummary) {
		this.mapSummary = mapSummary;
	}
	public VTVerticalGraphData getVerticalSummary() {
		return verticalSummary;
	}
	public void setVerticalSummary(VTVerticalGraphData verticalSummary) {
		this.verticalSummary = verticalSummary;
	}
	public VTRunsGraphData getRunsSummary() {
		return runsSummary;
	}
	public void setRunsSummary(VTRunsGraphData runsSummary) {
		this.runsSummary = runsSummary;
	}
	
	
}
