/*
 * Holds the state shared across a synchronization run and starts its two stages: a days summary
 * task and then a SynchronizeTask. installAuth must be called before either start method, which
 * throws otherwise, and each start method declines to run a second instance while one is active.
 * showErrorMessage and showContinueWarningMessage end the summary stage and
 * finishedSynchronizedProcess ends the sync stage; both report the outcome to the
 * DaysSynchronizedService. The class also keeps the cached scan results that SynchronizeTask
 * reads, the request queue, and the list of running tasks that forceStop halts before waiting for
 * the queue to drain.
 */
package com.dalnetix.pelmeno.android.runtracker.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.pelvivio.rtp.android.api.TrackerRequest;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalnetix.pelmeno.android.runtracker.presenter.PushTrackEvent;
import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.dalnetix.pelmeno.android.verttracker.db.DeletionTrack;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public final class SynchronizedManager implements Serializable {
    private static final String LOGTAG = "SynchronizedManager";
    /**
     * Receives every outcome of the summary and sync stages.
     */
    private DaysSynchronizedService service = null;
    /**
     * Non-null while a summary runs; startSummaryTask uses it as a guard and finishedDaysSummary
     * resets it.
     */
    private DaysSummaryTask daySummaryTask = null;
    /**
     * Non-null while a sync pass runs; reset by finishedSynchronizedProcess and by the force-stop
     * scan task.
     */
    private SynchronizeTask synchronizeTask = null;
    private static final long serialVersionUID = -716022570552130854L;
    /**
     * Filled by installAuth with accessToken and userToken; while null, both start methods throw.
     */
    private HashMap<String, String> authParam = null;
    private String fbUserId = null;
    private WorkedRequestQueue requestQueue = null;
    private ArrayList<DeletionTrack> cachedDeletedTaskArray = new ArrayList<DeletionTrack>();
    private ArrayList<TrackEntity> cachedScanedTaskArray = new ArrayList<TrackEntity>();
    /**
     * Keyed by a track's sync id; the value is the list of segment ids
     * SynchronizeTask.downloadTrack hands to the pull task.
     */
    private HashMap<Long, ArrayList<Long>> cachedDownloadSegmentArray = new HashMap<Long, ArrayList<Long>>();
    /**
     * Push and pull tasks registered by SynchronizeTask so that stopAllTask can stop them.
     */
    private ArrayList<ITrackTask> taskQueue = new ArrayList<ITrackTask>();
    private String deviceId;
    private TrackEntity downloadingTrack;
    private PushTrackEvent trackEvent;

    /**
     * Read by SynchronizeTask.downloadTrackFinished to halt the download chain after a forced
     * stop.
     */
    public boolean isStopRunning() {
        return stopRunning;
    }

    /**
     * Set true by forceStop; only setStopRunning can clear it.
     */
    private boolean stopRunning = false;
    /**
     * When true, a summary that ends with no error and a continue flag starts synchronization
     * directly instead of going through stoppedWithError.
     */
    private boolean runingTaskWithoutWarning = false;

    public void setStopRunning(boolean stopRunning) {
        this.stopRunning = stopRunning;
    }

    public TrackEntity getDownloadingTrack() {
        return downloadingTrack;
    }

    public void setDownloadingTrack(TrackEntity track) {
        this.downloadingTrack = track;
    }

    public ArrayList<DeletionTrack> getCachedDeletedTaskArray() {
        return cachedDeletedTaskArray;
    }

    public void setCachedDeletedTaskArray(ArrayList<DeletionTrack> cachedDeletedTaskArray) {
        this.cachedDeletedTaskArray = cachedDeletedTaskArray;
    }

    public ArrayList<TrackEntity> getCachedScanedTaskArray() {
        return cachedScanedTaskArray;
    }

    public void setCachedScanedTaskArray(ArrayList<TrackEntity> cachedScanedTaskArray) {
        this.cachedScanedTaskArray = cachedScanedTaskArray;
    }

    public void setTrackEvent(PushTrackEvent trackEvent) {
        this.trackEvent = trackEvent;
    }

    public PushTrackEvent getTrackEvent() {
        return trackEvent;
    }

    public String getDeviceId() {
        return deviceId;
    }
    public SynchronizedManager(DaysSynchronizedService serverice, String deviceId) {
        this.service = serverice;
        requestQueue = WorkedRequestQueue.newRequestQueue(service.getApplication());
        this.deviceId = deviceId;
    }

    public void installAuth(String userToken, String accessToken, String fbUserId) {
        HashMap <String, String> params = new HashMap<String, String>();
        params.put( "accessToken", accessToken);
        params.put( "userToken", userToken);
        this.authParam = params;
        this.fbUserId = fbUserId;
    }

    public String getFbUserId() {
        return this.fbUserId;
    }
    public HashMap<String, String> getAuth() {
        return this.authParam;
    }
    public RequestQueue getRequestQueue(){
        return this.requestQueue;
    }
    /**
     * Summary run that, on a clean result, goes straight on to synchronization.
     */
    public boolean startGetDaysSummaryTaskNoWarning() throws Exception {
        this.runingTaskWithoutWarning = true;
        return this.startSummaryTask();
    }

    public boolean startGetDaysSummaryTask() throws Exception {
        this.runingTaskWithoutWarning = false;
        return this.startSummaryTask();
    }

    /**
     * Returns false without starting when a summary is already running, true after launching a new
     * one.
     */
    public boolean startSummaryTask() throws Exception  {
        boolean r = false;
        if( this.authParam == null || this.fbUserId == null ) {
            throw new Exception("Auth package of remote sync hasn't prepared");
        }
        if(daySummaryTask != null) {
            Log.e(LOGTAG, "DaysSynchronizedService the getSummary work is running");
            return r;
        }
        daySummaryTask = new DaysSummaryTask( this, fbUserId );
        daySummaryTask.execute();
        r = true;
        return r;
    }

    /**
     * Example: with the no-warning flag set, showError false and isContinue true, the service
     * starts synchronizing; the same call with showError true goes to stoppedWithError with all
     * flags passed through.
     */
    private void finishedDaysSummary(String title, String msg, boolean showError, boolean isContinue, boolean allowRetry) {
        daySummaryTask = null;
        if( this.runingTaskWithoutWarning && !showError && isContinue ) {
            this.service.performSynchronizeTask();
        } else {
            this.service.stoppedWithError(title, msg, showError, isContinue, allowRetry);
        }
    }

    /**
     * continueSyncProcess runs in this call up to the first launched task; with nothing to sync,
     * the pass can finish and clear synchronizeTask before this method returns true.
     */
    public boolean startSyncProcessTask() throws Exception {
        boolean r = false;
        if( this.authParam == null || this.fbUserId == null ) {
            throw new Exception("Auth package of remote sync hasn't prepared");
        }
        if(synchronizeTask != null) {
            Log.e(LOGTAG, "DaysSynchronizedService the synchronized work is running");
            return r;
        }
        synchronizeTask = new SynchronizeTask(this, fbUserId );
        synchronizeTask.continueSyncProcess();
        r = true;
        return r;
    }

    /**
     * Null title and message mean success; any other pair is reported with showError true,
     * continue false and retry allowed.
     */
    public void finishedSynchronizedProcess(String title, String errorMsg) {
        synchronizeTask = null;
        if (errorMsg == null && title == null) {
            this.service.processFinished();
        } else {
            this.service.stoppedSynchronizingWithError(title,errorMsg,true,false,true);
        }
    }

    /**
     * During the SUMMARIZE phase with a summary running, only that task is cancelled. Otherwise
     * the sync task is cancelled, if any, and a background scan waits for in-flight requests
     * before telling the service.
     */
    public void forceStop() {
        this.setStopRunning(true);
        if (service.getCurrentStatus() == DaysSynchronizedService.Phase.SUMMARIZE && daySummaryTask != null) {
            daySummaryTask.cancel();
            daySummaryTask = null;
        } else {
            if (synchronizeTask != null) {
                synchronizeTask.cancel();
            }
            // Polls the queue once a second on a background thread; onPostExecute then clears
            // synchronizeTask and calls stopFinished.
            WorkedRequestScanTask scanTask = new WorkedRequestScanTask();
            scanTask.execute();
        }
    }

    /**
     * Ends the summary stage with an error shown to the user.
     */
    public void showErrorMessage(String title, String message, boolean isAllowRetry) {
        finishedDaysSummary(title, message, true, false, isAllowRetry);
    }

    /**
     * Ends the summary stage without an error; confirmToContinue decides whether synchronization
     * may follow.
     */
    public void showContinueWarningMessage(String title, String message, boolean confirmToContinue) {
        finishedDaysSummary(title, message, false, confirmToContinue, false);
    }

    public HashMap<Long, ArrayList<Long>> getCachedDownloadSegmentArray() {

        return cachedDownloadSegmentArray;
    }

    private class WorkedRequestScanTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {

            try {
                while(requestQueue.hasWorkedRequests()) {
                    Log.d(LOGTAG, "DaysSynchronizedService some work there");
                    Thread.sleep(1000);
                }
                Log.d(LOGTAG, "DaysSynchronizedService workedRequests.size()=0");
            } catch (InterruptedException ex) {
                Log.e(LOGTAG, "InterruptedException");
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            Log.d(LOGTAG, "DaysSynchronizedService notify force stopped completely");
            synchronizeTask = null;
            service.stopFinished();
        }
    }

    /**
     * Synchronized on this manager, as is popRequestWaste, which only logs the tag.
     */
    public synchronized void pushRequest(TrackerRequest<?> request) {
        this.getRequestQueue().add(request);

    }

    public synchronized void popRequestWaste(Request<?> request) {
        Log.d(LOGTAG, "DaysSynchronizedService popRequest " + request.getTag());

    }

    /**
     * A new random value on every call; pushNextTrack saves it on the track, so each track keeps
     * the first one it gets.
     */
    public String getUUID() {
        return  UUID.randomUUID().toString();
    }

    public void addTask(ITrackTask task) {
        taskQueue.add(task);
    }

    public void removeTask(ITrackTask task) {
        taskQueue.remove(task);
    }

    /**
     * Stops each registered task, then empties the list so stopped tasks are not stopped twice.
     */
    public void stopAllTask() {
        for(ITrackTask task :taskQueue) {
            task.stop();
        }
        taskQueue.clear();
    }

    /**
     * The host set in R.string.sync_api_url wins when it is not empty. Otherwise matching is exact
     * and case-sensitive; a null environment, or any name not listed, falls through to the final
     * return.
     */
    public static String getSyncAPIUrl() {
        String url = MainApp.getUniqueInstance().getString(R.string.sync_api_url);
        if (url.length() > 0) return url;
        String env = MainApp.getUniqueInstance().getEnvironemnt();
        if (env != null) {
            if (env.equals("DEV")) {
                return  "https://int.sync-api.example/SA.Mobile.API/api";
            } else if (env.equals("QA")) {
                return  "https://qa.sync-api.example/SA.Mobile.API/api";
            } else if (env.equals("Staging")) {
                return  "https://staging.sync-api.example/SA.Mobile.API/api";
            } else if (env.equals("Release")) {
                return  "https://api.sync-api.example/SA.Mobile.API/api";
            }
        }
        // Callers get an empty string when neither the resource nor a listed environment supplies
        // a host.
        return  "";
    }
}
