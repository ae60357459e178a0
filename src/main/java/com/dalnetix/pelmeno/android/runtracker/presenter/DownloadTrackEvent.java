package com.dalnetix.pelmeno.android.runtracker.presenter;

import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;

public class DownloadTrackEvent {
    private boolean isComplete = false;
    private TrackEntity downloadingTrack;

    /**
     * Immutable event naming the track being pulled from the server and whether its download is complete.
     */
    public DownloadTrackEvent(TrackEntity track, boolean complete) {
        this.downloadingTrack = track;
        this.isComplete = complete;
    }

    public TrackEntity getDownloadingTrack() {
        return downloadingTrack;
    }

    public boolean isComplete() {
        return isComplete;
    }
}
