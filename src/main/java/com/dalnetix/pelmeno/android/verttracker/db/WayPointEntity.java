/*
 * Holds one recorded GPS point tied to a track segment through segmentId, adding an
 * altitude-change flag to the position fields it inherits from WayPointInterface. One constructor
 * rebuilds a stored point from its values; the other captures a live Location.
 */
package com.dalnetix.pelmeno.android.verttracker.db;

import android.location.Location;

import java.io.Serializable;
import java.util.Date;

public class WayPointEntity extends WayPointInterface implements Serializable {

	private static final long serialVersionUID = 1371198783710816785L;

	long segmentId;

	boolean altChange;

	public WayPointEntity(long id, long segmentId, double altitude, double longitude, double latitude,
			double speed, double course, Date timestamp, double accuracy, boolean altChange) {
		super(id, altitude, longitude, latitude, speed, course, timestamp, accuracy );
		this.altChange = altChange;
		this.segmentId = segmentId;

	}

	/**
	 * The segment should already be inserted so that getId returns its row id; the new point's own
	 * id is -1. The Location's epoch-millisecond time becomes the timestamp.
	 */
	public WayPointEntity(TrackSegmentEntity trackSegment, Location location, boolean altChange) {
		this.id = -1;
		this.altitude = location.getAltitude();
		this.longitude = location.getLongitude();
		this.latitude = location.getLatitude();
		this.speed = location.getSpeed();
		this.course = location.getBearing();
		this.timestamp = new Date(location.getTime());
		this.accuracy = location.getAccuracy();
		this.segmentId = trackSegment.getId();
		this.altChange = altChange;
	}

	public long getSegmentId() {
		return segmentId;
	}

	public void setSegmentId(long segmentId) {
		this.segmentId = segmentId;
	}

	public boolean isAltChange() {
		return altChange;
	}

	public void setAltChange(boolean altChange) {
		this.altChange = altChange;
	}



}
