/*
 * Extends the shared track fields with a track type, the calendar day of the track and a run
 * counter, and turns a track into the JSON text sent to a sync server. toJSONObject opens its own
 * DatabaseHandler and counts the track's waypoints and its up and down segments. It combines those
 * counts with the inherited statistics and closes the handler before returning. getDuration is
 * computed from the start and end times rather than read from the stored duration field.
 */
package com.dalnetix.pelmeno.android.verttracker.db;

import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.dalnetix.pelmeno.android.util.StringUtils;
import com.dalnetix.pelmeno.android.verttracker.util.DateUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TrackEntity extends TrackInterface implements Serializable {
	private static final String LOGTAG = "TrackEntity";
    private static final long serialVersionUID = 4702451802109929468L;

    public enum TrackType {
		RUN
	}
    
	/**
	 * type, date and numRuns are package-private, so other classes in this package can read and
	 * write them directly.
	 */
	TrackType type;
	Date date;
	int numRuns;
	
		@Override
	public String toString() {
		String rval = super.toString() + " extra {";
		
		rval = rval + "\ntype =" + type;
		rval = rval + "\ndate =" + date;
		rval = rval + "\nnumRuns =" + numRuns;
		
		rval = rval + "\n}";
		return rval;
	}

	@Override
	public void initialize() {
		// Resets the extra fields to RUN, today's date and zero runs, then lets the base class
		// reset its own fields.
		type = TrackType.RUN;
		date = DateUtil.getToday();
		numRuns = 0;
		super.initialize();
	}

	public TrackEntity() {}

    public TrackEntity(Location location) {
    	super(location);
		// date holds the day of the fix time, taken through DateUtil.getDay, not the current day
		// that initialize uses.
		Date lDate = new Date(location.getTime());
		date = DateUtil.getDay(lDate);
    }

    public TrackEntity(long id, TrackType type, Date date, Date startDateTime,
                 Date endDateTime, long duration, double topSpeedUp, double topSpeedDown, double distanceUp, double distanceDown, double vertDistanceUp, double vertDistanceDown, double startAltitude, double endAltitude, double maxAltitude, double minAltitude, double avgMovingSpeedUp, double avgMovingSpeedDown, int numPointsUp, int numPointsDown, int numRuns, long syncId, DaysSynchronizedService.SyncState syncStatus, Date syncDate, String originalDeviceId, String instanceIdentifier) {
        super(id, startDateTime, endDateTime, duration, topSpeedUp, topSpeedDown, distanceUp, distanceDown, vertDistanceUp, vertDistanceDown, startAltitude, endAltitude, maxAltitude, minAltitude, avgMovingSpeedUp, avgMovingSpeedDown, numPointsUp, numPointsDown, syncId, syncStatus, syncDate, originalDeviceId, instanceIdentifier);

        this.type = type;
        this.date = date;
        this.numRuns = numRuns;

    }

    public TrackType getType() {
        return type;
    }

    public void setType(TrackType type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getNumRuns() {
        return numRuns;
    }

    public void setNumRuns(int numRuns) {
        this.numRuns = numRuns;
    }

    @Override
    public long getDuration() {
        // Milliseconds between start and end, or 0 when either is missing; a start at 10:00:00 and
        // an end at 10:02:05 give 125000.
        return (endDateTime != null && startDateTime != null ? endDateTime.getTime() - startDateTime.getTime() : 0);
    }

	/**
	 * Adds one to numRuns; within this class only initialize or setNumRuns set it back.
	 */
	public void incrementRuns() {
		numRuns++;
	}

    // Not a real JSONObject: a hand-built JSON string with the attributes the server expects
    public String toJSONObject(String fbUserId, String userToken) {
        // The handler is built on the application instance and closed only after the string is
        // built; the waypoint cursor is read only for its row count.
        DatabaseHandler db = new DatabaseHandler(MainApp.getUniqueInstance());
        Cursor wayPointsCursor = null;

        if (this instanceof TrackEntity)
            wayPointsCursor = db.getWayPointsForTrackId(getId(), false);
        else
            wayPointsCursor = db.getWayPointsForRunId(getId(), false);

        int wayPointCount = 0;
        // The count is taken only if the cursor exists and has a first row, so a null or empty
        // result leaves 0.
        if (wayPointsCursor != null && wayPointsCursor.moveToFirst())
            wayPointCount = wayPointsCursor.getCount();

        // A null segment list counts as 0 segments, the same as an empty one.
        List<TrackSegmentEntity> trackSegmentDownList = db.getTrackSegmentDownByTrack(this);
        int trackSegmentsDown = 0;
        if (trackSegmentDownList != null)
            trackSegmentsDown = trackSegmentDownList.size();

        List<TrackSegmentEntity> trackSegmentUpList = db.getTrackSegmentUpByTrack(this);
        int trackSegmentsUp = 0;
        if (trackSegmentUpList != null)
            trackSegmentsUp = trackSegmentUpList.size();

        // Logs both forms of the descent speeds, the plain getters and the true-flag variants, so
        // the pushed values can be compared with the stored ones.
        Log.d(LOGTAG, "RTPMOB-976 push original avgSpeedValue=" + getAvgMovingSpeedDown() + ", maxSpeedValue=" + getTopSpeedDown());
        Log.d(LOGTAG, "RTPMOB-976 push avgSpeedValue=" + getAvgMovingSpeedDown(true) + ", maxSpeedValue=" + getTopSpeedDown(true));

        StringBuilder jsonTrackObject = new StringBuilder();
        // Decimal values go through Math.round, so 1234.5 becomes 1235, and most values are
        // written inside quotes as strings; Id, TrackType and AverageDistance stay bare numbers.
        // TopDescentSpeed uses the true-flag getter, while AverageDescentSpeed uses the plain one.
        // Duration is the duration field under integer division by 1000, so 125400 gives 125.
        // OriginalDevideID and InstanceIdentifier fall back to fixed strings when their fields are
        // null.
        jsonTrackObject.append("{")
				.append("\"VerticalDescent\": \"").append(Math.round(vertDistanceDown)).append("\", ")
				.append("\"AverageDistance\": 0, ")
				.append("\"DescentSegmentCount\": \"").append(trackSegmentsDown).append("\", ")
				.append("\"EndAltitude\": \"").append(Math.round(endAltitude)).append("\", ")
				.append("\"StartAltitude\": \"").append(Math.round(startAltitude)).append("\", ")
				.append("\"WaypointCount\": \"").append(wayPointCount).append("\", ")
				.append("\"TopDescentSpeed\": \"").append(Math.round(getTopSpeedDown(true))).append("\", ")
				.append("\"InstallId\": \"").append(getId()).append("\", ")
				.append("\"UserId\": \"").append(fbUserId).append("\", ")
				.append("\"Platform\": \"").append("Android").append("\", ")
				.append("\"Duration\": \"").append(duration  / 1000).append("\", ")
				.append("\"OriginalDevideID\": \"").append((originalDeviceId != null ? originalDeviceId : "ANDR01D-0R1G1NA1-10")).append("\", ")
				.append("\"TopAscentSpeed\": \"").append(Math.round(topSpeedUp)).append("\", ")
				.append("\"AverageSpeed\": \"").append(Math.round(avgMovingSpeed)).append("\", ")
				.append("\"UserToken\": \"").append(userToken).append("\", ")
				.append("\"DescentDistance\": \"").append(Math.round(distanceDown)).append("\", ")
				.append("\"Id\": ").append(getSyncId()).append(", ")
				.append("\"AscentDistance\": \"").append(Math.round(distanceUp)).append("\", ")
				.append("\"AverageDescentSpeed\": \"").append(Math.round(getAvgMovingSpeedDown())).append("\", ")
				.append("\"TopSpeed\": \"").append(Math.round(topSpeed)).append("\", ")
				.append("\"Distance\": \"").append(Math.round((distanceUp + distanceDown))).append("\", ")
				.append("\"InstanceIdentifier\": \"").append((instanceIdentifier != null ? instanceIdentifier : "ANDR01D-1NSTANCE-I0ENT1F1ER")).append("\", ")
				.append("\"MaxAltitude\": \"").append(Math.round(maxAltitude)).append("\", ")
				.append("\"TrackType\": ").append(0).append(", ")
				.append("\"MinAltitude\": \"").append(Math.round(minAltitude)).append("\", ")
				.append("\"VerticalAscent\": \"").append(Math.round(vertDistanceUp)).append("\", ")
				.append("\"AppId\": \"").append(MainApp.PACKAGE_NAME).append("\", ")
				.append("\"AscentSegmentCount\": \"").append(trackSegmentsUp).append("\", ")
				.append("\"AverageAscentSpeed\": \"").append(Math.round(avgMovingSpeedUp)).append("\", ")
				.append("\"TrackDate\": \"").append(StringUtils.stringFromDate(getStartDateTime())).append("\"")
			.append("}");

        // Closes the handler opened at the start of this method, once the JSON text is fully
        // built.
        db.close();

        return jsonTrackObject.toString();
    }

}
