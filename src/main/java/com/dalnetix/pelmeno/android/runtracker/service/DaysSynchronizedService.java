/*
 * Runs day-summary and synchronization work on a SynchronizedManager created in onCreate, started
 * either by intent commands or by bound clients calling its public methods. A Phase field records
 * where the work stands, and isAvailable reads it to tell whether new work may start. Outcomes are
 * announced on the default EventBus. Default SharedPreferences hold a marker that is set when
 * synchronizing begins and cleared when it finishes or is stopped. They also hold the last token
 * and user id, so performAllTasks can reinstall auth without intent extras.
 */
package com.dalnetix.pelmeno.android.runtracker.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.runtracker.presenter.AllWorkStoppedEvent;
import com.dalnetix.pelmeno.android.runtracker.presenter.PushTrackEvent;
import com.dalnetix.pelmeno.android.runtracker.presenter.SummaryEvent;
import com.dalnetix.pelmeno.android.runtracker.presenter.SyncEvent;
import com.dalnetix.pelmeno.android.runtracker.presenter.SyncProcessEvent;
import com.dalnetix.pelmeno.android.runtracker.tasks.SynchronizedManager;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;

import de.greenrobot.event.EventBus;

public class DaysSynchronizedService extends Service {

    public static final String LOGTAG = "DaysSynchronizedService";
    
    private final LocalBinder binder = new LocalBinder();

    private SynchronizedManager syncManager = null;
    
    public static final String CMD_FLAG = "CMD_DaysService";
    public static final String CMD_GET_SUMMARY = "CMD_GetSummaryAPI";
    public static final String CMD_SYNCHRONIZE = "CMD_Synchronize";
    
    public static final String FB_USER_TOKEN_FLAG = "facebookUserToken";
    public static final String FB_USER_ID_FLAG = "facebookUserId";
    
    /// enum of track sync status
    public enum SyncState {
        NotSynced(0),
        SyncComplete(1),
        PullFromRemote(2),
        PullFromRemoteFailed(3),
        PullSegmentsFromRemote(4),
        PushTrack(5),
        PushSegment(6);

        private int value;
        SyncState(int value){ this.value=value; }
        
        /**
         * Turns a stored code back into a state; codes 0 to 3 map to their constants, and
         * NotSynced is the fallback for any code without a case.
         */
        public static SyncState fromValue(int value){
        	SyncState state = NotSynced;
        	switch (value) {
        	case 0:
        		state= NotSynced;
        		break;
        	case 1:
        		state = SyncComplete;
        		break;
        	case 2:
        		state = PullFromRemote;
        		break;    
        	case 3:
        		state = PullFromRemoteFailed;
        		break;
        	default: 
        		state = NotSynced;
        	}
        	return state;
        }
        
        public int getValue(){ return value;}
    }
    
    /**
     * Apart from CREATED, each phase is set by the method that starts or ends its stage:
     * summarizing, a summary error (SUMMARIZE_COMPLETE), synchronizing, and finishing or stopping
     * (COMPLETE).
     */
    public enum Phase {
    		CREATED,
    		INITIAILIZE,
        SUMMARIZE,
        SUMMARIZE_COMPLETE,
        SYNCHRONIZING,
        COMPLETE   
    }
    
    /**
     * Written only through updatePhase; it is null only before onCreate runs.
     */
    private Phase currentPhase;
    
