/*
 * Holds one raw GPS fix as a serializable waypoint, built either from stored column values or
 * copied from an Android Location.
 */
package com.dalnetix.pelmeno.android.verttracker.db;

import android.location.Location;

import java.io.Serializable;
import java.util.Date;

public class RawWayPointEntity extends com.dalnetix.pelmeno.android.verttracker.db.WayPointInterface implements Serializable  {
	private static final long serialVersionUID = -6505317164484361493L;

	public RawWayPointEntity(long id, double altitude, double longitude,
			double latitude, double speed, double course, Date timestamp,
			double accuracy) {
		super(id, altitude, longitude, latitude, speed, course, timestamp,
				accuracy);
	}
	
	public RawWayPointEntity(Location location) {
		super();
		
		// An id of -1 marks a fix that is not yet stored; RawWayPointHandler.insert later sets the
		// row id through setId.
		this.id = -1;
		this.altitude = location.getAltitude();
		this.longitude = location.getLongitude();
		this.latitude = location.getLatitude();
		this.speed = location.getSpeed();
		this.course = location.getBearing();
		// Location.getTime gives epoch milliseconds, the same unit the handler writes to its
		// integer timestamp column.
		this.timestamp = new Date(location.getTime());
		this.accuracy = location.getAccuracy();
	}
}
