/*
 * Converts one segment between a JSON object and a Serializable value holder. parse reads id, type
 * and the caller fields from the top level, the numeric and date metrics from a nested
 * "properties" object, and a type and coordinate string from a nested "geometry" object. toJson
 * writes the same three-level layout back. The coordinate string holds Base64 text of compressed
 * JSON, which getWayPoints decodes on demand into WayPointEntity objects tagged with this
 * segment's id. Any field whose key is absent from the input keeps its Java default, zero or null.
 */
package com.pelvivio.rtp.android.api.resp;

import android.util.Base64;
import android.util.Log;

import com.dalnetix.pelmeno.android.runtracker.util.SYNCUtils;
import com.dalnetix.pelmeno.android.util.StringUtils;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointEntity;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable holder with an implicit no-arg constructor. parse, the setters and toJson all work on
 * the same fields, and getWayPoints reads id and geometryCoordinates from them.
 */
public class SYAPISegment implements Serializable {

    /**
     * Pinned so Java serialization does not derive a new UID when members change; previously
     * serialized instances only load back while this value and a compatible field layout are kept.
     */
    private static final long serialVersionUID = -5146871341193478459L;

    private static final String LOGTAG = "SYAPISegment";

    /**
     * Keys from TrackID through SegmentType are read and written inside the "properties" object;
     * id and type sit at the top level.
     */
    private static final String JSON_PROP_ID = "id";
    private static final String JSON_PROP_TYPE = "type";
    private static final String JSON_PROP_TRACK_ID = "TrackID";
    private static final String JSON_PROP_INS_ID = "InstanceIdentifier";
    private static final String JSON_PROP_DISTANCE = "Distance";
    private static final String JSON_PROP_ASC_DISTANCE = "AscentDistance";
    private static final String JSON_PROP_DESC_DISTANCE = "DescentDistance";
    private static final String JSON_PROP_TOP_SPEED = "TopSpeed";
    private static final String JSON_PROP_AVG_ASC_SPEED = "AverageAscentSpeed";
    private static final String JSON_PROP_AVG_DESC_SPEED = "AverageDescentSpeed";
    private static final String JSON_PROP_AVG_SPEED = "AverageSpeed";
    private static final String JSON_PROP_TOP_ASC_SPEED = "TopAscentSpeed";
    private static final String JSON_PROP_TOP_DESC_SPEED = "TopDescentSpeed";
    private static final String JSON_PROP_START_ALTITUDE = "StartAltitude";
    private static final String JSON_PROP_END_ALTITUDE = "EndAltitude";
    private static final String JSON_PROP_MIN_ALTITUDE = "MinAltitude";
    private static final String JSON_PROP_MAX_ALTITUDE = "MaxAltitude";
    private static final String JSON_PROP_VERTICAL_ASC = "VerticalAscent";
    private static final String JSON_PROP_VERTICAL_DESC = "VerticalDescent";
    private static final String JSON_PROP_DURATION = "Duration";
    private static final String JSON_PROP_WAYPOINT_COUNT = "WaypointCount";
    private static final String JSON_PROP_DESC_WAYPOINT_COUNT = "DescentWaypointCount";
    private static final String JSON_PROP_WAYPOINT_START_IDX = "WaypointStartIndex";
    private static final String JSON_PROP_START_DATETIME = "StartDateTime";
    private static final String JSON_PROP_END_DATETIME = "EndDateTime";
    private static final String JSON_PROP_SEGMENT_TYPE = "SegmentType";

    /**
     * These two keys live inside the nested "geometry" object, not at the top level.
     */
    private static final String JSON_PROP_GEOMETRY_TYPE = "geometryType";
    private static final String JSON_PROP_GEOMETRY_COORDINATES = "coordinates";

    /**
     * Caller fields are read from and written to the top level, beside id and type.
     */
    private static final String JSON_PROP_USER_ID = "UserId";
    private static final String JSON_PROP_USER_TOKEN = "UserToken";
    private static final String JSON_PROP_APP_ID = "AppId";
    private static final String JSON_PROP_PLATFORM = "Platform";
    private static final String JSON_PROP_INSTALL_ID = "InstallId";

