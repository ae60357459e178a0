/*
 * Stores a latitude/longitude pair with an optional timestamp and converts it to the Maps LatLng
 * type. Points are compared by ground distance, not by exact coordinates.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class VTLatLng implements Serializable{

	private static final long serialVersionUID = -2184294720544485224L;
	
	/** LatLng Timestamp **/
	private long timestamp;
	
	private double latitude;
	private double longitutde;
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	/**
	 * This constructor leaves timestamp at its default of 0.
	 */
	public VTLatLng(double latitude, double longitutde) {
		super();
		this.latitude = latitude;
		this.longitutde = longitutde;
	}
	
	public VTLatLng(double latitude, double longitutde, long timestamp) {
		super();
		this.latitude = latitude;
		this.longitutde = longitutde;
		this.timestamp = timestamp;
	}
	
	public double getLatitude() {
		return latitude;
	}
	public double getLongitutde() {
		return longitutde;
	}
	
	/**
	 * Builds a new Maps LatLng on each call, carrying the coordinates but not the timestamp.
	 */
	public LatLng transfer(){
		return new LatLng(latitude, longitutde);
	}
	
	/**
	 * Location.distanceBetween writes the distance in metres into results[0], and points up to
	 * 0.99 m apart count as equal; timestamps are ignored. For example, two fixes 0.5 m apart are
	 * equal, while fixes 1.2 m apart are not. Any argument that is not a VTLatLng, null included,
	 * gives false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isTheSame = false;
		if(!(o instanceof VTLatLng)){ isTheSame = false; }
		else{
			float[] results = new float[2];
			Location.distanceBetween(getLatitude(), getLongitutde(), ((VTLatLng)o).getLatitude(), ((VTLatLng)o).getLongitutde(), results);
			if(results.length>0){
				if(results[0]> 0.99F){
					isTheSame = false;
				}else{
					isTheSame = true;
				}
			}else{
				isTheSame = true;
			}
		}
		return isTheSame;
	}

    @Override
    public int hashCode() {
        String hashitem = "VTLatLng";
        int total = hashitem.hashCode();
        total += Double.doubleToLongBits(this.latitude);
        total += Double.doubleToLongBits(this.longitutde);
        // equals matches points within a distance, so only a value shared by all points stays consistent with it.
        return hashitem.hashCode();
    }
	
	@Override
	public String toString() {
	    StringBuilder str = new StringBuilder();
	    str.append("(").append(getLatitude()).append(", ").append(getLongitutde()).append(")");
	    return str.toString();
	}
}
