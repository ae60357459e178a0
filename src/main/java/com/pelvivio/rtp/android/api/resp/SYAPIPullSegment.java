/*
 * Holds the parsed reply of a segment pull, pairing the SYAPISegment with its SYAPIStatus. parse
 * fills both from one JSON object, and toString prints only the segment id and the status code.
 */
package com.pelvivio.rtp.android.api.resp;

import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply for a segment pull: {"Segment":{SYAPISegment},"Status":{...}}.
 */
public class SYAPIPullSegment implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -5126718466235066395L;

    private static final String JSON_PROP_SEGMENT = "Segment";
    private static final String JSON_PROP_STATUS = "Status";

    private SYAPISegment segment;
    private SYAPIStatus status;

    public SYAPISegment getSegment() {
        return segment;
    }

    public void setSegment(SYAPISegment segment) {
        this.segment = segment;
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
        // Both parts are null-checked, so an object built with the no-argument constructor and
        // never filled can still be printed.
        sb.append("SYAPIPullSegment {\n")
                .append("\tsegmentId=").append(segment == null ? null : segment.getId()).append("\n")
                .append("\tstatusCode=").append(status == null ? null : status.getCode()).append("\n")
                .append("}");
        return sb.toString();
    }

    /**
     * Returns null unless both Status and Segment are present.
     */
    public static SYAPIPullSegment parse(JSONObject src) throws JSONException, ParseException {
        SYAPIPullSegment value = null;
        // The keys are case-sensitive, so "status" or "segment" in lower case would not match and
        // the result would be null.
        if (src != null && src.has(JSON_PROP_STATUS) && src.has(JSON_PROP_SEGMENT)) {
            value = new SYAPIPullSegment();

            // The segment is parsed before the status. A JSONException or ParseException from
            // either call propagates, and the caller gets no partly filled object.
            value.setSegment(SYAPISegment.parse(src.getJSONObject(JSON_PROP_SEGMENT)));

            JSONObject statusJSON = src.getJSONObject(JSON_PROP_STATUS);
            value.setStatus(SYAPIStatus.parse(statusJSON));
        }
        return value;
    }
}
