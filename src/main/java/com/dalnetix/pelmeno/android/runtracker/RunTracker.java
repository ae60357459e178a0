package com.dalnetix.pelmeno.android.runtracker;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.RawWayPointEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity.TrackSegmentType;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointEntity;
import com.dalnetix.pelmeno.android.verttracker.util.DateUtil;

import java.util.Date;
import java.util.LinkedList;

public class RunTracker {
	/**
	 * Milliseconds, compared with Location.getTime differences.
	 */
	public static final double MIN_TIME_INTERVAL = 100.0;
	DatabaseHandler db;
	TrackEntity track;
	TrackSegmentEntity tmpTrackSegment;
	TrackSegmentEntity trackSegment;
	Location prevVertLocation;
	Location prevHorizontalLocation;
	private boolean isRecording = false;
	public static final String ID = "RunTracker.ID";
	public static final String TAG = "RunTracker";
	private static final String LIVE_PASS_PREFS = "PelmeNoPrefs";
	private boolean hasWrittenData = false;
	private boolean isDebug = false;
	
	int skippedCount;

	VerticalRollingAverage verticalRollingAverage;
	AltitudeAdjuster altAdjuster;
	
	public RunTracker(final Context context) {
		db = new DatabaseHandler(context);
	}
	
	public void close() {
		db.close();
	}
	
	public boolean isRecording() {
		return this.isRecording;
	}
	
	public TrackSegmentType getDirection() {
		return trackSegment == null ? TrackSegmentType.UNKNOWN : trackSegment.getType(); 
	}

	/**
	 * adjustMiles is true only for fixes that pass the altitude check.
	 */
	private void addWayPoint(Location location, TrackSegmentEntity trackSegment, boolean adjustMiles) {
		db.saveWayPoint(new WayPointEntity(trackSegment, location, adjustMiles));
	}
	
	private void deleteAllUnknownWaypoints() {
		db.deleteAllUnknownWaypoints();
	}

	private void updateAllUnknownWaypoints(TrackSegmentEntity trackSegment) {
		db.updateAllUnknownWaypoints(trackSegment);
		
	}
	
private static class Filter {
		
	int filterPasses = 0;
	double mPreviousHysteresisAltitude = 0.0;
	double mPreviousAltitude = 0.0;
		
	public Filter() {
	}
		
	private double lowPassFilter(Location newLocation, Location previousLocation) {
		
		// Time constant in meters, added to the distance between two recent GPS points to determine
		// the weight to give to the most recent GPS point.
		//
		// A small time constant allows more of the most recent GPS point through
		// A large time constant favors older GPS points
		final double mLowPassTimeConstant = 10.0;
		
		// The hysteresis gate in meters.  Do not update if the new altitude is within the previous altitude plus or minus hysteresis constant.
		final double mHysteresisConstant = 1.0;
		
		// The first pass seeds both altitudes from the previous fix.
		if(filterPasses == 0)
		{
			mPreviousHysteresisAltitude = previousLocation.getAltitude();
			mPreviousAltitude = previousLocation.getAltitude();
		}
		
		final double distanceMeters = newLocation.distanceTo(previousLocation);
		final double filteredAltitude;
		
		if(distanceMeters + mLowPassTimeConstant == 0.0)
		{
			filteredAltitude = mPreviousAltitude;
		}
		else
		{
			final double newAltitudeWeight = distanceMeters/(distanceMeters+mLowPassTimeConstant);
			// Example: a distance of 10 with a constant of 10 gives a weight of 0.5, so a new
			// altitude of 110 over 100 filters to 105.
			filteredAltitude = newLocation.getAltitude() * (newAltitudeWeight) + (1 - newAltitudeWeight) * mPreviousAltitude;
		}
		
		final double outputAltitude;
		
		// Output moves only when the filtered value leaves ±1 m around the previous output.
		if(filteredAltitude > mPreviousHysteresisAltitude + mHysteresisConstant)
		{
			outputAltitude = filteredAltitude;
		}
		else if(filteredAltitude < mPreviousHysteresisAltitude - mHysteresisConstant)
		{
			outputAltitude = filteredAltitude;
		}
		else
		{
			outputAltitude = mPreviousHysteresisAltitude;
		}

		mPreviousHysteresisAltitude = outputAltitude;
		mPreviousAltitude = filteredAltitude;
		
		filterPasses++;
		
		return outputAltitude;
	}
	
	}

