/*
 * Holds the reply to a track push, update or delete. parse reads the numeric TrackId, the optional
 * OperationDetail and the Status object, and toString prints all three for logging.
 */
package com.pelvivio.rtp.android.api.resp;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply for a track push, update or delete, carrying the track id, an operation detail code and a
 * status: {"TrackId":7,"OperationDetail":0,"Status":{...}}.
 */
public class SYAPIResponseSummary implements Serializable {

    private static final long serialVersionUID = -1855327704624921753L;

    private static final String JSON_PROP_TRACK_ID = "TrackId";
    private static final String JSON_PROP_OPERATION_DETAIL = "OperationDetail";
    private static final String JSON_PROP_STATUS = "Status";

    /**
     * As a primitive it reads 0 on an object that parse has not filled.
     */
    private long trackId;

    /**
     * Defaults to 0, so a missing OperationDetail cannot be told apart from an explicit 0.
     */
    private int operationDetail;
    private SYAPIStatus status;

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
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

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SYAPIResponseSummary {\n")
                .append("\ttrackId=").append(trackId).append("\n")
                .append("\toperationDetail=").append(operationDetail).append("\n")
                .append("\tstatusCode=").append(status == null ? null : status.getCode()).append("\n")
                .append("}");
        return sb.toString();
    }

    /**
     * Returns null unless both Status and TrackId are present. OperationDetail is optional and
     * stays 0 when absent.
     */
    public static SYAPIResponseSummary parse(JSONObject src) throws JSONException {
        SYAPIResponseSummary value = null;
        // TrackId and Status are required. OperationDetail alone is not checked here, since its
        // absence is allowed.
        if (src != null && src.has(JSON_PROP_STATUS) && src.has(JSON_PROP_TRACK_ID)) {
            value = new SYAPIResponseSummary();

            if (src.has(JSON_PROP_OPERATION_DETAIL)) {
                // For example, {"TrackId":7,"OperationDetail":2,"Status":{...}} gives
                // operationDetail 2. getInt throws JSONException when the value is neither a
                // number nor a numeric string.
                value.setOperationDetail(src.getInt(JSON_PROP_OPERATION_DETAIL));
            }
            // getLong is used so that track ids beyond the int range are kept intact.
            value.setTrackId(src.getLong(JSON_PROP_TRACK_ID));

            JSONObject statusJSON = src.getJSONObject(JSON_PROP_STATUS);
            value.setStatus(SYAPIStatus.parse(statusJSON));
        }
        return value;
    }
}
