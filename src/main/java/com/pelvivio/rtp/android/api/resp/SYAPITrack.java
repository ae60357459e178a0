/*
 * Models the statistics and owner data of a single track and converts it to and from JSON. parse
 * copies each present key into the matching field through its setter and leaves fields of absent
 * keys at their Java defaults, 0 or null; toJson writes the fields back under the same key
 * constants. TrackDate is the only field with a conversion step: it goes through
 * StringUtils.dateFromString when read and StringUtils.stringFromDate when written. The two
 * directions are not exact mirrors, because toJson adds a constant AverageDistance that parse
 * ignores and drops string fields that are null.
 */
package com.pelvivio.rtp.android.api.resp;

import com.dalnetix.pelmeno.android.util.StringUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SYAPITrack implements Serializable
{

    /**
     * Changing this value stops instances serialized under the old value from deserializing into
     * this class.
     */
    private static final long serialVersionUID = 1980725291845744643L;

    /**
     * Every key constant except JSON_PROP_AVG_DISTANCE is used by both parse and toJson, so
     * editing one string changes what is read and what is written together. Key matching is exact
     * and case-sensitive.
     */
    private static final String JSON_PROP_ID = "Id";
    private static final String JSON_PROP_ORIGINAL_DEVIDE_ID = "OriginalDevideID";
    private static final String JSON_PROP_INS_ID = "InstanceIdentifier";
    private static final String JSON_PROP_TRACK_DATE = "TrackDate";
    private static final String JSON_PROP_TRACK_TYPE = "TrackType";
    private static final String JSON_PROP_DURATION = "Duration";
    private static final String JSON_PROP_DISTANCE = "Distance";
    /**
     * Used only by toJson; parse never reads this key and no field stores it.
     */
    private static final String JSON_PROP_AVG_DISTANCE = "AverageDistance";
    private static final String JSON_PROP_ASC_DISTANCE = "AscentDistance";
    private static final String JSON_PROP_DESC_DISTANCE = "DescentDistance";
    private static final String JSON_PROP_TOP_SPEED = "TopSpeed";
    private static final String JSON_PROP_AVG_SPEED = "AverageSpeed";
    private static final String JSON_PROP_TOP_ASC_SPEED = "TopAscentSpeed";
    private static final String JSON_PROP_TOP_DESC_SPEED = "TopDescentSpeed";
    private static final String JSON_PROP_AVG_ASC_SPEED = "AverageAscentSpeed";
    private static final String JSON_PROP_AVG_DESC_SPEED = "AverageDescentSpeed";
    private static final String JSON_PROP_START_ALTITUDE = "StartAltitude";
    private static final String JSON_PROP_END_ALTITUDE = "EndAltitude";
    private static final String JSON_PROP_MIN_ALTITUDE = "MinAltitude";
    private static final String JSON_PROP_MAX_ALTITUDE = "MaxAltitude";
    private static final String JSON_PROP_VERTICAL_ASC = "VerticalAscent";
    private static final String JSON_PROP_VERTICAL_DESC = "VerticalDescent";
    private static final String JSON_PROP_WAYPOINT_COUNT = "WaypointCount";
    private static final String JSON_PROP_ASC_SEGMENT_COUNT = "AscentSegmentCount";
    private static final String JSON_PROP_DESC_SEGMENT_COUNT = "DescentSegmentCount";
    private static final String JSON_PROP_USER_ID = "UserId";
    private static final String JSON_PROP_USER_TOKEN = "UserToken";
    private static final String JSON_PROP_PLATFORM = "Platform";
    private static final String JSON_PROP_APP_ID = "AppId";
    private static final String JSON_PROP_INSTALL_ID = "InstallId";

    /**
     * 轨迹ID
     */
    private long id;

    /**
     * 原始设备ID
     */
    private String originalDevideID;

    /**
     * 唯一标识符
     */
    private String instanceIdentifier;

    /**
     * 轨迹日期
     */
    private Date trackDate;

    /**
     * 轨迹类型
     */
    private int trackType;

    /**
     * 轨迹持续时长
     */
    private long duration;

    /**
     * 轨迹长度
     */
    private int distance;

    /**
     * 上升轨迹长度
     */
    private int ascentDistance;

    /**
     * 下降轨迹长度
     */
    private int descentDistance;

    /**
     * 最大速度
     */
    private int topSpeed;

    /**
     * 平均速度
     */
    private int averageSpeed;

    /**
     * 上升最大速度
     */
    private int topAscentSpeed;

    /**
     * 下降最大速度
     */
    private int topDescentSpeed;

    /**
     * 上升平均速度
     */
    private int averageAscentSpeed;

    /**
     * 下降平均速度
     */
    private int averageDescentSpeed;

    /**
     * 起始海拔
     */
    private int startAltitude;

    /**
     * 结束海拔
     */
    private int endAltitude;

    /**
     * 最低海拔
     */
    private int minAltitude;

    /**
     * 最高海拔
     */
    private int maxAltitude;

    /**
     * 上升海拔
     */
    private int verticalAscent;

    /**
     * 下降海拔
     */
    private int verticalDescent;

    /**
     * 轨迹点数量
     */
    private int waypointCount;

    /**
     * 上升片段数量
     */
    private int ascentSegmentCount;

    /**
     * 下降片段数量
     */
    private int descentSegmentCount;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * Filled from the UserToken key only when that key is present; otherwise it stays null.
     */
    private String userToken;

    /**
     * platform, appId and installId follow the same rule as userToken: each is set only from a
     * present key and stays null otherwise.
     */
    private String platform;

    private String appId;

    private String installId;

    public String getUserToken()
    {
        return userToken;
    }

    public void setUserToken(String userToken)
    {
        this.userToken = userToken;
    }

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getInstallId()
    {
        return installId;
    }

    public void setInstallId(String installId)
    {
        this.installId = installId;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getOriginalDevideID()
    {
        return originalDevideID;
    }

    public void setOriginalDevideID(String originalDevideID)
    {
        this.originalDevideID = originalDevideID;
    }

    public String getInstanceIdentifier()
    {
        return instanceIdentifier;
    }

    public void setInstanceIdentifier(String instanceIdentifier)
    {
        this.instanceIdentifier = instanceIdentifier;
    }

    public Date getTrackDate()
    {
        return trackDate;
    }

    public void setTrackDate(Date trackDate)
    {
        this.trackDate = trackDate;
    }

    public int getTrackType()
    {
        return trackType;
    }

    public void setTrackType(int trackType)
    {
        this.trackType = trackType;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public int getDistance()
    {
        return distance;
    }

    public void setDistance(int distance)
    {
        this.distance = distance;
    }

    public int getAscentDistance()
    {
        return ascentDistance;
    }

    public void setAscentDistance(int ascentDistance)
    {
        this.ascentDistance = ascentDistance;
    }

    public int getDescentDistance()
    {
        return descentDistance;
    }

    public void setDescentDistance(int descentDistance)
    {
        this.descentDistance = descentDistance;
    }

    public int getTopSpeed()
    {
        return topSpeed;
    }

    public void setTopSpeed(int topSpeed)
    {
        this.topSpeed = topSpeed;
    }

    public int getAverageSpeed()
    {
        return averageSpeed;
    }

    public void setAverageSpeed(int averageSpeed)
    {
        this.averageSpeed = averageSpeed;
    }

    public int getTopAscentSpeed()
    {
        return topAscentSpeed;
    }

    public void setTopAscentSpeed(int topAscentSpeed)
    {
        this.topAscentSpeed = topAscentSpeed;
    }

    public int getTopDescentSpeed()
    {
        return topDescentSpeed;
    }

    public void setTopDescentSpeed(int topDescentSpeed)
    {
        this.topDescentSpeed = topDescentSpeed;
    }

    public int getAverageAscentSpeed()
    {
        return averageAscentSpeed;
    }

    public void setAverageAscentSpeed(int averageAscentSpeed)
    {
        this.averageAscentSpeed = averageAscentSpeed;
    }

    public int getAverageDescentSpeed()
    {
        return averageDescentSpeed;
    }

    public void setAverageDescentSpeed(int averageDescentSpeed)
    {
        this.averageDescentSpeed = averageDescentSpeed;
    }

    public int getStartAltitude()
    {
        return startAltitude;
    }

    public void setStartAltitude(int startAltitude)
    {
        this.startAltitude = startAltitude;
    }

    public int getEndAltitude()
    {
        return endAltitude;
    }

    public void setEndAltitude(int endAltitude)
    {
        this.endAltitude = endAltitude;
    }

    public int getMinAltitude()
    {
        return minAltitude;
    }

    public void setMinAltitude(int minAltitude)
    {
        this.minAltitude = minAltitude;
    }

    public int getMaxAltitude()
    {
        return maxAltitude;
    }

    public void setMaxAltitude(int maxAltitude)
    {
        this.maxAltitude = maxAltitude;
    }

    public int getVerticalAscent()
    {
        return verticalAscent;
    }

    public void setVerticalAscent(int verticalAscent)
    {
        this.verticalAscent = verticalAscent;
    }

    public int getVerticalDescent()
    {
        return verticalDescent;
    }

    public void setVerticalDescent(int verticalDescent)
    {
        this.verticalDescent = verticalDescent;
    }

    public int getWaypointCount()
    {
        return waypointCount;
    }

    public void setWaypointCount(int waypointCount)
    {
        this.waypointCount = waypointCount;
    }

    public int getAscentSegmentCount()
    {
        return ascentSegmentCount;
    }

    public void setAscentSegmentCount(int ascentSegmentCount)
    {
        this.ascentSegmentCount = ascentSegmentCount;
    }

    public int getDescentSegmentCount()
    {
        return descentSegmentCount;
    }

    public void setDescentSegmentCount(int descentSegmentCount)
    {
        this.descentSegmentCount = descentSegmentCount;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

	/**
	 * Returns null only for a null argument; any other object, even an empty one, yields a track
	 * with 0 or null in every field whose key is missing. A present key with a wrongly typed value
	 * throws JSONException from its getter, so one bad value aborts the whole parse instead of
	 * being skipped.
	 */
	public static SYAPITrack parse(JSONObject jsonObject) throws JSONException, ParseException
	{
		SYAPITrack trackObject = null;
		
		if (jsonObject == null)
		{
			return trackObject;
		}
				
		trackObject = new SYAPITrack();
		
		// These scratch holders are shared by all branches. Each branch assigns before it reads,
		// so no value carries over from one key into the next.
		String stringValue = null;
		int intValue = 0;
		long longValue = 0l;
		
		// ID
		if (jsonObject.has(JSON_PROP_ID)) 
		{
			// Id is read as a long into the long field.
			longValue = jsonObject.getLong(JSON_PROP_ID);
			trackObject.setId(longValue);
		}
		
		//设备ID
		if (jsonObject.has(JSON_PROP_ORIGINAL_DEVIDE_ID))
		{
			// String values pass through StringUtils.stringByRemoveNull before they are stored, as
			// do all other string keys in this method.
			stringValue = StringUtils.stringByRemoveNull(jsonObject.getString(JSON_PROP_ORIGINAL_DEVIDE_ID));
			trackObject.setOriginalDevideID(stringValue);
		}
		
		//唯一标识符
		if (jsonObject.has(JSON_PROP_INS_ID))
		{
			stringValue = StringUtils.stringByRemoveNull(jsonObject.getString(JSON_PROP_INS_ID));
			trackObject.setInstanceIdentifier(stringValue);
		}
		
		//轨迹时间
		if (jsonObject.has(JSON_PROP_TRACK_DATE)) 
		{
			stringValue = StringUtils.stringByRemoveNull(jsonObject.getString(JSON_PROP_TRACK_DATE));
			// ParseException, declared by parse, can only come from this conversion, because the
			// JSON getters throw JSONException. A date string StringUtils cannot convert therefore
			// fails the whole parse, and no track is returned.
			Date dateValue = StringUtils.dateFromString(stringValue);
			trackObject.setTrackDate(dateValue);
		}
		
		// 轨迹类型
		if (jsonObject.has(JSON_PROP_TRACK_TYPE)) 
		{             
			intValue = jsonObject.getInt(JSON_PROP_TRACK_TYPE);
			trackObject.setTrackType(intValue);
		}
		
		// 持续时长
		if (jsonObject.has(JSON_PROP_DURATION)) 
		{ 
			longValue = jsonObject.getInt(JSON_PROP_DURATION);
			trackObject.setDuration(longValue);
		}
		
		// 轨迹总长度
		if (jsonObject.has(JSON_PROP_DISTANCE)) 
		{
			// The distance, speed, altitude and count keys below are all read with getInt, which
			// truncates a fractional number toward zero; a Distance of 12.7 is stored as 12.
			intValue = jsonObject.getInt(JSON_PROP_DISTANCE);
			trackObject.setDistance(intValue);
		}
		
		// 上升轨迹长度
		if (jsonObject.has(JSON_PROP_ASC_DISTANCE)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_ASC_DISTANCE);
			trackObject.setAscentDistance(intValue);
		}
		
		// 下降轨迹长度
		if (jsonObject.has(JSON_PROP_DESC_DISTANCE)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_DESC_DISTANCE);
			trackObject.setDescentDistance(intValue);
		}
		
		// 轨迹最大速度
		if (jsonObject.has(JSON_PROP_TOP_SPEED)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_TOP_SPEED);
			trackObject.setTopSpeed(intValue);
		}
		
		// 轨迹平均速度
		if (jsonObject.has(JSON_PROP_AVG_SPEED)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_AVG_SPEED);
			trackObject.setAverageSpeed(intValue);
		}
		
		//上升最大速度
		if (jsonObject.has(JSON_PROP_TOP_ASC_SPEED)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_TOP_ASC_SPEED);
			trackObject.setTopAscentSpeed(intValue);
		}
		
		// 下降最大速度
		if (jsonObject.has(JSON_PROP_TOP_DESC_SPEED)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_TOP_DESC_SPEED);
			trackObject.setTopDescentSpeed(intValue);
		}
		
		// 上升平均速度
		if (jsonObject.has(JSON_PROP_AVG_ASC_SPEED)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_AVG_ASC_SPEED);
			trackObject.setAverageAscentSpeed(intValue);
		}
		
		// 下降平均速度
		if (jsonObject.has(JSON_PROP_AVG_DESC_SPEED)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_AVG_DESC_SPEED);
			trackObject.setAverageDescentSpeed(intValue);
		}
		
		// 起始海拔
		if (jsonObject.has(JSON_PROP_START_ALTITUDE)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_START_ALTITUDE);
			trackObject.setStartAltitude(intValue);
		}
		
		// 结束海拔
		if (jsonObject.has(JSON_PROP_END_ALTITUDE)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_END_ALTITUDE);
			trackObject.setEndAltitude(intValue);
		}
		
		// 最低海拔
		if (jsonObject.has(JSON_PROP_MIN_ALTITUDE)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_MIN_ALTITUDE);	
			trackObject.setMinAltitude(intValue);
		}
		
		// 最高海拔
		if (jsonObject.has(JSON_PROP_MAX_ALTITUDE)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_MAX_ALTITUDE);
			trackObject.setMaxAltitude(intValue);
		}
		
		// 上升海拔
		if (jsonObject.has(JSON_PROP_VERTICAL_ASC)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_VERTICAL_ASC);
			trackObject.setVerticalAscent(intValue);
		}
		
		// 下降海拔
		if (jsonObject.has(JSON_PROP_VERTICAL_DESC)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_VERTICAL_DESC);
			trackObject.setVerticalDescent(intValue);
		}
		
		// 轨迹点数
		if (jsonObject.has(JSON_PROP_WAYPOINT_COUNT)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_WAYPOINT_COUNT);
			trackObject.setWaypointCount(intValue);
		}
		
		// 上升片段数
		if (jsonObject.has(JSON_PROP_ASC_SEGMENT_COUNT)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_ASC_SEGMENT_COUNT);
			trackObject.setAscentSegmentCount(intValue);
		}
		
		// 下降片段数
		if (jsonObject.has(JSON_PROP_DESC_SEGMENT_COUNT)) 
		{
			intValue = jsonObject.getInt(JSON_PROP_DESC_SEGMENT_COUNT);
			trackObject.setDescentSegmentCount(intValue);
		}
		
		// 用户ID
		if (jsonObject.has(JSON_PROP_USER_ID)) 
		{
			stringValue = StringUtils.stringByRemoveNull(jsonObject.getString(JSON_PROP_USER_ID));
			trackObject.setUserId(stringValue);
		}
		
		// 用户令牌
		if (jsonObject.has(JSON_PROP_USER_TOKEN)) 
		{
			stringValue = StringUtils.stringByRemoveNull(jsonObject.getString(JSON_PROP_USER_TOKEN));
			trackObject.setUserToken(stringValue);
		}
		
		// 平台
		if (jsonObject.has(JSON_PROP_PLATFORM)) 
		{
			stringValue = StringUtils.stringByRemoveNull(jsonObject.getString(JSON_PROP_PLATFORM));
			trackObject.setPlatform(stringValue);
		}
		
		// AppId
		if (jsonObject.has(JSON_PROP_APP_ID)) 
		{
			stringValue = StringUtils.stringByRemoveNull(jsonObject.getString(JSON_PROP_APP_ID));
			trackObject.setAppId(stringValue);
		}
		
		//InstallId
		if (jsonObject.has(JSON_PROP_INSTALL_ID)) 
		{
			stringValue = StringUtils.stringByRemoveNull(jsonObject.getString(JSON_PROP_INSTALL_ID));
			trackObject.setInstallId(stringValue);
		}
			
		return trackObject;
	}

    /**
     * Builds a new JSONObject on each call. Numeric fields are always written, so a track parsed
     * from {"Id":5} serializes with Id 5 and every other number, AverageDistance included, as 0.
     * Its null string fields produce no keys at all.
     */
    public JSONObject toJson() throws JSONException
    {
        JSONObject jsonTrackObject = new JSONObject();

        // 垂直下降距离
        jsonTrackObject.put(JSON_PROP_VERTICAL_DESC, this.getVerticalDescent());

        // 平均距离固定传0
        jsonTrackObject.put(JSON_PROP_AVG_DISTANCE, 0);
        // Keys are put in a fixed sequence here, but key order is not part of a JSON object, so
        // consumers should not depend on it.
        jsonTrackObject.put(JSON_PROP_DESC_SEGMENT_COUNT, this.getDescentSegmentCount());
        jsonTrackObject.put(JSON_PROP_END_ALTITUDE, this.getEndAltitude());
        jsonTrackObject.put(JSON_PROP_START_ALTITUDE, this.getStartAltitude());
        jsonTrackObject.put(JSON_PROP_WAYPOINT_COUNT, this.getWaypointCount());
        jsonTrackObject.put(JSON_PROP_TOP_DESC_SPEED, this.getTopDescentSpeed());
        // JSONObject.put removes the key when given null, so this string and the other strings put
        // below are left out of the output while their fields are null, rather than appearing as
        // JSON null.
        jsonTrackObject.put(JSON_PROP_INSTALL_ID, this.getInstallId());
        jsonTrackObject.put(JSON_PROP_USER_ID, this.getUserId());
        jsonTrackObject.put(JSON_PROP_PLATFORM, this.getPlatform());
        jsonTrackObject.put(JSON_PROP_DURATION, this.getDuration());
        jsonTrackObject.put(JSON_PROP_ORIGINAL_DEVIDE_ID, this.getOriginalDevideID());
        jsonTrackObject.put(JSON_PROP_TOP_ASC_SPEED, this.getTopAscentSpeed());
        jsonTrackObject.put(JSON_PROP_AVG_SPEED, this.getAverageSpeed());
        jsonTrackObject.put(JSON_PROP_USER_TOKEN, this.getUserToken());
        jsonTrackObject.put(JSON_PROP_DESC_DISTANCE, this.getDescentDistance());
        // Id goes out as the long held in the field, the same width parse reads it with.
        jsonTrackObject.put(JSON_PROP_ID, this.getId());
        jsonTrackObject.put(JSON_PROP_ASC_DISTANCE, this.getAscentDistance());
        jsonTrackObject.put(JSON_PROP_AVG_DESC_SPEED, this.getAverageDescentSpeed());
        jsonTrackObject.put(JSON_PROP_TOP_SPEED, this.getTopSpeed());
        jsonTrackObject.put(JSON_PROP_DISTANCE, this.getDistance());
        jsonTrackObject.put(JSON_PROP_INS_ID, this.getInstanceIdentifier());
        jsonTrackObject.put(JSON_PROP_MAX_ALTITUDE, this.getMaxAltitude());
        jsonTrackObject.put(JSON_PROP_TRACK_TYPE, this.getTrackType());
        jsonTrackObject.put(JSON_PROP_MIN_ALTITUDE, this.getMinAltitude());
        jsonTrackObject.put(JSON_PROP_VERTICAL_ASC, this.getVerticalAscent());
        jsonTrackObject.put(JSON_PROP_APP_ID, this.getAppId());
        jsonTrackObject.put(JSON_PROP_ASC_SEGMENT_COUNT, this.getAscentSegmentCount());
        jsonTrackObject.put(JSON_PROP_AVG_ASC_SPEED, this.getAverageAscentSpeed());

        // The date is added only when set, so a track without one gets no TrackDate key at all.
        // The text format is whatever StringUtils.stringFromDate produces.
        if (this.getTrackDate() != null)
        {
            jsonTrackObject.put(JSON_PROP_TRACK_DATE, StringUtils.stringFromDate(this.getTrackDate()));
        }

        return jsonTrackObject;
    }

}
