/*
 * Holds one user's track summary decoded from a JSON object and answers lookups over its track
 * list. parse requires both the UserId and TrackData keys and copies the optional ByteEstimate and
 * TrackCount numbers. It turns each TrackData entry into a SYAPITrackData through that class's
 * parse and keeps only the entries that come back non-null. getTrackById and getAllTrackIdList
 * read the list parse stored, so both find nothing when that list was never filled.
 */
package com.pelvivio.rtp.android.api.resp;

import com.dalnetix.pelmeno.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SYAPISummaryData implements Serializable
{

    /**
     * Changing this value stops instances serialized under the old value from deserializing into
     * this class.
     */
    private static final long serialVersionUID = 7863731061541274972L;

    private static final String JSON_PROP_USER_ID = "UserId";
    private static final String JSON_PROP_TRACK_COUNT = "TrackCount";
    private static final String JSON_PROP_BYTE_EST = "ByteEstimate";
    private static final String JSON_PROP_TRACK_DATA = "TrackData";

    /**
     * 用户ID。
     */
    private String userId;

    /**
     * 该用户的全部轨迹数量。
     */
    private int trackCount;

    /**
     * 全部轨迹占用的字节数量。
     */
    private int byteEstimate;

    /**
     * 该用户的全部轨迹数据。
     */
    private ArrayList<SYAPITrackData> trackData;

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public int getTrackCount()
    {
        return trackCount;
    }

    public void setTrackCount(int trackCount)
    {
        this.trackCount = trackCount;
    }

    public int getByteEstimate()
    {
        return byteEstimate;
    }

    public void setByteEstimate(int byteEstimate)
    {
        this.byteEstimate = byteEstimate;
    }

    public ArrayList<SYAPITrackData> getTrackData()
    {
        return trackData;
    }

    public void setTrackData(ArrayList<SYAPITrackData> trackData)
    {
        this.trackData = trackData;
    }

    /**
     * Returns null when the object is null or lacks UserId or TrackData. ByteEstimate and
     * TrackCount stay 0 when missing. A present key with a wrongly typed value throws
     * JSONException instead of being skipped.
     */
    public static SYAPISummaryData parse(JSONObject jsonObject) throws JSONException
    {
        SYAPISummaryData summaryObject = null;

        if (jsonObject != null && jsonObject.has(JSON_PROP_USER_ID) && jsonObject.has(JSON_PROP_TRACK_DATA))
        {
            summaryObject = new SYAPISummaryData();
            String stringValue = null;
            int intValue = 0;

            stringValue = StringUtils.stringByRemoveNull(jsonObject.getString(JSON_PROP_USER_ID));
            summaryObject.setUserId(stringValue);

            if (jsonObject.has(JSON_PROP_BYTE_EST))
            {
                intValue = jsonObject.getInt(JSON_PROP_BYTE_EST);
                summaryObject.setByteEstimate(intValue);
            }

            if (jsonObject.has(JSON_PROP_TRACK_COUNT))
            {
                intValue = jsonObject.getInt(JSON_PROP_TRACK_COUNT);
                summaryObject.setTrackCount(intValue);
            }

            JSONArray trackDataArray = jsonObject.getJSONArray(JSON_PROP_TRACK_DATA);

            // An empty TrackData array leaves trackData null rather than an empty list, which is
            // why both lookup methods test for null before iterating.
            if (trackDataArray != null && trackDataArray.length() > 0)
            {
                SYAPITrackData track = null;
                JSONObject trackJson = null;
                ArrayList<SYAPITrackData> tdataArray = new ArrayList<SYAPITrackData>();

                for (int i = 0; i < trackDataArray.length(); i++)
                {
                    trackJson = trackDataArray.getJSONObject(i);
                    // Entries without a TrackId come back null and are dropped, so an array of
                    // three entries where one lacks TrackId yields a list of two, whatever
                    // TrackCount says.
                    track = SYAPITrackData.parse(trackJson);

                    if (track != null)
                    {
                        tdataArray.add(track);
                    }
                }

                summaryObject.setTrackData(tdataArray);
            }
        }

        return summaryObject;
    }

    /**
     * Scans the list in order and returns the first track whose id equals trackId; returns null
     * when nothing matches or no list was parsed.
     */
    public SYAPITrackData getTrackById(long trackId)
    {
        SYAPITrackData td = null;
        if (this.trackData != null && this.trackData.size() > 0)
        {
            for (SYAPITrackData track : this.trackData)
            {
                if (track.getTrackId() == trackId)
                {
                    td = track;
                    break;
                }
            }
        }

        return td;
    }

    /**
     * Ids come out in list order. The result is null, not an empty list, when trackData is null or
     * empty, so callers must check for null.
     */
    public ArrayList<Long> getAllTrackIdList()
    {
        ArrayList<Long> array = null;

        if (trackData != null && trackData.size() > 0)
        {
            array = new ArrayList<Long>();

            for (SYAPITrackData track : trackData)
            {
                array.add(track.getTrackId());
            }
        }

        return array;
    }

}
