/*
 * Loads one track's day summary and an altitude-over-time graph from the local database off the UI
 * thread and hands them to an IVTDayFeetGraphView. loadData starts an AsyncTask that fills a
 * VTDayVerticalData with formatted totals and a thinned list of way point altitudes, then passes
 * it to the view on the UI thread. The result is cached, so later loads reuse it until onDestroy,
 * which also closes the database handler opened in the constructor. Units and which speed is shown
 * follow the shared app settings.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.runtracker.iview.IVTDayFeetGraphView;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTDayVerticalData;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTVerticalGraphData;
import com.dalnetix.pelmeno.android.util.StringUtils;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointEntity;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointHandler;
import com.dalnetix.pelmeno.android.verttracker.util.ConversionFactors;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class VTDayFeetGraphPresenter extends VTPresenter {

	@SuppressWarnings("unused")
	private static final String LOGTAG = "VTDayFeetGraphPresenter";

	/**
	 * number formatters
	 */
	DecimalFormat toTwoPlaces   = new DecimalFormat("#.##");
	/**
	 * Groups thousands with no decimals, so 12345.6 becomes "12,346"; toTwoPlaces keeps up to two
	 * decimals, so 3.456 becomes "3.46".
	 */
	DecimalFormat largeNumber   = new DecimalFormat("#,###");
	private FeetVerticalDataTask loadDataTask;
	private IVTDayFeetGraphView view;
	private DatabaseHandler db;
    /**
     * Volatile because a worker thread writes it and later tasks read it; once set, loads skip the
     * database until onDestroy clears it.
     */
    private volatile VTDayVerticalData cachedData = null;
	private TrackEntity track;
	public VTDayFeetGraphPresenter(IVTDayFeetGraphView view, TrackEntity track){
		this.view = view;
		this.track = track;
	    this.db = new DatabaseHandler(view.getAppContext());
	}


	/**
	 * executes an async task to load the data
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadData(){
		// Cancels any earlier load first; a new task is built each time because an AsyncTask
		// instance runs only once.
		if(loadDataTask != null){
			loadDataTask.cancel(true);
		}
		loadDataTask = new FeetVerticalDataTask();
		// Newer releases run execute() tasks one at a time, so above HONEYCOMB_MR1 the thread pool
		// executor is requested explicitly.
		if(Build.VERSION.SDK_INT <=  Build.VERSION_CODES.HONEYCOMB_MR1){
			loadDataTask.execute();
		}else{
			loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}	


	public TrackEntity getTrack() {
		return track;
	}

	@Override
	public void onDestroy(){
		if(db != null){
		    db.close();
		}
		if(loadDataTask != null){
			loadDataTask.cancel(true);
		}
		loadDataTask = null;
		cachedData = null;
	}

	/**
	 * A cancelled task skips onPostExecute, so a load cancelled by loadData or onDestroy never
	 * reaches the view.
	 */
	private class FeetVerticalDataTask extends AsyncTask<Void, Void, VTDayVerticalData> {

		@Override
		protected VTDayVerticalData doInBackground(Void... params) {
			if(cachedData == null){
				VTDayVerticalData data = new VTDayVerticalData();

				bindSummary(data);
				VTVerticalGraphData verticalData = loadVerticalGraph();
				data.setVerticalData(verticalData);
				cachedData = data;
			}
			return cachedData;
		}

		@Override
		protected void onPostExecute(VTDayVerticalData result) {
			view.presentation(result);
		}
		/**
		 * Run count and longest and average run vertical come from descent segments; the other
		 * values come from the track and the database.
		 */
		private void bindSummary(VTDayVerticalData data)
		{
			boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
			boolean isHideMaxSpeed = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().isHideMaxSpeed();
			String verticalValue = largeNumber.format(ConversionFactors.m_or_feet(isMetric,db.getSkiVerticalForTrack(track)));
			
			List<TrackSegmentEntity> trackSegments = db.getTrackSegmentByTrackId(track.getId());
			String distanceValue = toTwoPlaces.format(ConversionFactors.km_or_miles(isMetric,track.getDistanceByIOS(trackSegments)));
			// Rounded to a whole number first, so 42.7 shows as "43" despite the two-place
			// pattern.
			String maxSpeedValue = toTwoPlaces.format(Math.round(track.getTopSpeedDown(isMetric)));
			// With max speed hidden in settings, this slot carries the rounded average descent
			// speed instead.
			if( isHideMaxSpeed )
			{
				double avgSpeed = track.getAverageDescentSpeed(trackSegments);
				String avgSpeedValue = toTwoPlaces.format(Math.round(ConversionFactors.kph_or_mph(isMetric,avgSpeed)));
				maxSpeedValue = avgSpeedValue;
			}
			String maxAltitudeValue = StringUtils.stringWith2Decimals(ConversionFactors.m_or_feet(isMetric,track.getMaxAltitudeByIOS(trackSegments)));
			double longestDescent = 0.0;
			double sumDescent = 0.0;
			int numOfRuns = 0;
			// Each DESCENT segment is one run, and its rounded vertical down is summed and
			// compared. Descents of 120.4, 300.6 and 89.5 give 3 runs, sum 511, longest 301 and an
			// average of about 170.3 before unit conversion; a null or empty list leaves all of
			// them at zero.
			if( trackSegments != null && trackSegments.size() > 0 )
			{
				for( TrackSegmentEntity segment : trackSegments )
				{
					if( segment.getType() == TrackSegmentEntity.TrackSegmentType.DESCENT )
					{
						sumDescent+=Math.round(segment.getVertDistanceDown());
						if( Math.round(segment.getVertDistanceDown()) > longestDescent )
						{
							longestDescent = Math.round(segment.getVertDistanceDown());
						}
						numOfRuns++;
					}
				}
			}
			String verticalLongestRunValue = largeNumber.format(ConversionFactors.m_or_feet(isMetric,longestDescent));
			// Guarding the division keeps the average at 0 when there are no descents instead of
			// NaN.
			if( numOfRuns > 0 )
			{
				sumDescent = sumDescent/numOfRuns;
			}
			String avgVerticalRunValue = largeNumber.format(ConversionFactors.m_or_feet(isMetric,sumDescent));

			data.setVerticalValue(verticalValue);
			data.setRunsValue(""+numOfRuns);
			data.setDistanceValue(distanceValue);
			data.setMaxSpeedValue(maxSpeedValue);
			data.setLongestRunValue(verticalLongestRunValue);
			data.setDurationValue(track.getDurationAsString());
			data.setAvgRunVerticalValue(avgVerticalRunValue);
			data.setMaxAltitudeValue(maxAltitudeValue);
		}
		private VTVerticalGraphData loadVerticalGraph(){
			VTVerticalGraphData verticalData = new VTVerticalGraphData();
			Cursor wayPoints = db.getWayPointsForTrackId(track.getId(),true);
			// only every skipCount-th way point is plotted, keeping the graph near 1000 points
			int skipCount = (wayPoints.getCount()/1000) + 1;
			// For 2500 way points the skip count is 2500/1000 + 1 = 3, so positions 0, 3, ...,
			// 2499 give 834 points; below 1000 it is 1 and every point is kept.
			ArrayList<VTVerticalGraphData.VTAltitudeData> altitudeList = new ArrayList<VTVerticalGraphData.VTAltitudeData>();
			
			if(wayPoints != null)
			{
				double altitude;
				long time;
				boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
				for(boolean flag = wayPoints.moveToFirst(); flag; flag = wayPoints.moveToNext()){
					if( (wayPoints.getPosition()%skipCount) != 0 )
					{
						continue;
					}
					WayPointEntity entity = WayPointHandler.fromCursor(wayPoints);
					// Altitude is converted to the display unit and rounded; x is the timestamp in
					// milliseconds.
					altitude = Math.round(ConversionFactors.m_or_feet(isMetric, entity.getAltitude()));
					time = entity.getTimestamp().getTime();
					VTVerticalGraphData.VTAltitudeData altitudeData = new VTVerticalGraphData.VTAltitudeData();
					altitudeData.setX(time);
					altitudeData.setAltitude(altitude);
					altitudeList.add(altitudeData);
				}
				wayPoints.close();
			}
			verticalData.setAltitudeList(altitudeList);
			return verticalData;
		}

	}
}
