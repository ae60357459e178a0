/*
 * Turns a stream of Android location fixes into one stored track per day, split into lift (ascent)
 * and run (descent) segments and persisted through DatabaseHandler. startRecording resets
 * per-recording state, and each setCurrentLocation call filters the fix and discards the first
 * gpsLockCount fixes that pass. It then hands the fix to updateLocation, which smooths altitude,
 * applies speed and time filters and stores a waypoint. Altitude moves beyond the combined
 * accuracy bands drive a direction state machine that commits, promotes and saves segments.
 * stopRecording saves pending data and forgets the track, and every threshold is reread from the
 * shared settings cache on each call.
 */
package com.dalnetix.pelmeno.android.runtracker.service;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService.SyncState;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity.TrackSegmentType;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointEntity;
import com.dalnetix.pelmeno.android.verttracker.util.DateUtil;

import java.util.Date;
import java.util.LinkedList;

public class RunTrackerManager {
	private static final String LOGTAG = "RunTrackerManager";
	
	/**
	 * isRecording gates setCurrentLocation; hasWrittenData turns true once the day's track has
	 * been saved or found in the database.
	 */
	private boolean isRecording=false;
	private boolean hasWrittenData=false;
	/**
	 * Cleared by stopRecording, and by startTrack when it is dated other than today, so a later
	 * fix reloads or creates it.
	 */
	private TrackEntity trackOfToday;
	private DatabaseHandler db;
	/**
	 * prevVertLocation is the last fix accepted as an altitude change; prevHorizontalLocation is
	 * the last fix accepted for distance or altitude.
	 */
	private Location prevHorizontalLocation, prevVertLocation;
	/**
	 * getDirection reads the committed segment, while tmpTrackSegment gathers stats since the last
	 * commit or switch.
	 */
	private TrackSegmentEntity trackSegment;
	private TrackSegmentEntity tmpTrackSegment;
	private VerticalRollingAverage verticalRollingAverage;
	private AltitudeAdjuster altAdjuster;
	/**
	 * Counts fixes that passed the quick filter since startRecording, including those already past
	 * the lock.
	 */
	private int skippedCachedGpsLocationCount;
	
	
	public RunTrackerManager(Context context){
		db = new DatabaseHandler(context);
	}
	
	public void startRecording(){
		Log.d(LOGTAG,"RunTrackerService start recording" );
		isRecording=true;
		hasWrittenData=false;
		skippedCachedGpsLocationCount=0;
		startTrack();
	}
	
	private void startTrack(){
		verticalRollingAverage = new VerticalRollingAverage();
		altAdjuster = new AltitudeAdjuster();
		
		prevVertLocation = null;
		prevHorizontalLocation = null;
		// Do not allow a track that is initialized on one date and finished on another!
		if (trackOfToday!=null && 
			trackOfToday.getDate().getTime()!=DateUtil.getToday().getTime()){
			trackOfToday=null;
		}
		
		startTrackSegment();
	}
	
	private void startTrackSegment(){
		// Discards waypoints still held as unknown; saveTrackSegment otherwise links them to the
		// segment it saves.
		deleteAllUnknownWaypoints();
		trackSegment = null;
		tmpTrackSegment=null;
		altAdjuster.resetPrevVerticalBeforeChange();
	}
	
	public void stopRecording(){
		if (isRecording){
			Log.d(LOGTAG,"RunTrackerService stop recording" );
			isRecording=false;
			// Saving first links pending waypoints to the current segment, so only those still
			// unknown afterwards are deleted; the isRecording guard makes repeated calls no-ops.
			saveData();
			deleteAllUnknownWaypoints();
			trackOfToday=null;
		}
	}
	
	private void deleteAllUnknownWaypoints(){
		db.deleteAllUnknownWaypoints();
	}
	
	private void updateAllUnknownWaypoints(TrackSegmentEntity trackSegment){
		db.updateAllUnknownWaypoints(trackSegment);
	}
	
	private void addWayPoint(Location location, TrackSegmentEntity trackSegment, boolean altChange){
		db.saveWayPoint(new WayPointEntity(trackSegment, location, altChange));
	}
	
	/**
	 * Writes the track, then the committed segment and its pending waypoints; either step is
	 * skipped while its entity is null.
	 */
	private void saveData(){
		saveTrack();
		saveTrackSegment();
	}
	
	private void saveTrack(){
		if(trackOfToday!=null){
			db.saveTrack(trackOfToday);
			// Only a successful save path sets the flag; a null track leaves it unchanged.
			hasWrittenData=true;
		}
	}
	
