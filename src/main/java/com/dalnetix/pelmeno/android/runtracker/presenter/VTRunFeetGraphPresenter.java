/*
 * Builds the data for one run's vertical graph from an already loaded VTRunSummary in a background
 * AsyncTask and hands it to the view on the main thread. loadData cancels any earlier task before
 * starting a new one, and onDestroy cancels the current task so no result reaches a destroyed
 * view.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dalnetix.pelmeno.android.runtracker.iview.IVTRunFeetGraphView;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTRunSummary;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTRunVerticalData;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTVerticalGraphData;

public class VTRunFeetGraphPresenter extends VTPresenter {
	
	private static final String LOGTAG = "VTRunFeetGraphPresenter";
	private IVTRunFeetGraphView view;
	private VTRunSummary runData;
	private LoadDataTask dataTask;
	
	/**
	 * Start time of the latest loadData, used to log how long the load took.
	 */
	private long startTime = 0;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void loadData() {
    	startTime = System.currentTimeMillis();
    	
    	// A cancelled AsyncTask skips onPostExecute, so only the newest load reaches the view.
    	if (dataTask != null) {
    		dataTask.cancel(true);
    	}
    	
    	dataTask = new LoadDataTask();
    	// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor, so
    	// newer platforms request the thread pool explicitly.
    	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
    		dataTask.execute();
		} else {
			dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}       	
    }

	public VTRunFeetGraphPresenter(IVTRunFeetGraphView view, VTRunSummary runData) {
		this.view = view;
		this.runData = runData;
	}
	
	private class LoadDataTask extends AsyncTask<Void, Void, VTRunVerticalData> {
		
		@Override
		protected VTRunVerticalData doInBackground(Void... params) {
			VTRunVerticalData data = new VTRunVerticalData();
			data.setVerticalValue(runData.getDataSummary().getVerticalValue());
			data.setStartAltitudeValue(runData.getDataSummary().getRunsValue());
			data.setDistanceValue(runData.getDataSummary().getDistanceValue());
			data.setEndAltitudeValue(runData.getDataSummary().getMaxAltitudeValue());
			data.setMaxSpeedValue(runData.getDataSummary().getMaxSpeedValue());
			data.setDurationValue(runData.getDataSummary().getDurationValue());
			
			VTVerticalGraphData verticalData = runData.getVerticalSummary();
			data.setVerticalData(verticalData);            
			return data;
		}

		@Override
		protected void onPostExecute(VTRunVerticalData result) {
			Log.d(LOGTAG, "VTRunFeetGraphPresenter show vertical value take about " + (System.currentTimeMillis()-startTime) + "ms" );
			// onPostExecute runs on the main thread, so the view can be updated directly.
			view.presentation(result);
		}
	}
	
	@Override
	public void onDestroy() {
		if (dataTask != null) {
			dataTask.cancel(true);
		}
		// Cleared so a later loadData has no old task to cancel.
		dataTask = null;
	}
}
