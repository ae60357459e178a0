/*
 * Bundles a single run's text figures, map track and altitude graph, reusing the day-level
 * VTDaySummaryData type for the figures. The class and all three parts are Serializable, so a run
 * can pass whole through Java serialization.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter.model;

import java.io.Serializable;

public class VTRunSummary implements Serializable { 
	
	private static final long serialVersionUID = -8827954007937985497L;
	
	private VTDaySummaryData dataSummary;
	private VTMapData mapSummary;
	private VTVerticalGraphData verticalSummary;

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
	
}