	private void saveTrackSegment(){
		if (trackSegment!=null){
			db.saveTrackSegment(trackSegment);
			updateAllUnknownWaypoints(trackSegment);
		}
	}
	
	public boolean trackExists(TrackEntity track){
		return db.trackExists(track);
	}
	
	public void close(){
		db.close();
	}
	
	// TODO: refactor how stopping and clearing track data is handled.
		public void clearTrackData(TrackEntity track){
			// A null track is ignored, and the in-memory trackOfToday is not cleared here.
			if (track != null){
				db.deleteTrack(track);
			}
		}

	public void setCurrentLocation(Location location) {
		if(!isRecording || location==null || PelmeNoCache.sharedCache().getAppSettings()==null){
			return;
		}
		Log.d(LOGTAG,"RunTrackerService check location " + location + " by filter" );
		// The first usable call of a recording looks the track up by the fix's own date, not by
		// DateUtil.getToday, and saves a new track when none exists.
		if(trackOfToday  == null){
			Date locationDate = new Date(location.getTime());
			TrackEntity trackOfTodayFromDb = db.getTrackByDate(locationDate);
			if(trackOfTodayFromDb == null){
				trackOfToday = new TrackEntity(location);
				saveTrack();
			}
			else{
				hasWrittenData=true;
				trackOfToday = trackOfTodayFromDb;
			}
		}
		
		// Quickly filter out bad locations. Any further calculations are expensive
		double threshold = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getHorizontalAccuracy();
		int gpsLockCount = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getGpsLockCount();
		// Rejected fixes do not advance the lock counter; with a threshold of 20, a fix with
		// accuracy exactly 20 is dropped.
		if(!location.hasAltitude() ||
				!location.hasAccuracy() ||
				!location.hasSpeed() ||
				location.getAccuracy() >= threshold){
			Log.d(LOGTAG,"RunTrackerService location hasn't meet requirement");
			return;
		}
		
		skippedCachedGpsLocationCount++;
		// With gpsLockCount 3, fixes one to three only count, and the fourth is the first
		// processed.
		if(skippedCachedGpsLocationCount > gpsLockCount){
			if (trackSegment == null){
				trackSegment = new TrackSegmentEntity(trackOfToday, location);
			}
			if(tmpTrackSegment== null){
				tmpTrackSegment = new TrackSegmentEntity(trackOfToday, location);
			}
				
			// The first fix after the lock only seeds both reference points and both segments, and
			// stores no waypoint.
			if(prevVertLocation==null){
				prevVertLocation = location;
				prevHorizontalLocation=location;
			}
			else
			{	
				updateLocation(location);
			}
		}
	}
	
	private void updateLocation(Location location){
		// Overwrites the fix's altitude with the rolling average, so every later check and the
		// stored waypoint use the smoothed value.
		verticalRollingAverage.adjustVertical(location);
		Log.d(LOGTAG,"RunTrackerService start final location filter.");
		
		if(!speedCheck(location)){
			Log.d(LOGTAG,"RunTrackerService ending by final location filter (speed).");
			return;
		}
	
		// Speed stats are updated before the time check, so a fix arriving too soon still counts
		// toward speed.
		tmpTrackSegment.updateLocationSpeed(prevVertLocation, location);
		trackOfToday.updateLocationSpeed(prevVertLocation, location);
		
		// The interval is measured from prevVertLocation, not from the previous fix, in
		// milliseconds.
		if(!timeIntervalCheck(location)){
			Log.d(LOGTAG,"RunTrackerService ending by final location filter (time).");
			return;
		}
		Log.d(LOGTAG,"RunTrackerService passed the location filter");

		if (altitudeCheck(location)){
			addWayPoint(location, tmpTrackSegment, true);
			// Runs before prevVertLocation moves, because the state machine compares the new fix
			// against the old reference.
			updateVerticalLocationBasedOnPreviousDirection(location);
			prevVertLocation = location;
			prevHorizontalLocation = location;
		}
		else if (distanceCheck(location)){
			addWayPoint(location, tmpTrackSegment, false);
			updateHorizontalLocation(location);
			prevHorizontalLocation = location;
		}
		else
		{
			// Stored without moving either reference, so small moves add up until one threshold is
			// crossed.
			addWayPoint(location, tmpTrackSegment, false);
		}
		
		// Highest and lowest points are tracked for every fix that reaches this point, whichever
		// branch stored it.
		altAdjuster.updateMinMaxLocation(location);
	
	}
	
