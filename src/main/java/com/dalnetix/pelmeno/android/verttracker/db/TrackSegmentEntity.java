/*
 * Holds one ascent or descent segment of a track: the summary statistics kept by TrackInterface,
 * plus the owning track's id, the segment type, and a window (start index and count) into the
 * waypoints. The waypoints themselves sit in a transient JSONArray that must be set before the
 * segment is turned into a push payload. toJSONObject builds that payload by string concatenation,
 * compressing and Base64-encoding the waypoints and mapping the local type through
 * segmentTypeForPush. segmentTypeForPull maps the push numbering back to the local enum when
 * reading.
 */
package com.dalnetix.pelmeno.android.verttracker.db;

import android.location.Location;
import android.util.Base64;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.dalnetix.pelmeno.android.runtracker.util.SYNCUtils;
import com.dalnetix.pelmeno.android.util.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

/**
 * An entity to store point and summary data for track segments (ascents and descents)
 */
public class TrackSegmentEntity extends TrackInterface implements Serializable
{

	private static final long serialVersionUID = 8793627441614535989L;
	private static final String TAG = "TrackSegmentEntity";

    /**
     * The track segment types
     */
    public enum TrackSegmentType
    {

        /**
         * The int passed to each constant is the local stored code. It differs from the push code
         * used by segmentTypeForPush, so the two numberings must not be mixed.
         */
        ASCENT(0),
        DESCENT(1),
        UNKNOWN(2);
    	
        private final int value;
        
        private  TrackSegmentType(int value)
        {
        	this.value=value;
        }

        /**
         * Inverse of getValue for the stored codes. Any code other than 0 or 1, including 2,
         * negatives and out-of-range values, falls to UNKNOWN rather than failing.
         */
        public static TrackSegmentType getType(int type)
        {
        	TrackSegmentType rval;
            switch (type)
            {
                case 0:
                    rval = ASCENT;
                    break;

                case 1:
                    rval = DESCENT;
                    break;

                default:
                    rval = UNKNOWN;
                    break;
            }
            
            return rval;
        }
        
        public int getValue()
        {
            return value;
        }
    }
    
    /**
     * Id of the owning TrackEntity. initialize sets it to -1 to mean no track.
     */
    long trackId;
    TrackSegmentType type;
    /**
     * Together with wayPointsCount, this gives the slice of the track's waypoint sequence that
     * this segment covers. Both are sent in the payload as unquoted numbers.
     */
    int wayPointsStartIndex;
    int wayPointsCount;

    /**
     * Transient, so Java serialization does not keep it and it comes back null after
     * deserialization. toJSONObject calls toString on it, so it has to be set with setWayPoints
     * first.
     */
    transient JSONArray wayPoints;
    
