/*
 * Holds one row of the DeletedTrack table, which DatabaseHandler adds with a track's syncId when a
 * synced track is deleted and DeletionTrackHandler reads back from cursors.
 */
package com.dalnetix.pelmeno.android.verttracker.db;

import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService.SyncState;

import java.io.Serializable;

public class DeletionTrack implements Serializable {

    /**
     * Fixed so serialized objects stay readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 721431029601015569L;

    private long id;
    private long syncId;
    private String uniqueId;
    private String originalDeviceId;
    /**
     * Not a table column: DeletionTrackHandler neither writes nor reads it, so it is false again
     * after a database round trip.
     */
    private boolean isTemp;

    private SyncState syncStatus;

    /**
     * Leaves syncStatus null, which DeletionTrackHandler stores as the NotSynced value.
     */
    public DeletionTrack() {
        isTemp = false;
    }

    /**
     * Used when reading rows back from a cursor; isTemp keeps its default of false.
     */
    public DeletionTrack(long id, long syncId, String uniqueId, String originalDeviceId, SyncState syncStatus) {
        this.id = id;
        this.syncId = syncId;
        this.uniqueId = uniqueId;
        this.originalDeviceId = originalDeviceId;
        this.syncStatus = syncStatus;
    }

    /**
     * Copies the track's local id, which DeletionTrackHandler.insert later overwrites with the new
     * row's id, and leaves the other fields unset.
     */
    public DeletionTrack(final TrackEntity track) {
        id = track.getId();
        syncId = track.getSyncId();
    }

    public boolean isTemp() {
        return isTemp;
    }

    public void setTemp(boolean isTemp) {
        this.isTemp = isTemp;
    }

    public DeletionTrack(final TrackEntity track, final boolean isTemp) {
        this(track);
        this.isTemp = isTemp;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSyncId() {
        return syncId;
    }

    public void setSyncId(long syncId) {
        this.syncId = syncId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getOriginalDeviceId() {
        return originalDeviceId;
    }

    public void setOriginalDeviceId(String originalDeviceId) {
        this.originalDeviceId = originalDeviceId;
    }

    public SyncState getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncState syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * uniqueId and originalDeviceId are not printed.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeletionTrack {");
        sb.append("\tid=").append(getId()).append("\n");
        sb.append("\tsyncid=").append(getSyncId()).append("\n");
        sb.append("\tsyncStatus=").append(getSyncStatus()).append("\n");
        sb.append("\tisTemp=").append(isTemp).append("\n");
        sb.append("}");
        return sb.toString();
    }
}