	private void updateHorizontalLocation(Location curHorizontalLocation) {
		tmpTrackSegment.updateLocationDistance(prevHorizontalLocation, curHorizontalLocation);
		track.updateLocationDistance(prevHorizontalLocation, curHorizontalLocation);
	}
	
	/**
	 * Tracks the altitude extremes since the last confirmed point and applies them when the
	 * direction changes.
	 */
	private class AltitudeAdjuster {

		Location lastMaxAltitudeLocation;
		Location lastMinAltitudeLocation;
		Location prevVertLocationBeforeDirectionChange;
		
		public AltitudeAdjuster() {
			reset();
		}

		public void resetPrevVerticalBeforeChange() {
			prevVertLocationBeforeDirectionChange = null;
		}
		
		public void endRun() {
			Log.d(TAG, "startLift: max=" + lastMaxAltitudeLocation + " min=" + lastMinAltitudeLocation);
			// A run is closed at its lowest altitude; endLift uses the highest.
			track.makeAdjustments(prevVertLocationBeforeDirectionChange, lastMinAltitudeLocation);
			tmpTrackSegment.makeAdjustments(prevVertLocationBeforeDirectionChange, lastMinAltitudeLocation);
			lastMaxAltitudeLocation = null;
			lastMinAltitudeLocation = null;
			prevVertLocationBeforeDirectionChange = null;
		}

		public void endLift() {
			Log.d(TAG, "startRun: max=" + lastMaxAltitudeLocation + " min=" + lastMinAltitudeLocation);
			track.makeAdjustments(prevVertLocationBeforeDirectionChange, lastMaxAltitudeLocation);
			tmpTrackSegment.makeAdjustments(prevVertLocationBeforeDirectionChange, lastMaxAltitudeLocation);
			lastMaxAltitudeLocation = null;
			lastMinAltitudeLocation = null;
			prevVertLocationBeforeDirectionChange = null;
		}

		public void reset() {
			lastMaxAltitudeLocation = null;
			lastMinAltitudeLocation = null;	
		}

		public void updatePrevvVertLocationBeforeDirectionChange(Location location) {
			prevVertLocationBeforeDirectionChange = location;
			reset();
		}

		public void updateMinMaxLocation(Location location) {
			if (lastMaxAltitudeLocation == null || location.getAltitude() > lastMaxAltitudeLocation.getAltitude()) {
				lastMaxAltitudeLocation = location;
			}
			if (lastMinAltitudeLocation == null || location.getAltitude() < lastMinAltitudeLocation.getAltitude()) {
				lastMinAltitudeLocation = location;
			}
		}
}
	