    @Override
    public void onCreate() {
        Log.d(LOGTAG, "DaysSynchronizedService onCreate");
        //get device id from OS
        String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        //create synchronized
        syncManager = new SynchronizedManager(this, deviceId);
        // onCreate runs before onStartCommand and onBind, so syncManager exists before any command
        // or client call reaches it.
        updatePhase(Phase.CREATED);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(LOGTAG, "DaysSynchronizedService onStart");
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Hands back the LocalBinder, through which a client in the same process reaches this
        // instance directly.
        Log.d(LOGTAG, "DaysSynchronizedService onBind");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOGTAG, "DaysSynchronizedService onStartCommand");
        // Because START_STICKY is returned, the system may restart the service with a null intent.
        // That case, and any CMD_FLAG value other than the two command constants, only logs an
        // error and starts no work.
        if(intent!=null && intent.getExtras()!=null){
	        
	        Bundle extra = intent.getExtras();
	        String userToken = extra.getString(FB_USER_TOKEN_FLAG);
	        String userId = extra.getString(FB_USER_ID_FLAG);
	        // Auth is installed from the extras before the command is read, so even an unknown
	        // command passes its token and id (null if absent) to installAuth.
	        syncManager.installAuth(userToken, getApplication().getString(R.string.sync_api_token), userId);
	
	        String command = extra.getString(CMD_FLAG);
	        if(command!=null && command.equals(CMD_GET_SUMMARY)){
	            performSummaryTask();
	        }else if(command!=null && command.equals(CMD_SYNCHRONIZE)){
	            performSynchronizeTask();
	        }else{
	        	stoppedBySystem();
	        }
        }else{
        	//this is background call from system;
        	stoppedBySystem();
        }
        
