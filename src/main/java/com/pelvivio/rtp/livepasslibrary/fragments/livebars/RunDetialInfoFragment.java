/*
 * Shows the details of one tracked run. onCreateView reads the run segment and a label from the
 * fragment arguments and inflates the layout. onActivityCreated then fills the text views and
 * draws a chart from the run's waypoints, read through DatabaseHandler. Units are metric or
 * imperial according to the cached app settings. The handler is created in onCreateView and closed
 * in onDestroy, so the bind and graph steps depend on onCreateView having set mView, trackSegment
 * and db first.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.PelmeNoBaseFragment;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.runtracker.RunChartView;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackInterface;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;
import com.dalnetix.pelmeno.android.verttracker.util.ConversionFactors;

import java.text.DecimalFormat;

public class RunDetialInfoFragment extends PelmeNoBaseFragment {

	/**
	 * Created on the first onCreateView and kept if the view is rebuilt. It is closed once, in
	 * onDestroy.
	 */
	DatabaseHandler db;
	private View mView;
	TrackSegmentEntity trackSegment;
	/**
	 * Formats to at most two decimals with trailing zeros dropped, e.g. 3.456 gives "3.46" and
	 * 12.0 gives "12".
	 */
	DecimalFormat toTwoPlaces = new DecimalFormat("#.##");
	/**
	 * Whole numbers with grouping, e.g. 2345.6 gives "2,346" under an English default locale.
	 */
	DecimalFormat largeNumber = new DecimalFormat("#,###");
	String titleLable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// The segment is stored under the TrackInterface class name, so the caller must supply
		// arguments with that key. A null bundle would throw here.
		trackSegment = (TrackSegmentEntity) bundle.getSerializable(TrackInterface.class.getName());
		titleLable   = bundle.getString("RUN_LABEL");
		// The null check keeps one handler across view recreation, and onDestroy closes that one.
		if (db == null) {
			db = new DatabaseHandler(getActivity());
		}
		mView = inflater.inflate(R.layout.verttracker_rundetail_main, container, false);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Text binding runs before the chart, and both use the view inflated in onCreateView.
		loadDayDetails();
		generateGraph();
	}
	
	@Override
	public void onDestroy() {
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	private void generateGraph() {
		RunChartView graph = (RunChartView) mView.findViewById(R.id.runChart);
		// The cursor is closed right after generateGraph returns, so the chart must read every row
		// during that call.
		Cursor wayPoints = db.getWayPointsForRunId(trackSegment.getId(), false);
		graph.generateGraph(wayPoints, trackSegment.getStartDateTimeAsString(getActivity()));
		wayPoints.close();
	}

	/**
	 * Only the downhill vertical is shown, converted to metres or feet by the segment itself.
	 */
	private void bindRunVertical(boolean isMetric) {
		TextView runTotalVertical = (TextView) mView.findViewById(R.id.runTotalVertical);
		runTotalVertical.setText(
				  new StringBuilder().append(getString(R.string.runtracker_run_vertical))
				.append(": ")
				.append(toTwoPlaces.format(trackSegment.getVertDistanceDown_M_or_Feet(isMetric)))
				.append(" ")
				.append(isMetric ? getString(R.string.m) : getString(R.string.ft))
				.toString());
	}

	private void bindRunDistance(boolean isMetric) {
		TextView runTotalDistance = (TextView) mView.findViewById(R.id.runTotalDistance);
		runTotalDistance.setText(
				  new StringBuilder().append(getString(R.string.runtracker_run_distance))
				.append(": ")
				.append(
					toTwoPlaces.format(
							ConversionFactors.km_or_miles(
								isMetric, 
								trackSegment.getDistanceDown() + trackSegment.getDistanceUp()
							)
					)
				)
				.append(" ")
				.append(isMetric ? getString(R.string.km) : getString(R.string.miles_abbrev))
				.toString());
	}

	private void bindSpeedMax(boolean isMetric) {
		TextView runMaxSpeed = (TextView) mView.findViewById(R.id.runMaxSpeed);
		// The setting only hides the view; its text is still filled in below.
		runMaxSpeed.setVisibility(showMaxSpeed() ? View.VISIBLE : View.GONE);
		runMaxSpeed.setText(
				   new StringBuilder().append(getString(R.string.runtracker_speed_maximum))
				 .append(": ")
				 .append(
				 	  toTwoPlaces.format(
					   		  trackSegment.getTopSpeedDown(isMetric))
					  )
				.append(" ")
				.append(isMetric ? getString(R.string.kph) : getString(R.string.mph))
				.toString());
	}

	private void bindSpeedAvg(boolean isMetric) {
		TextView runAvgSpeed = (TextView) mView.findViewById(R.id.runAvgSpeed);
		runAvgSpeed.setText(
				new StringBuilder().append(getString(R.string.runtracker_speed_avg))
								   .append(": ")
								   .append(toTwoPlaces.format(trackSegment.getAvgMovingSpeedDown(isMetric)))
								   .append(" ")
								   .append(isMetric ? getString(R.string.kph) : getString(R.string.mph))
								   .toString());
	}

	private void bindStartAltitude(boolean isMetric) {
		TextView tv = (TextView) mView.findViewById(R.id.runStartAltitude);
		// Unlike the other rows, this uses a space with no colon, and the altitude is rounded to a
		// whole metre or foot.
		tv.setText(
			  getString(R.string.runtracker_start_altitude)
			+ " " 
			+ largeNumber.format(ConversionFactors.m_or_feet(isMetric, trackSegment.getStartAltitude())
		));
	}

	private void bindEndAltitude(boolean isMetric) {
		TextView tv = (TextView) mView.findViewById(R.id.runEndAltitude);
		tv.setText(
				getString(R.string.runtracker_end_altitude) + " " +
				largeNumber.format(ConversionFactors.m_or_feet(isMetric, trackSegment.getEndAltitude()))
		);
	}

	private void bindDuration() {
		TextView dayTotalTime = (TextView) mView.findViewById(R.id.runDuration);
		dayTotalTime.setText(
				getString(R.string.runtracker_duration)		
				+ ": " +
				trackSegment.getDurationAsString()
		);
	}

	private void bindTitle() {
		TextView dayDetailDay = (TextView) mView.findViewById(R.id.runDetailDay);
		// The title joins the caller's label with the run's start date and time.
		dayDetailDay.setText(titleLable + " - " + trackSegment.getStartDateTimeAsString(getActivity()));
	}
	
	/** Loads the UI with the day's details. */
	private void loadDayDetails() {
		
		// The unit setting is read once here, so every row shows the same unit system.
		boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
		
		bindTitle();
		bindRunVertical(isMetric);
		bindRunDistance(isMetric);
		bindSpeedMax(isMetric);
		bindSpeedAvg(isMetric);
		bindStartAltitude(isMetric);
		bindEndAltitude(isMetric);
		bindDuration();
	}
	
	/**
	 * The settings are read on each call, so the value reflects the current cached setting.
	 */
	private static boolean showMaxSpeed() {
		return !PelmeNoCache
				.sharedCache()
				.getAppSettings()
				.getVertTrackerSettings()
				.isHideMaxSpeed();
	}
}