	private void updateVerticalLocationBasedOnPreviousDirection(Location curVertLocation) {
		
		int liftStartDistanceInMeters = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getLiftStartDistanceInMeters();
		int liftStartVerticalAscentInMeters = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getLiftStartVerticalAscentInMeters();
		int runStartDistanceInMeters = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getRunStartDistanceInMeters();
		int runStartVerticalDescentInMeters = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getRunStartVerticalDescentInMeters();
		
		// Totals are updated before the direction decision, because the thresholds below read the
		// tmpTrackSegment totals.
		tmpTrackSegment.updateLocationAltitude(prevVertLocation, curVertLocation);
		tmpTrackSegment.updateLocationDistance(prevHorizontalLocation, curVertLocation);
		track.updateLocationAltitude(prevVertLocation, curVertLocation);
		track.updateLocationDistance(prevHorizontalLocation, curVertLocation);
		
		// From UNKNOWN, only the accumulated tmp totals decide. Once a direction is set, a per-fix
		// altitude change must first point the other way.
		switch (getDirection()) {
		case UNKNOWN:
			// if we are going up enough, start a lift
			if (tmpTrackSegment.getVertDistanceUp() > liftStartVerticalAscentInMeters && tmpTrackSegment.getDistanceUp() > liftStartDistanceInMeters) {
				startLift(curVertLocation);
			} else if (tmpTrackSegment.getVertDistanceDown() > runStartVerticalDescentInMeters && tmpTrackSegment.getDistanceDown() > runStartDistanceInMeters) {
				// if we are going down enough, start a run
				startRun(curVertLocation);
			}
			break;
		case ASCENT:
			// if we keep going up, continue
			switch (getDirectionAltitudeChange(curVertLocation)) {
			case ASCENT:
				continueLiftAscent(curVertLocation);
				break;
			case DESCENT:
				// if we are going down enough, start a run
				if (tmpTrackSegment.getVertDistanceDown() > runStartVerticalDescentInMeters && tmpTrackSegment.getDistanceDown() > runStartDistanceInMeters) {	
					startRun(curVertLocation);
				}
				break;
			case UNKNOWN:
				// if we stay in the same range, do nothing
				break;
			}
			break;
		case DESCENT:
			switch (getDirectionAltitudeChange(curVertLocation)) {
			case ASCENT:
				// if we are going up enough, start a lift
				if (tmpTrackSegment.getVertDistanceUp() > liftStartVerticalAscentInMeters && tmpTrackSegment.getDistanceUp() > liftStartDistanceInMeters) {								
					startLift(curVertLocation);
				}
				break;
			case DESCENT:
				// if we keep going down, continue
				continueRunDescent(curVertLocation);
				break;
			case UNKNOWN:
				// if we stay in the same range, do nothing
				break;
			}
			break;
		}
	}

	private void updateLocation(Location curVertLocation) {

		// add the location to a rolling average
		verticalRollingAverage.adjustVertical(curVertLocation);

		// Speed window: the minimum is inclusive and the maximum exclusive. Fixes failing it have
		// still entered the rolling average.
		if (speedCheck(curVertLocation)) {
			
			// we will update the statistics based on speed for any location that passes the speed check.
			tmpTrackSegment.updateLocationSpeed(prevVertLocation, curVertLocation);
			track.updateLocationSpeed(prevVertLocation, curVertLocation);
						
			if (timeIntervalCheck(curVertLocation)) {
			
					if (altitudeCheck(curVertLocation)) {
						// first check direction - this is only done for location updates that pass the altitude threshold
						addWayPoint(curVertLocation, tmpTrackSegment, true);
						updateVerticalLocationBasedOnPreviousDirection(curVertLocation);
						// A vertical move advances both references. A horizontal move advances
						// only the horizontal one.
						prevVertLocation = curVertLocation;
						prevHorizontalLocation = curVertLocation;
					} else if (distanceCheck(curVertLocation)) {
						// we include waypoints for all horizontal movement that passes determined thresholds
						addWayPoint(curVertLocation, tmpTrackSegment, false);
						updateHorizontalLocation(curVertLocation);
						prevHorizontalLocation = curVertLocation;
					} else {
						// The waypoint is kept, but neither reference advances, so small moves
						// accumulate against the same base.
						addWayPoint(curVertLocation, tmpTrackSegment, false);
					}

				// this needs to run at every time interval
				altAdjuster.updateMinMaxLocation(curVertLocation);
			}
		}
	}
	