    /**
     * Besides being serialized, this value is copied into every WayPointEntity that getWayPoints
     * builds, so it must be set before that call.
     */
    private long id;
    private String type;

    private long trackID;
    private String instanceIdentifier;
    private double distance;
    private double ascentDistance;
    private double descentDistance;
    private double topSpeed;
    private double averageAscentSpeed;
    private double averageDescentSpeed;
    private double averageSpeed;
    private double topAscentSpeed;
    private double topDescentSpeed;
    private double startAltitude;
    private double endAltitude;
    private double minAltitude;
    private double maxAltitude;
    private double verticalAscent;
    private double verticalDescent;
    /**
     * parse reads this field, but toJson writes no entry for it, so a parse of toJson output
     * leaves it at zero.
     */
    private double duration;
    private int waypointCount;
    /**
     * Same as duration: parse reads it, but toJson never writes it.
     */
    private int descentWaypointCount;
    private int waypointStartIndex;
    /**
     * Stays null until a StartDateTime key is parsed or a value is set; toJson leaves out null
     * dates instead of writing them.
     */
    private Date startDateTime;
    private Date endDateTime;
    private String segmentType;

    private String geometryType;
    /**
     * Holds Base64 text of a compressed JSON array of [latitude, longitude, altitude, timestamp]
     * entries. It stays encoded here and is only unpacked by getWayPoints.
     */
    private String geometryCoordinates;

    private String userId;
    private String userToken;
    private String appId;
    private String platform;
    private String installId;