    /**
     * The US symbols force '.' as the decimal separator whatever the device locale is. The "#.##"
     * pattern keeps at most two fraction digits and drops trailing zeros, so 3.456 gives "3.46"
     * and 2.0 gives "2".
     */
    DecimalFormat toTwoPlaces = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));


    public JSONArray getWayPoints() {
		return wayPoints;
	}

	public void setWayPoints(JSONArray wayPoints) {
		this.wayPoints = wayPoints;
	}

	public int getWayPointsStartIndex() {
		return wayPointsStartIndex;
	}

	public void setWayPointsStartIndex(int wayPointsStartIndex) {
		this.wayPointsStartIndex = wayPointsStartIndex;
	}

	public int getWayPointsCount() {
		return wayPointsCount;
	}

	public void setWayPointsCount(int wayPointsCount) {
		this.wayPointsCount = wayPointsCount;
	}

	@Override
    public String toString()
    {
        // Extends the base description with only the two fields this class adds.
        String rval=super.toString();

        rval += " extra {";
        rval += "\ntrackId ="+trackId;
        rval += "\ntype ="+type;
        rval+="\n}";

        return rval;
    }


    public TrackSegmentEntity(long id, long trackId, TrackSegmentType type, Date startDateTime, Date endDateTime,
            long duration, double topSpeedUp, double topSpeedDown, double distanceUp, double distanceDown,
            double vertDistanceUp, double vertDistanceDown, double startAltitude, double endAltitude,
            double maxAltitude, double minAltitude, double avgMovingSpeedUp, double avgMovingSpeedDown,
            int numPointsUp, int numPointsDown, long syncId, DaysSynchronizedService.SyncState syncStatus, Date syncDate,
            String originalDeviceId, String instanceIdentifier)
    {

        // Every statistic and sync field is handed to TrackInterface; this class keeps only
        // trackId and type.
        super(id, startDateTime,  endDateTime, duration, topSpeedUp, topSpeedDown, distanceUp, distanceDown,
                vertDistanceUp, vertDistanceDown, startAltitude, endAltitude,
                maxAltitude, minAltitude, avgMovingSpeedUp, avgMovingSpeedDown,
                numPointsUp, numPointsDown, syncId, syncStatus, syncDate, originalDeviceId, instanceIdentifier);

        this.trackId = trackId;
       this.type = type;

    }
    
    public TrackSegmentEntity(TrackEntity track) 
    {
    	// Starts from the base's default state, so the segment is tied to the track but has no
    	// type until setType is called.
    	super();
    	
    	this.trackId = track.getId();
    	this.type = TrackSegmentType.UNKNOWN;
    }


    public TrackSegmentEntity(TrackEntity track,Location location)
    {
    	// The base is seeded from the first fix. The type stays UNKNOWN until the segment is
    	// classified as an ascent or a descent.
    	super(location);
    	
    	this.trackId = track.getId();
    	this.type = TrackSegmentType.UNKNOWN;
    	
        Log.d(TAG, "TrackSegmentEntity()="+this);
    }

    @Override
    public void initialize() 
    {
    	// The base state is reset first, then this class's own fields, so a reused instance
    	// carries no track link or type over.
    	super.initialize();
    	
        trackId = -1;
        type = TrackSegmentType.UNKNOWN;
    }
    
    public TrackSegmentType getType() {
		return type;
	}


	public void setType(TrackSegmentType type) {
		this.type = type;
	}
	
	public long getTrackId() {
		return trackId;
	}

	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}
	
	/**
	 * Returns approximate size of the segment in megabytes, estimated from the waypoint count
	 * @return the estimated size in megabytes
	 */
	public double getSegmentSizeInMegabytes(){
		// This is a linear estimate from the count alone. For example, 1000 waypoints give about
		// 0.105 MB, and a count of 0 gives 0.
		return this.wayPointsCount * 0.0001049041748047;
	}
	
	/**
     * Converts this object into the payload used to push to server
     *
     * @param fbUserId FB User Id
     * @param userToken User token
     * @param trackSyncId Parent track Id
     */
    public String toJSONObject(String fbUserId, String userToken, long trackSyncId) {

        String coordinates = "";
        String base64Coordinates = "";

        // The whole waypoint array is serialized, not just the start-index/count window. The
        // window is sent separately as WaypointStartIndex and WaypointCount.
        JSONArray json = this.getWayPoints();

        coordinates = json.toString();

        // the waypoints are sent compressed and Base64 encoded; left empty if compression fails
        try {
            // If compression throws, base64Coordinates keeps its empty initial value and the
            // payload is still built with an empty coordinates string. NO_WRAP keeps the encoded
            // text free of line breaks inside the JSON string.
            byte[] compresseddata = SYNCUtils.compress(coordinates);
            base64Coordinates = Base64.encodeToString(compresseddata, Base64.NO_WRAP);
        }
        catch (IOException e) {
            Log.e(TAG, "IOException", e);
        }

        StringBuilder sb = new StringBuilder();

        // Altitudes and vertical distances are rounded to whole numbers with Math.round (1234.5
        // becomes 1235), while speeds and distances go through toTwoPlaces; both kinds are quoted
        // as strings. Distance is the sum of distanceUp and distanceDown, so 120.5 and 300.25 give
        // "420.75". A null instanceIdentifier is replaced by a fixed literal. InstallId and Id
        // both carry the local getId(), while TrackID carries the parent's sync id passed in.
        sb.append("{")
                .append("\"UserId\": \"").append(fbUserId).append("\",")
                .append("\"properties\": {")
                .append("\"VerticalDescent\": \"").append(Math.round(this.vertDistanceDown)).append("\",")
                .append("\"TopDescentSpeed\": \"").append(toTwoPlaces.format(this.topSpeedDown)).append("\",")
                .append("\"EndAltitude\": \"").append(Math.round(this.endAltitude)).append("\",")
                .append("\"StartAltitude\": \"").append(Math.round(this.startAltitude)).append("\",")
                .append("\"WaypointCount\": ").append(this.wayPointsCount).append(",")
                .append("\"SegmentType\": ").append(this.segmentTypeForPush()).append(",")
                .append("\"WaypointStartIndex\": ").append(this.wayPointsStartIndex).append(",")
                .append("\"StartDateTime\": \"").append(StringUtils.stringFromDate(this.startDateTime)).append("\",")
                .append("\"TrackID\": ").append(trackSyncId).append(",")
                .append("\"TopAscentSpeed\": \"").append(toTwoPlaces.format(this.topSpeedUp)).append("\",")
                .append("\"AverageSpeed\": \"").append(toTwoPlaces.format(this.avgMovingSpeed)).append("\",")
                .append("\"EndDateTime\": \"").append(StringUtils.stringFromDate(this.endDateTime)).append("\",")
                .append("\"DescentDistance\": \"").append(toTwoPlaces.format(this.distanceDown)).append("\",")
                .append("\"MaxAltitude\": \"").append(Math.round(this.maxAltitude)).append("\",")
                .append("\"AscentDistance\": \"").append(toTwoPlaces.format(this.distanceUp)).append("\",")
                .append("\"AverageDescentSpeed\": \"").append(toTwoPlaces.format(this.avgMovingSpeedDown)).append("\",")
                .append("\"TopSpeed\": \"").append(toTwoPlaces.format(this.topSpeed)).append("\",")
                .append("\"Distance\": \"").append(toTwoPlaces.format(this.distanceUp + this.distanceDown)).append("\",")
                .append("\"InstanceIdentifier\": \"").append( (this.instanceIdentifier==null) ? "ANDR0ID-1NSTANCE-1OENT1F1ER" : this.instanceIdentifier).append("\",")
                .append("\"VerticalAscent\": \"").append(Math.round(this.vertDistanceUp)).append("\",")
                .append("\"MinAltitude\": \"").append(Math.round(this.minAltitude)).append("\",")
                .append("\"AverageAscentSpeed\": \"").append(toTwoPlaces.format(this.avgMovingSpeedUp)).append("\"")
                .append("}, ")
                .append("\"type\": \"Feature\",")
                .append("\"Platform\": \"Android\",")
                .append("\"InstallId\": \"").append(this.getId()).append("\",")
                .append("\"Id\": \"").append(this.getId()).append("\",")
                .append("\"AppId\": \"").append(MainApp.PACKAGE_NAME).append("\",")
                .append("\"geometry\": {")
                .append("\"type\": \"MultiPoint\",")
                .append("\"coordinates\": \"").append(base64Coordinates).append("\"")
                .append("}, ")
                .append("\"UserToken\": \"").append(userToken).append("\"")
                .append("}");

        return sb.toString();
    }

    /**
     * Translation method to convert Android type value to iOS type value expected 
     * by push service
     *
     * @return the Android type value mapped to the iOS type values
     */
    public int segmentTypeForPush()
    {
        // The push numbering puts UNKNOWN at 0, so ASCENT (local 0) goes out as 1 and DESCENT
        // (local 1) as 2. Every other value, including UNKNOWN, goes out as 0.
        int rval = 0;

        switch (this.type)
        {
            case ASCENT:
                rval = 1;
                break;
            case DESCENT:
                rval = 2;
                break;
            default:
                rval = 0;
                break;
        }
        return rval;
    }
    
    /**
     * Translation method to convert iOS type value to Android type value expected 
     * by our local models
     * 
     * @param iosTypeValue the iOS type value
     * 
     * @return the Android type value mapped to the iOS type values
     */
    public static TrackSegmentType segmentTypeForPull(int iosTypeValue) {
    	// This reverses segmentTypeForPush: 1 gives ASCENT, 2 gives DESCENT, and 0 or any other
    	// value gives UNKNOWN. Passing in a stored local code would give the wrong type, for
    	// example local 1 (DESCENT) would read back as ASCENT.
    	TrackSegmentType rval;
    	
    	switch(iosTypeValue) {
    		case 1:
    			rval = TrackSegmentType.ASCENT;
    			break;
    		case 2:
    			rval = TrackSegmentType.DESCENT;
    			break;
    		default:
    			rval = TrackSegmentType.UNKNOWN;
    	}
    	
    	return rval;
    }
}
