/*
 * Shows one run's altitude summary: unit-aware labels, a child altitude graph and value fields
 * filled from the run's data. onActivityCreated first finds or adds the child graph fragment. It
 * then builds the presenter from the run summary in the arguments and calls loadData. The loaded
 * VTRunVerticalData comes back through presentation(), which fills the value fields and hands the
 * series to the graph. onStart rewrites the name labels each time the fragment starts, so they
 * follow the current metric setting. onDestroy releases the presenter.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivio.fnd.mobile.widgets.VerticalTextView;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.runtracker.fragment.VTFeetVertGraphFragment;
import com.dalnetix.pelmeno.android.runtracker.iview.IVTRunFeetGraphView;
import com.dalnetix.pelmeno.android.runtracker.presenter.VTRunFeetGraphPresenter;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTRunSummary;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTRunVerticalData;

public class ShowRunVerticalFeetFragment extends ActionBarFragment implements IVTRunFeetGraphView {

	private static final String LOGTAG = "ShowRunVerticalFeetFragment";
	
	/**
	 * Child graph fragment, either declared in the layout or added in onActivityCreated;
	 * presentation() dereferences it, so it must be set before the presenter delivers data.
	 */
	private VTFeetVertGraphFragment verticalFragment;
	private VTRunFeetGraphPresenter presenter;
	private VerticalTextView verticalTitleTextView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        return inflater.inflate(R.layout.layout_vt_run_vertical_feet, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The view with this id is cast to VerticalTextView; a layout without it yields null, and
		// the title step below is skipped.
		this.verticalTitleTextView = (VerticalTextView) getView().findViewById(R.id.verticalTitleTextView);

		//set the proper units of measure.
		boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();

		// Stays empty when the title view is missing, because it is only used inside the
		// null-checked block.
		String unit = "";

		if(verticalTitleTextView != null){
			unit = isMetric ? getString(R.string.m) : getString(R.string.ft);
			verticalTitleTextView.setText("Altitude (" + unit + ")");
		}


		//Attach the vertical fragment to the layout.
		// Assigned before the presenter loads, so presentation() always has a graph fragment to
		// bind to.
		this.verticalFragment = (VTFeetVertGraphFragment) this.getChildFragmentManager().findFragmentById(R.id.verticalGraphFragment);
		// findFragmentById returns null when the layout declares no fragment there and none was
		// restored, so a new one is added into the container with that id. commit() only schedules
		// the transaction, but the field points at the new instance straight away.
		if(this.verticalFragment == null){
			FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
			this.verticalFragment = new VTFeetVertGraphFragment();
			transaction.add(R.id.verticalGraphFragment, this.verticalFragment).commit();
		}

		//Create and use the presenter.
		final Bundle data = getArguments();
		// The run summary is read under its fully qualified class name as key, so the caller must
		// store it under that key. The value is passed to the presenter as it is.
		final VTRunSummary runData = (VTRunSummary)data.getSerializable(VTRunSummary.class.getName());
		this.presenter = new VTRunFeetGraphPresenter(this, runData);
		// loadData is called last, after the graph fragment field and the presenter are both in
		// place.
		this.presenter.loadData();
	}
	
	@Override
	public void onStart() {
		super.onStart();

		//set the proper units of measure.
		final boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
		// Chooses whether the speed row is labelled as average or maximum speed.
		final boolean isHideMaxSpeed = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().isHideMaxSpeed();
		String vertUnit = "";
		String distUnit = "";
		String speedUnit = "";

		// Metric gives the m, km and kph strings; otherwise ft, miles abbreviation and mph.
		vertUnit = isMetric ? getString(R.string.m) : getString(R.string.ft);
		distUnit = isMetric ? getString(R.string.km) : getString(R.string.miles_abbrev);
		speedUnit = isMetric ? getString(R.string.kph) : getString(R.string.mph);
		
		// Each label is null-checked so a layout that omits a row still starts without error.
		TextView verticalNameTextView = (TextView) getView().findViewById(R.id.verticalNameTextView);
		if(verticalNameTextView != null){
			verticalNameTextView.setText("Vertical ("+vertUnit+"): ");
		}
		TextView startAltitudeNameTextView = (TextView) getView().findViewById(R.id.startAltitudeNameTextView);
		if(startAltitudeNameTextView != null){
			startAltitudeNameTextView.setText("Start Altitude ("+vertUnit+"): ");
		}
		TextView distanceNameTextView = (TextView) getView().findViewById(R.id.distanceNameTextView);
		if(distanceNameTextView != null){
			distanceNameTextView.setText("Distance ("+distUnit+"): ");
		}
		TextView endAltitudeNameTextView = (TextView) getView().findViewById(R.id.endAltitudeNameTextView);
		if(endAltitudeNameTextView != null){
			endAltitudeNameTextView.setText("End Altitude ("+vertUnit+"): ");
		}
		TextView maxSpeedNameTextView = (TextView) getView().findViewById(R.id.maxSpeedNameTextView);
		if(maxSpeedNameTextView != null){
			// With hiding on and metric units this reads "Avg Speed (" plus the kph string plus
			// "): ". The value slot is still filled from getMaxSpeedValue in presentation().
			if(isHideMaxSpeed){
				maxSpeedNameTextView.setText("Avg Speed ("+speedUnit+"): ");
			}else{
				maxSpeedNameTextView.setText("Max Speed ("+speedUnit+"): ");
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// The presenter is released and cleared before the superclass teardown, so it is not used
		// after the fragment is gone.
		this.presenter.onDestroy();
		this.presenter = null;
		super.onDestroy();
	}
	
	@Override
	public Context getAppContext() {
		// Returns the hosting activity, which is null while the fragment is detached.
		return getActivity();
	}
	
	@Override
	public void presentation(VTRunVerticalData data) {
		// Each value goes through bindTextValue, so a null value leaves that field's earlier text
		// in place.
		bindTextValue(R.id.verticalValueTextView, data.getVerticalValue());
		bindTextValue(R.id.startAltitudeValueTextView, data.getStartAltitudeValue());
		bindTextValue(R.id.distanceValueTextView, data.getDistanceValue());
		bindTextValue(R.id.endAltitudeValueTextView, data.getEndAltitudeValue());
		bindTextValue(R.id.maxSpeedValueTextView, data.getMaxSpeedValue());
		bindTextValue(R.id.durationValueTextView, data.getDurationValue());
		
		// The graph receives only the series; the text fields above are handled here in this
		// fragment.
		this.verticalFragment.bindData(data.getVerticalData());
	}
	
	/**
	 * Finds the view by id in this fragment's root and sets the text only when both the view and
	 * the text are non-null; otherwise it does nothing.
	 */
	private void bindTextValue(int textResId, String text) {
		TextView textView = (TextView) getView().findViewById(textResId);
		if(textView != null && text != null){
			textView.setText(text);
		}
	}
}