	private boolean speedCheck(Location location){
		double minSpeed = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getMinSpeed();
		double maxSpeed = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getMaxSpeed();
		// Half-open range: with min 1 and max 30, speed 30 is rejected and speed 1 accepted.
		return (location.getSpeed()>=minSpeed && location.getSpeed() < maxSpeed );
	}
	
	private boolean timeIntervalCheck(Location location){
	    return  ( ( ((double)(location.getTime() - prevVertLocation.getTime())))>MIN_TIME_INTERVAL );
	}
	
	public static final double MIN_TIME_INTERVAL = 100.0;

	/**
	 * With minAltChange 5, a band-separated change of 4 fails and one of 6 passes.
	 */
	private boolean altitudeCheck(Location location){
		double minAltChange = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getMinAltitudeChange();
		return  ( Math.abs( AltitudeUncertainty(location) )>minAltChange);
	}
	
	/**
	 * Each fix gets a band of altitude plus or minus accuracy times the factor; with factor 1,
	 * prev 100±5 is [95,105]. A new fix at 108±4 ([104,112]) overlaps and returns 0, while 112±4
	 * ([108,116]) returns the raw difference 12, not the gap.
	 */
	private double AltitudeUncertainty(Location location){
		double verticalAccuracyFactor = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getVerticalAccuracyFactor();
		double thisAltMin = location.getAltitude() - location.getAccuracy()*verticalAccuracyFactor;
		double thisAltMax = location.getAltitude() + location.getAccuracy()*verticalAccuracyFactor;
		double prevAltMin = prevVertLocation.getAltitude() - prevVertLocation.getAccuracy()*verticalAccuracyFactor;
		double prevAltMax = prevVertLocation.getAltitude() + prevVertLocation.getAccuracy()*verticalAccuracyFactor;
		
		if (thisAltMax>=prevAltMin && thisAltMin<=prevAltMax ){
			return 0.0;
		}
		else{
			return altitudeChange(prevVertLocation, location);
		}
	}
			
	private double altitudeChange(Location lastLocation, Location location){
		// Reads the field prevVertLocation; the sole caller passes that same field as
		// lastLocation.
		return (location.getAltitude() - prevVertLocation.getAltitude());
	}
	
	private boolean distanceCheck(Location location){
		double minDistanceChange = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getMinDistanceChange();
		double horizontalAccuracyFactor = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getHorizontalAccuracyFactor();
		// Needed distance grows with both accuracies: with min 10, factor 0.5 and accuracies 8 and
		// 6, the move must exceed 17 m.
		return ( Math.abs(prevHorizontalLocation.distanceTo(location))>(
					minDistanceChange + 
					horizontalAccuracyFactor*(prevHorizontalLocation.getAccuracy()+location.getAccuracy())));
	}

	private void updateVerticalLocationBasedOnPreviousDirection(Location location){
		int liftStartDistanceInMeters = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getLiftStartDistanceInMeters();
		int liftStartVerticalAscentInMeters = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getLiftStartVerticalAscentInMeters();
		int runStartDistanceInMeters = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getRunStartDistanceInMeters();
		int runStartVerticalDescentInMeters = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getRunStartVerticalDescentInMeters();
		// Stats absorb this fix before the switch, so the thresholds below see distances that
		// include it.
		tmpTrackSegment.updateLocationAltitude(prevVertLocation, location);
		tmpTrackSegment.updateLocationDistance(prevHorizontalLocation, location);
		trackOfToday.updateLocationAltitude(prevVertLocation, location);
		trackOfToday.updateLocationDistance(prevHorizontalLocation, location);
		// see where we are again
		switch (getDirection()) {
		case UNKNOWN:
			if(tmpTrackSegment.getVertDistanceUp()>liftStartVerticalAscentInMeters &&
				tmpTrackSegment.getDistanceUp()>liftStartDistanceInMeters  ){
				startLift(location);
			}
			else if (tmpTrackSegment.getVertDistanceDown()>runStartVerticalDescentInMeters &&
					 tmpTrackSegment.getDistanceDown()>runStartDistanceInMeters){
				startRun(location);
			}
			break;
		case ASCENT:
			// if we have reversed direction
			switch (getDirectionAltitudeChange(location)){
			case ASCENT:
				continueLiftAscent(location);
				break;
			case DESCENT:
				if (tmpTrackSegment.getVertDistanceDown()>runStartVerticalDescentInMeters &&
					tmpTrackSegment.getDistanceDown()>runStartDistanceInMeters){
					startRun(location);
				}
				break;
			case UNKNOWN:
				break;
			}
			
			break;
		case DESCENT:
			switch (getDirectionAltitudeChange(location)){
			case ASCENT:
				if(	tmpTrackSegment.getVertDistanceUp()>liftStartVerticalAscentInMeters &&
					tmpTrackSegment.getDistanceUp()>liftStartDistanceInMeters){
					startLift(location);
				}
				break;
			case DESCENT:
				continueRunDescent(location);
				break;
			case UNKNOWN:
				break;
			}
			break;
		}
	}
	