    /**
     * Returns null without throwing when src is null or lacks either the "properties" or
     * "geometry" key. Past that check every field is optional. A key that is present but holds a
     * value its getter cannot convert throws JSONException and aborts the whole parse, so no
     * partly filled object is returned.
     */
    public static SYAPISegment parse(JSONObject src) throws JSONException, ParseException {
        SYAPISegment value = null;
        if (src != null && src.has("properties") && src.has("geometry")) {//check if valid!
            value = new SYAPISegment();

            if (src.has(JSON_PROP_ID)) {
                // The id is read as a long to match the field, as TrackID is below.
                value.setId(src.getLong(JSON_PROP_ID));
            }

            if (src.has(JSON_PROP_TYPE)) {
                value.setType(StringUtils.stringByRemoveNull(src.getString(JSON_PROP_TYPE)));
            }

            // The has check above only proves the key exists. getJSONObject still throws
            // JSONException if "properties" holds something other than an object, such as a
            // string.
            JSONObject propertiesJsonObj = src.getJSONObject("properties");
            if (propertiesJsonObj.has(JSON_PROP_TRACK_ID)) {
                value.setTrackID(propertiesJsonObj.getLong(JSON_PROP_TRACK_ID));
            }
            if (propertiesJsonObj.has(JSON_PROP_INS_ID)) {
                value.setInstanceIdentifier(StringUtils.stringByRemoveNull(propertiesJsonObj.getString(JSON_PROP_INS_ID)));
            }
            if (propertiesJsonObj.has(JSON_PROP_DISTANCE)) {
                value.setDistance(propertiesJsonObj.getDouble(JSON_PROP_DISTANCE));
            }
            if ( propertiesJsonObj.has(JSON_PROP_ASC_DISTANCE)) {
                value.setAscentDistance(propertiesJsonObj.getDouble(JSON_PROP_ASC_DISTANCE));
            }
            if (propertiesJsonObj.has(JSON_PROP_DESC_DISTANCE)) {
                value.setDescentDistance(propertiesJsonObj.getDouble(JSON_PROP_DESC_DISTANCE));
            }
            if (propertiesJsonObj.has(JSON_PROP_TOP_SPEED)) {
                value.setTopSpeed(propertiesJsonObj.getDouble(JSON_PROP_TOP_SPEED));
            }
            if (propertiesJsonObj.has(JSON_PROP_AVG_ASC_SPEED)) {
                value.setAverageAscentSpeed(propertiesJsonObj.getDouble(JSON_PROP_AVG_ASC_SPEED));
            }
            if (propertiesJsonObj.has(JSON_PROP_AVG_DESC_SPEED)) {
                value.setAverageDescentSpeed(propertiesJsonObj.getDouble(JSON_PROP_AVG_DESC_SPEED));
            }
            if (propertiesJsonObj.has(JSON_PROP_AVG_SPEED)) {
                value.setAverageSpeed(propertiesJsonObj.getDouble(JSON_PROP_AVG_SPEED));
            }
            if (propertiesJsonObj.has(JSON_PROP_TOP_ASC_SPEED)) {
                value.setTopAscentSpeed(propertiesJsonObj.getDouble(JSON_PROP_TOP_ASC_SPEED));
            }
            if (propertiesJsonObj.has(JSON_PROP_TOP_DESC_SPEED)) {
                value.setTopDescentSpeed(propertiesJsonObj.getDouble(JSON_PROP_TOP_DESC_SPEED));
            }
            if (propertiesJsonObj.has(JSON_PROP_START_ALTITUDE)) {
                value.setStartAltitude(propertiesJsonObj.getDouble(JSON_PROP_START_ALTITUDE));
            }
            if (propertiesJsonObj.has(JSON_PROP_END_ALTITUDE)) {
                value.setEndAltitude(propertiesJsonObj.getDouble(JSON_PROP_END_ALTITUDE));
            }
            if (propertiesJsonObj.has(JSON_PROP_MIN_ALTITUDE)) {
                value.setMinAltitude(propertiesJsonObj.getDouble(JSON_PROP_MIN_ALTITUDE));
            }
            if (propertiesJsonObj.has(JSON_PROP_MAX_ALTITUDE)) {
                value.setMaxAltitude(propertiesJsonObj.getDouble(JSON_PROP_MAX_ALTITUDE));
            }
            if (propertiesJsonObj.has(JSON_PROP_VERTICAL_ASC)) {
                value.setVerticalAscent(propertiesJsonObj.getDouble(JSON_PROP_VERTICAL_ASC));
            }
            if (propertiesJsonObj.has(JSON_PROP_VERTICAL_DESC)) {
                value.setVerticalDescent(propertiesJsonObj.getDouble(JSON_PROP_VERTICAL_DESC));
            }
            if (propertiesJsonObj.has(JSON_PROP_DURATION)) {
                value.setDuration(propertiesJsonObj.getDouble(JSON_PROP_DURATION));
            }
            if (propertiesJsonObj.has(JSON_PROP_WAYPOINT_COUNT)) {
                value.setWaypointCount(propertiesJsonObj.getInt(JSON_PROP_WAYPOINT_COUNT));
            }
            if (propertiesJsonObj.has(JSON_PROP_DESC_WAYPOINT_COUNT)) {
                value.setDescentWaypointCount(propertiesJsonObj.getInt(JSON_PROP_DESC_WAYPOINT_COUNT));
            }
            if (propertiesJsonObj.has(JSON_PROP_WAYPOINT_START_IDX)) {
                value.setWaypointStartIndex(propertiesJsonObj.getInt(JSON_PROP_WAYPOINT_START_IDX));
            }
            // The text passes through StringUtils.stringByRemoveNull and then
            // StringUtils.dateFromString. Whatever Date that returns is stored unchecked.
            if (propertiesJsonObj.has(JSON_PROP_START_DATETIME)) {
                String dateStr = StringUtils.stringByRemoveNull(propertiesJsonObj.getString(JSON_PROP_START_DATETIME));
                Date startDateTime = StringUtils.dateFromString(dateStr);
                value.setStartDateTime(startDateTime);
            }
            if (propertiesJsonObj.has(JSON_PROP_END_DATETIME)) {
                String dateStr = StringUtils.stringByRemoveNull(propertiesJsonObj.getString(JSON_PROP_END_DATETIME));
                Date endDateTime = StringUtils.dateFromString(dateStr);
                value.setEndDateTime(endDateTime);
            }
            if (propertiesJsonObj.has(JSON_PROP_SEGMENT_TYPE)) {
                value.setSegmentType(StringUtils.stringByRemoveNull(propertiesJsonObj.getString(JSON_PROP_SEGMENT_TYPE)));
            }

            // As with properties, getJSONObject throws if "geometry" exists but is not an object.
            JSONObject geometryJsonObj = src.getJSONObject("geometry");
            if (geometryJsonObj.has(JSON_PROP_GEOMETRY_TYPE)) {
                value.setGeometryType(StringUtils.stringByRemoveNull(geometryJsonObj.getString(JSON_PROP_GEOMETRY_TYPE)));
            }
            // Read with getString, so the value is kept as encoded text; decoding is deferred to
            // getWayPoints.
            if (geometryJsonObj.has(JSON_PROP_GEOMETRY_COORDINATES)) {
                value.setGeometryCoordinates(StringUtils.stringByRemoveNull(geometryJsonObj.getString(JSON_PROP_GEOMETRY_COORDINATES)));
            }


            // These keys are looked up on src itself, not on properties, matching where toJson
            // writes them.
            if (src.has(JSON_PROP_USER_ID)) {
                value.setUserId(StringUtils.stringByRemoveNull(src.getString(JSON_PROP_USER_ID)));
            }
            if (src.has(JSON_PROP_USER_TOKEN)) {
                value.setUserToken(StringUtils.stringByRemoveNull(src.getString(JSON_PROP_USER_TOKEN)));
            }
            if (src.has(JSON_PROP_PLATFORM)) {
                value.setPlatform(StringUtils.stringByRemoveNull(src.getString(JSON_PROP_PLATFORM)));
            }
            if (src.has(JSON_PROP_APP_ID)) {
                value.setAppId(StringUtils.stringByRemoveNull(src.getString(JSON_PROP_APP_ID)));
            }
            if (src.has(JSON_PROP_INSTALL_ID)) {
                value.setInstallId(StringUtils.stringByRemoveNull(src.getString(JSON_PROP_INSTALL_ID)));
            }
        }

        return value;

    }