	public void setCurrentLocation(Location location) {
		Log.d(TAG, "RunTrackerMonitor: " + location.getLatitude() + location.getLongitude());
		if (isRecording) {
			Log.d(TAG, "RunTrackerMonitor: isRecording");
			if (isDebug) {
				db.saveRawWayPoint(new RawWayPointEntity(location));
			}	
			
			Log.d(TAG, "RunTrackerMonitor: check if track is null");
			if (track == null) {
				Log.d(TAG, "RunTrackerMonitor: track is null");
				// calculate the date
				final Date date = new Date(location.getTime());
				// Reuses the stored track for the fix's date. Because it already exists in the
				// database, hasWrittenData is set without saving.
				TrackEntity trackEntity = db
						.getTrackByDate(date);
				if (trackEntity == null) {
					trackEntity = new TrackEntity(location);
					track = trackEntity;
					saveTrack();
				} else {
					track = trackEntity;
					hasWrittenData = true;
				}
			}
    		
    		double horizontalAccuracyThreshold =  PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getHorizontalAccuracy();
    		
    		int gpsLockSkipCount = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getGpsLockCount();
    		
    		Log.d(TAG, "RunTrackerMonitor: location.hasAltitude() = " + location.hasAltitude());
    		Log.d(TAG, "RunTrackerMonitor: location.hasAccuracy() = " + location.hasAccuracy());
    		Log.d(TAG, "RunTrackerMonitor: location.hasSpeed() = " + location.hasSpeed());
    		
    		Log.d(TAG, "RunTrackerMonitor: location.getAccuracy() = " + location.getAccuracy());

			// Needs altitude, accuracy and speed, and accuracy strictly below the threshold.
			// Rejected fixes do not advance skippedCount.
			if (location.hasAltitude() && location.hasAccuracy() && location.hasSpeed() && location.getAccuracy() < horizontalAccuracyThreshold) {
				Log.d(TAG, "RunTrackerMonitor: should update the run tracker");
				// we will only start the run tracker algorithms once the number
				// valid gps points is greater than the locked index
				skippedCount++;
				Log.d(TAG, "location altitude: " + location.getAltitude());
				if (skippedCount > gpsLockSkipCount) {

					// Both segments start at the same fix. trackSegment is replaced by
					// tmpTrackSegment on the first lift or run.
					if (trackSegment == null) {
						// we will create the initial track segment, to write to the database. the tmpTrackSegment will be swapped out when needed. these should only be saved when there is a direction change
						trackSegment = new TrackSegmentEntity(track, location);
					}

					if (tmpTrackSegment == null) {
						// we will create the initial track segment, to write to the database. the tmpTrackSegment will be swapped out when needed. these should only be saved when there is a direction change
						tmpTrackSegment = new TrackSegmentEntity(track,
								location);
					}

					// The first used fix only seeds the references; it gets no waypoint and
					// updates no statistics.
					if (prevVertLocation == null) {
						// Important, we must capture the prevLocation
						prevVertLocation = location;
						prevHorizontalLocation = location;
					} else {
						this.updateLocation(location);
					}
				}
			} else {
				Log.d(TAG, "RunTrackerMonitor: location is 0");
			}
		}
	}
	
	public void startRecording() {
		isRecording = true;
		hasWrittenData = false;
		skippedCount = 0;
		this.startTrack();
	}

	private void startTrack() {
		verticalRollingAverage = new VerticalRollingAverage();
		altAdjuster = new AltitudeAdjuster();
		prevVertLocation = null;
		prevHorizontalLocation = null;
		if (track != null) {
			// The track is kept only if its date equals today's exact millisecond value.
			if (track.getDate().getTime() != DateUtil.getToday().getTime()) {
				track = null;
			}
		}
		startTrackSegment();
	}

	private void startTrackSegment() {
		// delete all unknown waypoints
		deleteAllUnknownWaypoints();
		trackSegment = null;
		tmpTrackSegment = null;
		altAdjuster.resetPrevVerticalBeforeChange();
	}

	public void stopRecording() {
		if (!isRecording) {
			return;
		}
		isRecording = false;
		saveData();
		// saveData runs first so that unknown waypoints are attached to the current segment. Only
		// those left over are then deleted.
		this.deleteAllUnknownWaypoints();
		// we will clear the current track now.
		track = null;
	}

	private void continueLiftAscent(Location curVertLocation) {
		// Marks this fix as the latest confirmed point in the current direction and clears the
		// min/max, so the extremes only cover fixes after it.
		altAdjuster.updatePrevvVertLocationBeforeDirectionChange(curVertLocation);
		trackSegment.addTrackSegment(tmpTrackSegment);
		// swap out the up track segment, this will hold the new data
		
		saveData();
		
		tmpTrackSegment = new TrackSegmentEntity(track, curVertLocation);
	}