	public TrackSegmentType getDirection(){
		// Stays UNKNOWN until the first startLift or startRun after a segment reset.
		if(trackSegment==null){
			return TrackSegmentType.UNKNOWN;
		}
		else{
			return trackSegment.getType();
		}
	}

	private void continueLiftAscent(Location lastLiftAscent){
		// Marks this fix as the last one before any direction change and restarts the min and max
		// tracking from it.
		altAdjuster.updatePrevvVertLocationBeforeDirectionChange(lastLiftAscent);
		trackSegment.addTrackSegment(tmpTrackSegment);
		saveData();
		tmpTrackSegment = new TrackSegmentEntity(trackOfToday,lastLiftAscent);
	}
	
	private void continueRunDescent(Location lastRunDescent){
		altAdjuster.updatePrevvVertLocationBeforeDirectionChange(lastRunDescent);
		trackSegment.addTrackSegment(tmpTrackSegment);
		// Unlike continueLiftAscent, a run also merges tmp into the day's track.
		trackOfToday.addTrackSegment(tmpTrackSegment);
		saveData();
		tmpTrackSegment = new TrackSegmentEntity(trackOfToday, lastRunDescent);
	}
	
	private void startRun(Location lastRunDescent){
		// Lift adjustments are applied to tmp before it is promoted, so the committed DESCENT
		// segment includes them.
		altAdjuster.endLift();
		trackOfToday.incrementRuns();
		trackSegment = tmpTrackSegment;
		tmpTrackSegment = new TrackSegmentEntity(trackOfToday,lastRunDescent);
		trackSegment.setType(TrackSegmentType.DESCENT);
		saveData();
		
		// A day already marked fully synced is flagged PushSegment and saved again so the new run
		// can be pushed.
		if (trackOfToday!=null && trackOfToday.getSyncStatus()==SyncState.SyncComplete){
			trackOfToday.setSyncStatus(SyncState.PushSegment);
			db.saveTrack(trackOfToday);
		}
		
	}
	
	private void startLift(Location lastLiftAscent){
		// Run adjustments use the lowest point; no counter changes for lifts.
		altAdjuster.endRun();
		trackSegment = tmpTrackSegment;
		tmpTrackSegment = new TrackSegmentEntity(trackOfToday,lastLiftAscent);
		trackSegment.setType(TrackSegmentType.ASCENT);
		saveData();
	}
	
	private TrackSegmentType getDirectionAltitudeChange(Location location){
		double minAltChange = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getMinAltitudeChange();
		double delta = AltitudeUncertainty(location);
		
		// With minAltChange 5, a delta of -6 is DESCENT, 6 is ASCENT, and anything from -5 to 5 is
		// UNKNOWN.
		if (delta<-minAltChange){
			return TrackSegmentType.DESCENT;
		}
		else if (delta>minAltChange){
			return TrackSegmentType.ASCENT;
		}
		else{
			return TrackSegmentType.UNKNOWN;
		}
	}

	private void updateHorizontalLocation(Location location){
		tmpTrackSegment.updateLocationDistance(prevHorizontalLocation, location);
		trackOfToday.updateLocationDistance(prevHorizontalLocation, location);
	}	
	
	public TrackEntity getTrackOfToday() {
		if(trackOfToday == null){
			// Loads by today's date only when nothing is cached, may still return null, and keeps
			// the loaded track for later setCurrentLocation calls.
			TrackEntity trackOfTodayFromDb = db.getTrackByDate(DateUtil.getToday());
			if(trackOfTodayFromDb != null){
				trackOfToday = trackOfTodayFromDb;
			}
		}
		return trackOfToday;
	}
	
	public long getTotalTime(){
		// Every getter here returns 0 while no track is loaded.
		return (trackOfToday==null?0: trackOfToday.getDuration());
	}
	