    public long getId() {
        return id;
    }

    /**
     * Changing the id after waypoints were built does not update those WayPointEntity objects;
     * only later getWayPoints calls see the new value.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTrackID() {
        return trackID;
    }

    public void setTrackID(long trackID) {
        this.trackID = trackID;
    }

    public String getInstanceIdentifier() {
        return instanceIdentifier;
    }

    public void setInstanceIdentifier(String instanceIdentifier) {
        this.instanceIdentifier = instanceIdentifier;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getAscentDistance() {
        return ascentDistance;
    }

    public void setAscentDistance(double ascentDistance) {
        this.ascentDistance = ascentDistance;
    }

    public double getDescentDistance() {
        return descentDistance;
    }

    public void setDescentDistance(double descentDistance) {
        this.descentDistance = descentDistance;
    }

    public double getTopSpeed() {
        return topSpeed;
    }

    public void setTopSpeed(double topSpeed) {
        this.topSpeed = topSpeed;
    }

    public double getAverageAscentSpeed() {
        return averageAscentSpeed;
    }

    public void setAverageAscentSpeed(double averageAscentSpeed) {
        this.averageAscentSpeed = averageAscentSpeed;
    }

    public double getAverageDescentSpeed() {
        return averageDescentSpeed;
    }

    public void setAverageDescentSpeed(double averageDescentSpeed) {
        this.averageDescentSpeed = averageDescentSpeed;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public double getTopAscentSpeed() {
        return topAscentSpeed;
    }

    public void setTopAscentSpeed(double topAscentSpeed) {
        this.topAscentSpeed = topAscentSpeed;
    }

    public double getTopDescentSpeed() {
        return topDescentSpeed;
    }

    public void setTopDescentSpeed(double topDescentSpeed) {
        this.topDescentSpeed = topDescentSpeed;
    }

    public double getStartAltitude() {
        return startAltitude;
    }

    public void setStartAltitude(double startAltitude) {
        this.startAltitude = startAltitude;
    }

    public double getEndAltitude() {
        return endAltitude;
    }

    public void setEndAltitude(double endAltitude) {
        this.endAltitude = endAltitude;
    }

    public double getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(double minAltitude) {
        this.minAltitude = minAltitude;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public double getVerticalAscent() {
        return verticalAscent;
    }

    public void setVerticalAscent(double verticalAscent) {
        this.verticalAscent = verticalAscent;
    }

    public double getVerticalDescent() {
        return verticalDescent;
    }

    public void setVerticalDescent(double verticalDescent) {
        this.verticalDescent = verticalDescent;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public int getWaypointCount() {
        return waypointCount;
    }

    public void setWaypointCount(int waypointCount) {
        this.waypointCount = waypointCount;
    }

    public int getDescentWaypointCount() {
        return descentWaypointCount;
    }

    public void setDescentWaypointCount(int descentWaypointCount) {
        this.descentWaypointCount = descentWaypointCount;
    }

    public int getWaypointStartIndex() {
        return waypointStartIndex;
    }

    public void setWaypointStartIndex(int waypointStartIndex) {
        this.waypointStartIndex = waypointStartIndex;
    }

    /**
     * Returns the stored Date instance itself, so a caller that mutates it also changes this
     * segment's start time.
     */
    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getSegmentType() {
        return segmentType;
    }