	private void continueRunDescent(Location curVertLocation) {
		altAdjuster.updatePrevvVertLocationBeforeDirectionChange(curVertLocation);
		trackSegment.addTrackSegment(tmpTrackSegment);
		// Runs are also added to the track totals; continueLiftAscent adds only to trackSegment.
		track.addTrackSegment(tmpTrackSegment);

		// save the data at the end of each run
		saveData();
		tmpTrackSegment = new TrackSegmentEntity(track, curVertLocation);
	}

	private void startRun(Location curVertLocation) {
		// set the adjusted altitude for the
		// end of previous lift
		altAdjuster.endLift();
		track.incrementRuns();
		// start a new trackSegment, and create a new tmpTrackSegment
		trackSegment = tmpTrackSegment;
		tmpTrackSegment = new TrackSegmentEntity(track, curVertLocation);
		trackSegment.setType(TrackSegmentType.DESCENT);
		saveData();
	}

	private void startLift(Location curVertLocation) {
		// set the adjusted altitude for the
		// end of previous run
		altAdjuster.endRun();
		// start a new trackSegment, and create a new tmpTrackSegment
		trackSegment = tmpTrackSegment;
		tmpTrackSegment = new TrackSegmentEntity(track, curVertLocation);
		trackSegment.setType(TrackSegmentType.ASCENT);
		saveData();
	}

	private void saveTrack() {
		// hasWrittenData becomes true only after a track save.
		if (track != null) {
			db.saveTrack(track);
			hasWrittenData = true;
		}
	}
	
	private void saveTrackSegment() {
		if (trackSegment != null) {
			db.saveTrackSegment(trackSegment);
			// Attaches the waypoints the database holds as unknown to the segment just saved.
			updateAllUnknownWaypoints(trackSegment);
		}
	}
	
	private void saveData() {
		saveTrack();
		saveTrackSegment();
	}
	
	private boolean altitudeCheck(Location curLocation) {
    	double minAltitudeChange = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getMinAltitudeChange();
    	double absAltDiff = Math.abs(altitudeChangeUncertainty(curLocation));
    	return absAltDiff > minAltitudeChange;
	}

	private boolean distanceCheck(Location curLocation) {		
		/**
		 * Distance Change changed Error Region Modifier - Block distance
		 * changes less then the horizontalAccuracyFactor times sum of the
		 * horizontal accuracy of the previous and current location
		 */
    	double minDistanceChange = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getMinDistanceChange();
    	double horizontalAccuracyFactor = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getHorizontalAccuracyFactor();
    	double absDistanceDifference = Math.abs(prevHorizontalLocation.distanceTo(curLocation));
		// Example: accuracies of 10 and 6, factor 0.5 and minimum 5 give a threshold of 13 m.
		return absDistanceDifference >  ((prevHorizontalLocation.getAccuracy() + curLocation.getAccuracy()) * horizontalAccuracyFactor + minDistanceChange);
	}
	
	private TrackSegmentType getDirectionAltitudeChange(Location curLocation) {
		double minAltitudeChange = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getMinAltitudeChange();
		double altChange = altitudeChangeUncertainty(curLocation);
		if (altChange < -minAltitudeChange) {
			return TrackSegmentType.DESCENT;
		} else if (altChange > minAltitudeChange) {
			return TrackSegmentType.ASCENT;
		} else {
			return TrackSegmentType.UNKNOWN;
		}
	}
	
	private double altitudeChange(Location prevLocation, Location curLocation) {
		// The difference is always taken against prevVertLocation.
		return curLocation.getAltitude() - prevVertLocation.getAltitude();
	}