        return Service.START_STICKY;
    }
    
    private void stoppedBySystem(){
    	Log.e(LOGTAG, "DaysSynchronizedService unknown cmd for TrackDaysService");
    }
    

    public static final String SP_KEY_TERMINATE = "STOPPED_BY_SYSTEM";
    public static final int SP_VALUE_TERMINATE = 100;
    
    /**
     * True only when the stored value equals SP_VALUE_TERMINATE, the value setSystem writes; a
     * missing key reads as 0.
     */
    public boolean isStoppedBySystem(){
    	SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(this);
    	int value = sp.getInt(SP_KEY_TERMINATE,0);
    	return (value==SP_VALUE_TERMINATE)?true:false;
    }
    
    /**
     * commit writes synchronously, so the marker is cleared before the callers below change the
     * phase or post events.
     */
    public void resetSystem(){
    	SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putInt(SP_KEY_TERMINATE, 0);
    	editor.commit();
    }
    
    /**
     * Runs as synchronizing starts. It marks the run as in progress and saves the token (key
     * "userToken" in syncManager's auth map) and the user id, which performAllTasks reads back
     * later.
     */
    private void setSystem(){
    	SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putInt(SP_KEY_TERMINATE, SP_VALUE_TERMINATE);

        String userToken = syncManager.getAuth().get("userToken");
        String userId = syncManager.getFbUserId();
        editor.putString(FB_USER_TOKEN_FLAG, userToken);
        editor.putString(FB_USER_ID_FLAG, userId);

    	editor.commit();
    }
    
    /**
     * Resumes work without intent extras by reinstalling the auth that setSystem saved; both
     * values are null if nothing was ever stored. It goes straight to SUMMARIZE, skipping
     * INITIAILIZE.
     */
    public void performAllTasks(){
        syncManager.setStopRunning(false);
        updatePhase(Phase.SUMMARIZE);
        //get last saved userToken and userId
    	SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(this);
        String userToken = sp.getString(FB_USER_TOKEN_FLAG, null);
        String userId = sp.getString(FB_USER_ID_FLAG, null);
        syncManager.installAuth(userToken, getApplication().getString(R.string.sync_api_token), userId);
        
        try{
	        // A failure to start ends the summary with a retryable error, as a failed summary does.
	        syncManager.startGetDaysSummaryTaskNoWarning();
        }catch(Exception e){
	        Log.e(LOGTAG, "DaysSynchronizedService AuthOfSyncException "+e.getLocalizedMessage());
	        stoppedWithError("Sync Error", e.getLocalizedMessage(), true, false, true);
        }
    }
    
    public void performSummaryTask(){
        syncManager.setStopRunning(false);
        
        // Both phases are set back to back, so after this call the phase reads SUMMARIZE, unless
        // the start throws and stoppedWithError moves it to SUMMARIZE_COMPLETE.
        updatePhase(Phase.INITIAILIZE);
        updatePhase(Phase.SUMMARIZE);
        
        try{
	        syncManager.startGetDaysSummaryTask();
        }catch(Exception e){
	        Log.e(LOGTAG, "DaysSynchronizedService AuthOfSyncException "+e.getLocalizedMessage());
	        stoppedWithError("Sync Error", e.getLocalizedMessage(), true, false, true);
        }
    }
    
    /**
     * Ends a summary attempt in SUMMARIZE_COMPLETE, which isAvailable accepts, and posts a
     * SummaryEvent carrying the given title, message and flags.
     */
    public void stoppedWithError(String title, String message, boolean isError, boolean isContinue, boolean isRetry){
        updatePhase(Phase.SUMMARIZE_COMPLETE);
        Log.d(LOGTAG, "DaysSynchronizedService finishSummaryTask, should notify the user interface");
        EventBus.getDefault().post(new SummaryEvent(title, message, isError, isContinue, isRetry));
    }
    
    /**
     * Posts the same event as stoppedWithError, but leaves the phase at COMPLETE instead.
     */
    public void stoppedSynchronizingWithError(String title, String message, boolean isError, boolean isContinue, boolean isRetry){
        updatePhase(Phase.COMPLETE);
        Log.d(LOGTAG, "DaysSynchronizedService finishSummaryTask, should notify the user interface");
        EventBus.getDefault().post(new SummaryEvent(title, message, isError, isContinue, isRetry));
    }

    /**
     * The phase becomes SYNCHRONIZING, the one phase isAvailable rejects, before the UI hears
     * SyncEvent and before setSystem writes the marker. If the start throws, processFinished
     * clears the marker and moves to COMPLETE.
     */
    public void performSynchronizeTask(){
        updatePhase(Phase.SYNCHRONIZING);
        
        //notify UI about we're starting sync process
        EventBus.getDefault().post(new SyncEvent());
        syncManager.setStopRunning(false);
        setSystem();
        try{
            syncManager.startSyncProcessTask();
        }catch(Exception e){
	        Log.e(LOGTAG, "DaysSynchronizedService AuthOfSyncException "+e.getLocalizedMessage());
	        processFinished();
        }
    }
    
    /**
     * performSynchronizeTask's catch calls this too, so SyncProcessEvent is posted when a sync
     * fails to start as well as when it ends.
     */
    public void processFinished(){
        resetSystem();
        updatePhase(Phase.COMPLETE);
        //notify that the sync process finished
        EventBus.getDefault().post(new SyncProcessEvent());
    }

    /**
     * Clears the marker at once but leaves the phase unchanged, so a SYNCHRONIZING service still
     * reports busy until another method sets COMPLETE.
     */
    public void stop(){
        resetSystem();
        Log.d(LOGTAG, "DaysSynchronizedService currentPhase = "+currentPhase);
        syncManager.forceStop();
    }
    
    /**
     * The phase is set to COMPLETE before AllWorkStoppedEvent is posted, so listeners that check
     * isAvailable on the event see the service as free.
     */
    public void stopFinished(){
        resetSystem();
        updatePhase(Phase.COMPLETE);
        EventBus.getDefault().post(new AllWorkStoppedEvent());
    }
    
    
    //return current status
    public Phase getCurrentStatus(){
    	return currentPhase;
    }
    
    //return possible to start a new process
    public boolean isAvailable(){
        Log.d(LOGTAG, "DaysSynchronizedService currentPhase = "+currentPhase);
        // True in every phase except SYNCHRONIZING; a null phase also gives false.
        return (    (currentPhase==Phase.CREATED)
                ||  (currentPhase==Phase.INITIAILIZE)
                ||  (currentPhase==Phase.SUMMARIZE)
                ||  (currentPhase==Phase.COMPLETE)
                ||  (currentPhase==Phase.SUMMARIZE_COMPLETE)
                );
    }

    private void updatePhase(Phase phase){
        currentPhase = phase;
    }
    //=== IBinder interface
    public class LocalBinder extends Binder {
        public DaysSynchronizedService getService() {
            return DaysSynchronizedService.this;
        }
    }
    
    //=== current track event from SynchronizedManager 
    public PushTrackEvent getTrackEvent(){
        // Returns null instead of failing when syncManager has not been created.
        return (syncManager!=null)?syncManager.getTrackEvent():null;
    }
    //=== get downloading track 
    public TrackEntity getDownloadingTrack(){
    	    return syncManager.getDownloadingTrack();
    }
}
