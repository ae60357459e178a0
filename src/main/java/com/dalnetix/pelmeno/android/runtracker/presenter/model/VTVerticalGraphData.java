/*
 * Holds the point series for an altitude graph, each point pairing an x value with an altitude,
 * both as doubles.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VTVerticalGraphData implements Serializable{

	private static final long serialVersionUID = 4528959729436506084L;
	
	/**
	 * Static and Serializable in its own right, so points serialize with the outer list without
	 * needing an enclosing instance.
	 */
	public static class VTAltitudeData implements Serializable{ 
		
		private static final long serialVersionUID = 3370112614859152957L;
		
		private double x;
		private double altitude;
		
		public double getX() {
			return x;
		}
		public void setX(double x) {
			this.x = x;
		}
		public double getAltitude() {
			return altitude;
		}
		public void setAltitude(double altitude) {
			this.altitude = altitude;
		}
		
		
	}
	
	/**
	 * Null until setAltitudeList runs, unlike the list in VTMapData, so readers must handle null.
	 */
	private ArrayList<VTAltitudeData> altitudeList;

	public ArrayList<VTAltitudeData> getAltitudeList() {
		return altitudeList;
	}

	public void setAltitudeList(ArrayList<VTAltitudeData> altitudeList) {
		this.altitudeList = altitudeList;
	}
	
	
}
