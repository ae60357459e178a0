/*
 * Holds a reply made of a segment id, an integer operation detail and a nested SYAPIStatus. parse
 * builds one from JSON only when both the Status and SegmentId keys are present, and hands the
 * Status object to SYAPIStatus.parse.
 */
package com.pelvivio.rtp.android.api.resp;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SYAPISegmentResponse implements Serializable {

    private static final long serialVersionUID = 4939880637400272184L;

    private static final String JSON_PROP_SEGMENT_ID = "SegmentId";
    private static final String JSON_PROP_OPERATION_DETAIL = "OperationDetail";
    private static final String JSON_PROP_STATUS = "Status";

    private long segmentId;

    private int operationDetail;
    private SYAPIStatus status;

    public long getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(long segmentId) {
        this.segmentId = segmentId;
    }

    public int getOperationDetail() {
        return operationDetail;
    }

    public void setOperationDetail(int operationDetail) {
        this.operationDetail = operationDetail;
    }

    public SYAPIStatus getStatus() {
        return status;
    }

    public void setStatus(SYAPIStatus status) {
        this.status = status;
    }

    /**
     * Needs a non-null status because it calls status.getCode(). parse leaves status null when the
     * Status object has no Code key.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SYAPISegmentSummary {\n")
                .append("\tSegmentId=").append(segmentId).append("\n")
                .append("\toperationDetail=").append(operationDetail).append("\n")
                .append("\tstatusCode=").append(status.getCode()).append("\n")
                .append("}");
        return sb.toString();
    }


    /**
     * Returns null when src is null or lacks either required key. OperationDetail is optional and
     * stays 0 when absent. getLong and getJSONObject throw JSONException if SegmentId is not
     * numeric or Status is not an object.
     */
    public static SYAPISegmentResponse parse(JSONObject src) throws JSONException {
        SYAPISegmentResponse value = null;
        if (src != null && src.has(JSON_PROP_STATUS) && src.has(JSON_PROP_SEGMENT_ID)) {
            value = new SYAPISegmentResponse();

            if (src.has(JSON_PROP_OPERATION_DETAIL)) {
                value.setOperationDetail(src.getInt(JSON_PROP_OPERATION_DETAIL));
            }
            value.setSegmentId(src.getLong(JSON_PROP_SEGMENT_ID));

            JSONObject statusJSON = src.getJSONObject(JSON_PROP_STATUS);
            value.setStatus(SYAPIStatus.parse(statusJSON));

        }
        return value;
    }
}
