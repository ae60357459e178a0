/*
 * Shows one recorded run in two tabs: a detail tab built here from an inflated layout, and a map
 * tab that launches a separate map activity. onCreate reads the run segment and its label from the
 * launching intent and opens a database handler. It then fills the detail layout's text rows and
 * chart, and only after that registers the tabs, because the detail tab hands back that
 * already-filled layout through createTabContent. The unit system comes from the shared app
 * settings, and the database handler is closed in onDestroy.
 */
package com.dalnetix.pelmeno.android.runtracker;

import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackInterface;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;
import com.dalnetix.pelmeno.android.verttracker.util.ConversionFactors;

import java.text.DecimalFormat;

public class RunDetailActivity extends TabActivity implements TabHost.TabContentFactory {

	public static final String MAP_TAB = "map";
	public static final String DETAILS_TAB = "detail";

	DatabaseHandler db;
	TrackSegmentEntity trackSegment;
	RunMap mapView;
	String titleLable;
	/**
	 * Formats up to two decimals and drops trailing zeros, so 3.456 prints as 3.46 and 3.0 prints
	 * as 3.
	 */
	DecimalFormat toTwoPlaces = new DecimalFormat("#.##");
	/**
	 * Formats a whole number with thousands grouping, so an altitude of 1234.6 prints as 1,235.
	 */
	DecimalFormat largeNumber = new DecimalFormat("#,###");
	String TAG = "RunDetailActivity";