    public void setSegmentType(String segmentType) {
        this.segmentType = segmentType;
    }

    public String getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(String geometryType) {
        this.geometryType = geometryType;
    }

    /**
     * Returns the still-encoded Base64 text; call getWayPoints for the decoded points.
     */
    public String getGeometryCoordinates() {
        return geometryCoordinates;
    }

    public void setGeometryCoordinates(String geometryCoordinates) {
        this.geometryCoordinates = geometryCoordinates;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getInstallId() {
        return installId;
    }

    public void setInstallId(String installId) {
        this.installId = installId;
    }

    /**
     * Builds a new object in the layout parse expects, with "properties" and "geometry" always
     * present, so parse of the result never returns null. duration and descentWaypointCount are
     * not written.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put with a null value removes the key instead of storing JSON null. An unset
        // type, user id, token, platform, app id or install id therefore leaves no key in the
        // output. The same holds below for segmentType, instanceIdentifier and the geometry
        // fields.
        jsonObject.put(JSON_PROP_ID, getId());
        jsonObject.put(JSON_PROP_TYPE, getType());
        jsonObject.put(JSON_PROP_USER_ID, getUserId());
        jsonObject.put(JSON_PROP_PLATFORM, getPlatform());
        jsonObject.put(JSON_PROP_APP_ID, getAppId());
        jsonObject.put(JSON_PROP_INSTALL_ID, getInstallId());

        jsonObject.put(JSON_PROP_USER_TOKEN, getUserToken());

        JSONObject properties = new JSONObject();
        // Each double metric is passed through StringUtils.stringWith2Decimals rather than put as
        // a raw double. The counts and the track id below go in unformatted.
        properties.put(JSON_PROP_DISTANCE, StringUtils.stringWith2Decimals(getDistance()));
        properties.put(JSON_PROP_ASC_DISTANCE, StringUtils.stringWith2Decimals(getAscentDistance()));
        properties.put(JSON_PROP_DESC_DISTANCE, StringUtils.stringWith2Decimals(getDescentDistance()));
        properties.put(JSON_PROP_TOP_SPEED, StringUtils.stringWith2Decimals(getTopSpeed()));
        properties.put(JSON_PROP_AVG_ASC_SPEED, StringUtils.stringWith2Decimals(getAverageAscentSpeed()));
        properties.put(JSON_PROP_AVG_DESC_SPEED, StringUtils.stringWith2Decimals(getAverageDescentSpeed()));
        properties.put(JSON_PROP_AVG_SPEED, StringUtils.stringWith2Decimals(getAverageSpeed()));
        properties.put(JSON_PROP_TOP_ASC_SPEED, StringUtils.stringWith2Decimals(getTopAscentSpeed()));
        properties.put(JSON_PROP_TOP_DESC_SPEED, StringUtils.stringWith2Decimals(getTopDescentSpeed()));
        properties.put(JSON_PROP_START_ALTITUDE, StringUtils.stringWith2Decimals(getStartAltitude()));
        properties.put(JSON_PROP_END_ALTITUDE, StringUtils.stringWith2Decimals(getEndAltitude()));
        properties.put(JSON_PROP_MIN_ALTITUDE, StringUtils.stringWith2Decimals(getMinAltitude()));
        properties.put(JSON_PROP_MAX_ALTITUDE, StringUtils.stringWith2Decimals(getMaxAltitude()));
        properties.put(JSON_PROP_VERTICAL_ASC, StringUtils.stringWith2Decimals(getVerticalAscent()));
        properties.put(JSON_PROP_VERTICAL_DESC, StringUtils.stringWith2Decimals(getVerticalDescent()));

        // Only these two counts are written; descentWaypointCount has no entry, even though parse
        // reads it.
        properties.put(JSON_PROP_WAYPOINT_COUNT, getWaypointCount());
        properties.put(JSON_PROP_WAYPOINT_START_IDX, getWaypointStartIndex());

        // The null checks read the fields directly, so a missing date is left out of the output
        // rather than handed to StringUtils.stringFromDate.
        if (startDateTime != null) {
            properties.put(JSON_PROP_START_DATETIME, StringUtils.stringFromDate(getStartDateTime()));
        }
        if (endDateTime != null) {
            properties.put(JSON_PROP_END_DATETIME, StringUtils.stringFromDate(getEndDateTime()));
        }

        properties.put(JSON_PROP_SEGMENT_TYPE, getSegmentType());

        // TrackID and InstanceIdentifier go inside properties, where parse looks for them, not at
        // the top level beside id.
        properties.put(JSON_PROP_TRACK_ID, getTrackID());
        properties.put(JSON_PROP_INS_ID, getInstanceIdentifier());

        jsonObject.put("properties", properties);

        JSONObject geometry = new JSONObject();
        geometry.put(JSON_PROP_GEOMETRY_TYPE, getGeometryType());
        geometry.put(JSON_PROP_GEOMETRY_COORDINATES, getGeometryCoordinates());

        jsonObject.put("geometry", geometry);

        return jsonObject;
    }

    /**
     * Returns one WayPointEntity per array entry, in array order. An empty array gives an empty
     * list. A failure in decompression, JSON parsing or timestamp parsing is logged and yields
     * null, and any entries already built are discarded with it.
     */
    public ArrayList<WayPointEntity> getWayPoints() {
        // This decode runs before the try. An IllegalArgumentException from malformed Base64
        // therefore reaches the caller instead of producing a null result.
        byte[] data = Base64.decode(geometryCoordinates, Base64.NO_WRAP);
        try {
            // The IOException caught below can only come from this call, since the other calls in
            // the block throw JSONException or ParseException.
            String jsonStr = SYNCUtils.decompress(data);
            JSONArray array = new JSONArray(jsonStr);
            ArrayList<WayPointEntity> waypoints = new ArrayList<WayPointEntity>();
            String timStampFormat = "yyyy-MM-dd HH:mm:ss";
            // The formatter is created on every call and has no time zone set, so stamps are read
            // in the device's default zone. Locale.ENGLISH keeps the parse the same whatever the
            // device locale is.
            SimpleDateFormat df = new SimpleDateFormat(timStampFormat, Locale.ENGLISH);
            for (int i = 0; i < array.length(); i++) {
                //[latitude, longitude, altitude, timestamp]
                JSONArray wpItem = array.getJSONArray(i);
                // An entry with fewer than four elements, or a value that cannot be read as a
                // number, makes these getters throw JSONException; the whole call then returns
                // null.
                double lat = wpItem.getDouble(0);
                double lon = wpItem.getDouble(1);
                double ele = wpItem.getDouble(2);
                String strDate = wpItem.getString(3);//format: yyyy-MM-dd HH:mm:ss
                // The formatter is lenient by default, so out-of-range fields roll over rather
                // than fail; for example, a month of 13 becomes January of the following year.
                // Text whose start does not match the pattern throws ParseException and the method
                // returns null.
                Date tmpStamp = df.parse(strDate);

                // Arguments are passed as elevation, longitude, latitude, the reverse of the array
                // layout; any change must keep this order matched to the WayPointEntity
                // constructor. This segment's id fills the second slot and -1L the first.
                WayPointEntity wpts = new WayPointEntity(-1L, id, ele, lon, lat, 0.0, 0.0, tmpStamp, 0.0, false);
                waypoints.add(wpts);
            }
            return waypoints;
        } catch (IOException e) {
            Log.e(LOGTAG, "IOException", e);
        } catch (JSONException e) {
            Log.e(LOGTAG, "JSONException", e);
        } catch (ParseException e) {
            Log.e(LOGTAG, "ParseException", e);
        }
        return null;
    }
}
