/*
 * Event pairing a track id with a completion flag; both are set only in the constructor and read
 * through getters, so neither changes afterwards.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter;

public class PushTrackEvent {
    private boolean isComplete = false;
    private long trackId;

    public PushTrackEvent(long id, boolean complete) {
        this.trackId = id;
        this.isComplete = complete;
    }

    public long getTrackId() {
        return trackId;
    }

    public boolean isComplete() {
        return isComplete;
    }
}
