package com.dalnetix.pelmeno.android.runtracker.presenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Bars of the runs graph: one distance per run, plus the y-axis bounds. The list starts empty.
 */
public class VTRunsGraphData {

	private List<Integer> runsList = new ArrayList<Integer>();
	private int maxValue;
	private int minValue;

	public List<Integer> getRunsList() {
		return runsList;
	}

	public void setRunsList(ArrayList<Integer> runsList) {
		this.runsList = runsList;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}
}
