/*
 * Holds the ordered points and display style of one map track, and serializes together with its
 * VTLatLng points.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VTMapData implements Serializable{

	private static final long serialVersionUID = -1294329548246691067L;
	
	private String id;
	private boolean mapSattliteStyle = false;
	/**
	 * Starts as an empty list, so a fresh object never returns null here. The getter hands out
	 * this same list, so callers that add points change this object.
	 */
	private ArrayList<VTLatLng> locationList = new ArrayList<VTLatLng>();
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public boolean isMapSattliteStyle() {
		return mapSattliteStyle;
	}
	public void setMapSattliteStyle(boolean mapStyleSatellite) {
		this.mapSattliteStyle = mapStyleSatellite;
	}
	public ArrayList<VTLatLng> getLocationList() {
		return locationList;
	}
	public void setLocationList(ArrayList<VTLatLng> locationList) {
		this.locationList = locationList;
	}
}