	public boolean hasWrittenData() {
		return hasWrittenData;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public double getMaxSpeed() {
		return (trackOfToday==null?0:trackOfToday.getTopSpeedDown());
	}

	public double getVertical() {
		return (trackOfToday==null?0:trackOfToday.getVertDistanceDown());
	}

	public double getDistance() {
		// Total distance is the sum of up and down distance.
		return (trackOfToday==null?0:(trackOfToday.getDistanceDown()+trackOfToday.getDistanceUp()));
	}

	public double getAvgSpeed() {
		return (trackOfToday==null?0:trackOfToday.getAvgMovingSpeedDown());
	}

	public int getRunCount() {
		return (trackOfToday==null?0:trackOfToday.getNumRuns());
	}

	/**
	 * Inner class that reads and adjusts the outer trackOfToday and tmpTrackSegment, keeping the
	 * highest and lowest fix since its last reset.
	 */
	private class AltitudeAdjuster {
		Location prevVertLocationBeforeDirectionChange;
		Location lastMaxAltitudeLocation;
		Location lastMinAltitudeLocation;
		
		public AltitudeAdjuster(){
			this.reset();
		}
		
		public void resetPrevVerticalBeforeChange(){
			prevVertLocationBeforeDirectionChange = null;
		}
		
		public void endRun(){
			// prevVertLocationBeforeDirectionChange is null when no continue call has happened
			// since the last segment start or direction switch.
			trackOfToday.makeAdjustments(prevVertLocationBeforeDirectionChange, lastMinAltitudeLocation);
			tmpTrackSegment.makeAdjustments(prevVertLocationBeforeDirectionChange, lastMinAltitudeLocation);
			this.reset();
			this.prevVertLocationBeforeDirectionChange = null;
		}
	
		public void endLift(){
			trackOfToday.makeAdjustments(prevVertLocationBeforeDirectionChange, lastMaxAltitudeLocation);
			tmpTrackSegment.makeAdjustments(prevVertLocationBeforeDirectionChange, lastMaxAltitudeLocation);
			this.reset();
			this.prevVertLocationBeforeDirectionChange = null;
		}
		
		/**
		 * Clears only the extremes; the pre-change location is cleared separately.
		 */
		public void reset(){
			lastMaxAltitudeLocation = null;
			lastMinAltitudeLocation = null;
		}

		public void updatePrevvVertLocationBeforeDirectionChange(Location location){
			this.prevVertLocationBeforeDirectionChange = location;
			// Extremes restart so they cover only fixes after this point.
			this.reset();
		}
		
		public void updateMinMaxLocation(Location location){
			// Strict comparisons keep the earlier fix when altitudes tie.
			if (this.lastMaxAltitudeLocation==null || location.getAltitude()>this.lastMaxAltitudeLocation.getAltitude()){
				this.lastMaxAltitudeLocation = location;
			}
			
			if(this.lastMinAltitudeLocation==null || location.getAltitude()<this.lastMinAltitudeLocation.getAltitude()){
				this.lastMinAltitudeLocation = location;
			}
			
		}
	}
	/**
	 * Keeps a window of recent fixes bounded by count and age and writes their mean altitude back
	 * into the newest fix.
	 */
	private static class VerticalRollingAverage{
		private LinkedList<Location> samples = new LinkedList<Location>();
		
		public VerticalRollingAverage(){}

		
		public void adjustVertical(Location location) {
			this.samples.add(location);
			
			int maxAvgSamples = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getMovingAvgSamples();
			int maxAvgTime =  PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().getMaxMovingAvgTimeInMSec();
	
			// Remove samples over the max
			if(samples.size() > maxAvgSamples){
				// Only one sample is dropped per call, so lowering the setting shrinks the window
				// gradually.
				samples.removeFirst();
			}
			Location checkLoc = samples.getFirst();
			// Remove old samples
			while((location.getTime() - checkLoc.getTime()) > maxAvgTime && !samples.isEmpty() ){
				samples.removeFirst();
				checkLoc = samples.getFirst();
			}
			
			double sumAlt=  0.0;
			// Stored samples had their altitudes replaced when added, so this averages already
			// smoothed values; for 100, 102 and a new 104, the result is 102.
			for (Location loc: samples){
				sumAlt += loc.getAltitude();
			}
			
			// When the sum is zero or negative, the fix keeps its raw altitude.
			if (sumAlt>0){
				location.setAltitude( sumAlt/samples.size() );
			}
		}
	}
}
