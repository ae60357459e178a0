/*
 * Holds the parsed reply of a track pull, pairing the SYAPITrack with its SYAPIStatus. parse fills
 * both from one JSON object, and toString prints only the track id and the status code.
 */
package com.pelvivio.rtp.android.api.resp;

import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply for a track pull: {"Track":{SYAPITrack},"Status":{...}}.
 */
public class SYAPIPullTrack implements Serializable {

    private static final long serialVersionUID = 2367095121948207337L;

    private static final String JSON_PROP_TRACK = "Track";
    private static final String JSON_PROP_STATUS = "Status";

    private SYAPITrack track;
    private SYAPIStatus status;

    public SYAPITrack getTrack() {
        return track;
    }

    public void setTrack(SYAPITrack track) {
        this.track = track;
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
        // Both parts are null-checked, so an object that was never filled can still be logged.
        sb.append("SYAPIPullTrack {\n")
                .append("\ttrackId=").append(track == null ? null : track.getId()).append("\n")
                .append("\tstatusCode=").append(status == null ? null : status.getCode()).append("\n")
                .append("}");
        return sb.toString();
    }

    /**
     * Returns null unless both Status and Track are present.
     */
    public static SYAPIPullTrack parse(JSONObject src) throws JSONException, ParseException {
        SYAPIPullTrack value = null;
        // Both keys must be present, and they are case-sensitive; a reply missing either gives
        // null.
        if (src != null && src.has(JSON_PROP_STATUS) && src.has(JSON_PROP_TRACK)) {
            value = new SYAPIPullTrack();

            // getJSONObject throws JSONException when "Track" is not an object. That exception, or
            // a ParseException from SYAPITrack.parse, reaches the caller before the status is
            // read.
            value.setTrack(SYAPITrack.parse(src.getJSONObject(JSON_PROP_TRACK)));

            JSONObject statusJSON = src.getJSONObject(JSON_PROP_STATUS);
            value.setStatus(SYAPIStatus.parse(statusJSON));
        }
        return value;
    }
}