	/**
	 * Holds the detail tab's content, which is inflated without a parent; the TabHost attaches it
	 * when createTabContent returns it.
	 */
	private LinearLayout mDetailLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.verttracker_daydetail_tab_layout);

		LayoutInflater factory = LayoutInflater.from(this.getBaseContext());
		mDetailLayout = (LinearLayout) factory.inflate(R.layout.verttracker_rundetail_main, null);

		Bundle extras = getIntent().getExtras();
		// The segment arrives keyed by its own class name. Every bind step and the map intent read
		// this object, so it must be set before any of them run.
		trackSegment = (TrackSegmentEntity) extras.getSerializable(TrackSegmentEntity.class.getName());
		titleLable = extras.getString("RUN_LABEL");
		// Stays open for the activity's whole life and is closed in onDestroy.
		db = new DatabaseHandler(getBaseContext());

		// These steps need mDetailLayout, trackSegment and db to be set already. Tabs are added
		// last so the detail content is fully bound when the TabHost asks for it.
		loadDayDetails();
		generateGraph();
		initTabs();
	}

	@Override
	protected void onDestroy() {
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	private void initTabs() {
		TabHost tabHost = getTabHost();
		/*
		 * Detail tab
		 */
		TabHost.TabSpec tabSpecDetail = tabHost.newTabSpec(DETAILS_TAB)
				.setIndicator(getString(R.string.runtracker_detail),
						getResources().getDrawable(R.drawable.verttracker_ic_tab_detail)).setContent(this);
		tabHost.addTab(tabSpecDetail);
		/*
		 * Map tab
		 */
		Intent mapIntent = new Intent(this.getBaseContext(), RunTrackerMapActivity.class);
		// The map activity receives the same segment, but keyed by the TrackInterface class name
		// rather than the key this activity read it under.
		mapIntent.putExtra(TrackInterface.class.getName(), trackSegment);

		TabHost.TabSpec tabSpecActivities = tabHost.newTabSpec(MAP_TAB)
				.setIndicator(getString(R.string.runtracker_map), getResources().getDrawable(R.drawable.verttracker_ic_tab_map))
				.setContent(mapIntent);

		tabHost.addTab(tabSpecActivities);
	}

	private void generateGraph() {
		RunChartView graph = (RunChartView) mDetailLayout.findViewById(R.id.runChart);
		// Fetches the waypoints for this run only, by segment id. The cursor is closed as soon as
		// the chart has consumed it.
		Cursor dayWayPoints = db.getWayPointsForRunId(trackSegment.getId(), false);
		graph.generateGraph(dayWayPoints, trackSegment.getStartDateTimeAsString(this));
		dayWayPoints.close();
	}

	private void bindRunVertical(boolean useMetric) {
		TextView runTotalVertical = (TextView) mDetailLayout.findViewById(R.id.runTotalVertical);
		// Only the downhill vertical is shown, and the segment itself converts it to metres or
		// feet.
		runTotalVertical.setText(new StringBuilder().append(getString(R.string.runtracker_run_vertical)).append(": ")
				.append(toTwoPlaces.format(trackSegment.getVertDistanceDown_M_or_Feet(useMetric))).append(" ")
				.append(useMetric ? getString(R.string.m) : getString(R.string.ft)).toString());
	}

	private void bindRunDistance(boolean useMetric) {
		TextView runTotalDistance = (TextView) mDetailLayout.findViewById(R.id.runTotalDistance);
		// Downhill and uphill distance are summed before conversion, so both directions count in
		// the one figure.
		runTotalDistance.setText(new StringBuilder().append(getString(R.string.runtracker_run_distance)).append(": ")
				.append(toTwoPlaces.format(ConversionFactors.km_or_miles(useMetric, trackSegment.getDistanceDown() + trackSegment.getDistanceUp())))
				.append(" ").append(useMetric ? getString(R.string.km) : getString(R.string.miles_abbrev)).toString());
	}

	private void bindSpeedMax(boolean useMetric) {
		TextView runMaxSpeed = (TextView) mDetailLayout.findViewById(R.id.runMaxSpeed);
		// The average-speed row below follows this same setting, so the two speed rows always hide
		// or show together.
		runMaxSpeed.setVisibility(showMaxSpeed() ? View.VISIBLE : View.GONE);
		runMaxSpeed.setText(new StringBuilder().append(getString(R.string.runtracker_speed_maximum)).append(": ")
				.append(toTwoPlaces.format(trackSegment.getTopSpeedDown(useMetric))).append(" ")
				.append(useMetric ? getString(R.string.kph) : getString(R.string.mph)).toString());
	}

	private void bindSpeedAvg(boolean useMetric) {
		TextView runAvgSpeed = (TextView) mDetailLayout.findViewById(R.id.runAvgSpeed);
		runAvgSpeed.setVisibility(showMaxSpeed() ? View.VISIBLE : View.GONE);
		runAvgSpeed.setText(new StringBuilder().append(getString(R.string.runtracker_speed_avg)).append(": ")
				.append(toTwoPlaces.format(trackSegment.getAvgMovingSpeedDown(useMetric))).append(" ")
				.append(useMetric ? getString(R.string.kph) : getString(R.string.mph)).toString());
	}

	private void bindStartAltitude(boolean useMetric) {
		TextView startAltitude = (TextView) mDetailLayout.findViewById(R.id.runStartAltitude);
		// Altitudes carry no unit suffix, and largeNumber rounds them to whole numbers.
		startAltitude.setText(getString(R.string.runtracker_start_altitude) + " "
				+ largeNumber.format(ConversionFactors.m_or_feet(useMetric, trackSegment.getStartAltitude())));
	}

	private void bindEndAltitude(boolean useMetric) {
		TextView endAltitude = (TextView) mDetailLayout.findViewById(R.id.runEndAltitude);
		endAltitude.setText(getString(R.string.runtracker_end_altitude) + " "
				+ largeNumber.format(ConversionFactors.m_or_feet(useMetric, trackSegment.getEndAltitude())));
	}

	private void bindDuration() {
		TextView dayTotalTime = (TextView) mDetailLayout.findViewById(R.id.runDuration);
		dayTotalTime.setText(getString(R.string.runtracker_duration) + ": " + trackSegment.getDurationAsString());
	}

	private void bindTitle() {
		TextView dayDetailDay = (TextView) mDetailLayout.findViewById(R.id.runDetailDay);
		// Joins the label passed by the caller with the run's start time, which is formatted with
		// this activity as context.
		dayDetailDay.setText(titleLable + " - " + trackSegment.getStartDateTimeAsString(this));
	}

	private void loadDayDetails() {
		// The setting is read once, so every row in a single load uses the same unit system.
		boolean useMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
		bindTitle();
		bindRunVertical(useMetric);
		bindRunDistance(useMetric);
		bindSpeedMax(useMetric);
		bindSpeedAvg(useMetric);
		bindStartAltitude(useMetric);
		bindEndAltitude(useMetric);
		bindDuration();
	}

	/*
	 * Speed rows are shown unless the settings hide max speed.
	 */
	private static boolean showMaxSpeed() {
		return !PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().isHideMaxSpeed();
	}

	@Override
	public View createTabContent(String tag) {
		// Only the detail tab is built here, and its tag is matched case-insensitively. The map
		// tab's content is an intent, so the TabHost never asks this method for it.
		if (tag.equalsIgnoreCase(DETAILS_TAB)) {
			return mDetailLayout;
		}
		return null;
	}
}