	private double altitudeChangeUncertainty(Location curLocation) {
		/**
		 * vertical accuracy magnifier - Block vertical changes less then the
		 * verticalAccuracyFactor times sum of the horizontal accuracy of the
		 * previous and current location
		 */
		double verticalAccuracyFactor = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getVerticalAccuracyFactor();
		
		double curMinAlt = curLocation.getAltitude() - curLocation.getAccuracy()
				* verticalAccuracyFactor;
		double curMaxAlt = curLocation.getAltitude() + curLocation.getAccuracy()
				* verticalAccuracyFactor;
		double prvMinAlt = prevVertLocation.getAltitude() - prevVertLocation.getAccuracy()
				* verticalAccuracyFactor;
		double prvMaxAlt = prevVertLocation.getAltitude() + prevVertLocation.getAccuracy()
				* verticalAccuracyFactor;
	
		// A change counts only when the two uncertainty bands do not overlap. Example with factor
		// 1: a previous fix of 100 m ±5 gives 95..105. A current fix of 112 m ±5 gives 107..117
		// and returns 12. A current fix of 108 m gives 103..113 and returns 0.
		if (curMaxAlt < prvMinAlt || curMinAlt > prvMaxAlt) {
			return altitudeChange(prevVertLocation, curLocation);
		} else {
			return 0.0;
		}
	}
	
	private boolean speedCheck(Location curLocation) {
		double minSpeed = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getMinSpeed();
		double maxSpeed = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getMaxSpeed();
		
		return curLocation.getSpeed() >= minSpeed && curLocation.getSpeed() < maxSpeed;
	}
	
	private boolean timeIntervalCheck(Location curLocation) {
		// Measured from the last vertical point, not the last horizontal one.
		final double timeDifference = curLocation.getTime()
				- prevVertLocation.getTime();
		return (timeDifference > MIN_TIME_INTERVAL);
	}

	/**
	 * All statistics getters return 0 while no track exists.
	 */
	public double getMaxSpeed() {
		return track == null ? 0 : track.getTopSpeedDown();
	}

	public double getVertical() {
		// Only downhill vertical is reported.
		return track == null ? 0 : track.getVertDistanceDown();
	}

	public double getDistance() {
		return track == null ? 0 : track.getDistanceDown()
				+ track.getDistanceUp();
	}
	
	public double getDistanceDown() {
		return track == null ? 0 : track.getDistanceDown();
	}

	public double getAvgSpeed() {
		return track == null ? 0 : track.getAvgMovingSpeedDown();
	}

	public int getRunCount() {
		return track == null ? 0 : track.getNumRuns();
	}

	public long getTotalTime() {
		return track == null ? 0 : track.getDuration();
	}
	
	public boolean hasWrittenData() {
		return hasWrittenData;
	}

	public TrackEntity getTrack() {
		return track;
	}
	
	public TrackSegmentEntity getTrackSegment() {
		return trackSegment;
	}

    /**
     * Smooths altitude over a window bounded by both sample count and time, with both read from
     * settings on every fix.
     */
    private static class VerticalRollingAverage {
    	
    	private LinkedList<Location> samples = new LinkedList<Location>();
    	
    	public VerticalRollingAverage() {
    		// no op
    	}
    	
    	public void adjustVertical(Location location) {
			// replaces the location's altitude with the average of the recent samples
			samples.add(new Location(location));
			int movingAvgSamples = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getMovingAvgSamples();
			int maxMovingAvgTimeInMSec = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getMaxMovingAvgTimeInMSec();
			
			// Only one sample is dropped per call, so if the sample-count setting is lowered, the
			// list shrinks by one per fix.
			if (samples.size() > movingAvgSamples) {
		    	samples.removeFirst();
		    }
			Location checkLoc = samples.getFirst();
			// Drops samples older than the time window, counted back from the newest fix. With a
			// non-negative window the newest sample has a difference of zero, so the loop stops
			// before the list empties.
			while (location.getTime() - checkLoc.getTime() > maxMovingAvgTimeInMSec && !samples.isEmpty()) {
				samples.removeFirst();
				checkLoc = samples.getFirst();
			}
			
			double sumAlt = 0.0;
			for (Location sample : samples) {
				sumAlt += sample.getAltitude();
			}
			// Writes the average back into the caller's Location, so every later check sees the
			// smoothed altitude. Example: 100, 102 and 104 give 102. If the sum is zero or
			// negative, the raw altitude is kept.
			if (sumAlt > 0) {
				location.setAltitude(sumAlt/samples.size());
			}
    	}
    }
}
