/*
 * Describes one stored track by its id, device and instance identifiers, segment count, byte
 * estimate and segment ids, decoded from a JSON object by parse. parse returns null for objects
 * without TrackId, and that null is how SYAPISummaryData drops such entries; every other key is
 * copied only when present. toString renders the same fields as an indented multi-line block.
 */
package com.pelvivio.rtp.android.api.resp;

import com.dalnetix.pelmeno.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SYAPITrackData implements Serializable
{

    private static final long serialVersionUID = -2105220422198542446L;

    /**
     * These key strings must match the JSON exactly. They differ from the ones SYAPITrack uses for
     * similar data (TrackId rather than Id, OriginalDeviceId rather than OriginalDevideID), so a
     * payload shaped for one class does not fill the other's matching fields.
     */
    private static final String JSON_PROP_TRACK_ID = "TrackId";
    private static final String JSON_PROP_ORIGINAL_DEVICE_ID = "OriginalDeviceId";
    private static final String JSON_PROP_INSTANCE_ID = "InstanceIdentifier";
    private static final String JSON_PROP_SEGMENT_COUNT = "SegmentCount";
    private static final String JSON_PROP_BYTE_EST = "ByteEstimate";
    private static final String JSON_PROP_SEGMENT_IDS = "SegmentIds";

    /**
     * 轨迹ID
     */
    private long trackId;
    /**
     * 原始设备ID
     */
    private String originalDeviceId;

    /**
     * 唯一标识符
     */
    private String instanceIdentifier;

    /**
     * 片段数量
     */
    private int segmentCount;

    /**
     * 字节数
     */
    private int byteEstimate;

    /**
     * Null when SegmentIds is absent or an empty array; otherwise holds the ids in array order.
     * Nothing checks its size against segmentCount.
     */
    private ArrayList<Long> segmentIds;

    public long getTrackId()
    {
        return trackId;
    }

    public void setTrackId(long trackId)
    {
        this.trackId = trackId;
    }

    public String getOriginalDeviceId()
    {
        return originalDeviceId;
    }

    public void setOriginalDeviceId(String originalDeviceId)
    {
        this.originalDeviceId = originalDeviceId;
    }

    public String getInstanceIdentifier()
    {
        return instanceIdentifier;
    }

    public void setInstanceIdentifier(String instanceIdentifier)
    {
        this.instanceIdentifier = instanceIdentifier;
    }

    public int getSegmentCount()
    {
        return segmentCount;
    }

    public void setSegmentCount(int segmentCount)
    {
        this.segmentCount = segmentCount;
    }

    public int getByteEstimate()
    {
        return byteEstimate;
    }

    public void setByteEstimate(int byteEstimate)
    {
        this.byteEstimate = byteEstimate;
    }

    public ArrayList<Long> getSegmentIds()
    {
        return segmentIds;
    }

    public void setSegmentIds(ArrayList<Long> segmentIds)
    {
        this.segmentIds = segmentIds;
    }

    /**
     * Returns null for a null object or one without TrackId. Every other key is optional and
     * leaves 0 or null when missing. A wrongly typed value throws JSONException and aborts the
     * parse.
     */
    public static SYAPITrackData parse(JSONObject jsonObject) throws JSONException
    {
        SYAPITrackData trackData = null;

        if (jsonObject != null && jsonObject.has(JSON_PROP_TRACK_ID))
        {
            trackData = new SYAPITrackData();
            long longIdValue = 0;

            // TrackId is read as a long into the long field.
            longIdValue = jsonObject.getLong(JSON_PROP_TRACK_ID);
            trackData.setTrackId(longIdValue);

            int intValue = 0;
            String stringValue = null;

            if (jsonObject.has(JSON_PROP_BYTE_EST))
            {
                intValue = jsonObject.getInt(JSON_PROP_BYTE_EST);
                trackData.setByteEstimate(intValue);
            }

            if (jsonObject.has(JSON_PROP_INSTANCE_ID))
            {
                stringValue = StringUtils.stringByRemoveNull(jsonObject.getString(JSON_PROP_INSTANCE_ID));
                trackData.setInstanceIdentifier(stringValue);
            }

            if (jsonObject.has(JSON_PROP_ORIGINAL_DEVICE_ID))
            {
                stringValue = StringUtils.stringByRemoveNull(jsonObject.getString(JSON_PROP_ORIGINAL_DEVICE_ID));
                trackData.setOriginalDeviceId(stringValue);
            }

            if (jsonObject.has(JSON_PROP_SEGMENT_COUNT))
            {
                intValue = jsonObject.getInt(JSON_PROP_SEGMENT_COUNT);
                trackData.setSegmentCount(intValue);
            }

            if (jsonObject.has(JSON_PROP_SEGMENT_IDS))
            {
                JSONArray jsonSegmentIdArray = jsonObject.getJSONArray(JSON_PROP_SEGMENT_IDS);

                // An empty array is stored as null rather than an empty list, so it looks the same
                // as an absent key. A SegmentIds value that is not an array has already thrown
                // from getJSONArray before this check.
                if (jsonSegmentIdArray != null && jsonSegmentIdArray.length() > 0)
                {
                    ArrayList<Long> segmentIds = new ArrayList<Long>();

                    for (int i = 0; i < jsonSegmentIdArray.length(); i++)
                    {
                        // Segment ids are read with getLong, as TrackId is.
                        longIdValue = jsonSegmentIdArray.getLong(i);
                        // Each id is boxed to Long. An element that cannot be read as a long
                        // throws JSONException, and the partly built list is never stored.
                        segmentIds.add(longIdValue);
                    }

                    trackData.setSegmentIds(segmentIds);
                }
                else
                {
                    trackData.setSegmentIds(null);
                }
            }
        }

        return trackData;
    }

    /**
     * For trackId 7, segmentCount 2 and segment ids 3 and 4, prints the header line and five
     * tab-indented field lines, ending with "SegmentCount=2 {". It then prints the ids 3 and 4 on
     * lines indented by two tabs, a tab-indented closing brace, and a final brace. Null strings
     * print as "null", and with no segment ids the inner braces are printed empty.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("SYAPITrackData, {\n");
        sb.append("\tTrackId=").append(this.trackId).append("\n");
        sb.append("\tOriginalDeviceId=").append(this.originalDeviceId).append("\n");
        sb.append("\tInstanceIdentifier=").append(this.instanceIdentifier).append("\n");
        sb.append("\tByteEstimate=").append(this.byteEstimate).append("\n");
        sb.append("\tSegmentCount=").append(this.segmentCount).append(" {\n");

        if (this.getSegmentIds() != null)
        {
            for (Long segmentId : this.getSegmentIds())
            {
                sb.append("\t\t").append(segmentId).append("\n");
            }
        }

        sb.append("\t").append("}\n");
        sb.append("}");

        return sb.toString();
    }

}
