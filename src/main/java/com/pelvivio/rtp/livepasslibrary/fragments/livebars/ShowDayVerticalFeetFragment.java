/*
 * Shows one day's vertical tracking summary for a TrackEntity passed in the fragment arguments. A
 * presenter created in onCreate loads the data in onStart and calls back presentation(), which
 * fills the value text views and hands the vertical series to a child graph fragment. onStart also
 * labels each statistic with metric or imperial units taken from the cached app settings. The
 * presenter is released in onDestroy.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivio.fnd.mobile.widgets.VerticalTextView;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.runtracker.fragment.VTFeetVertGraphFragment;
import com.dalnetix.pelmeno.android.runtracker.iview.IVTDayFeetGraphView;
import com.dalnetix.pelmeno.android.runtracker.presenter.VTDayFeetGraphPresenter;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTDayVerticalData;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;

public class ShowDayVerticalFeetFragment extends ActionBarFragment implements IVTDayFeetGraphView {
	private static final String LOG_TAG = "ShowDayVerticalFeetFragment";	

	private VerticalTextView verticalTitleTextView;
	
	private VTFeetVertGraphFragment vertGraphFragment;
	
	private VTDayFeetGraphPresenter presenter;
	
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// Arguments are required, because the TrackEntity is read under its class name as the key
		// and getArguments() returns null when none were set.
		TrackEntity data = (TrackEntity) args.getSerializable(TrackEntity.class.getName());
		presenter = new VTDayFeetGraphPresenter(this, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        
    	View rootView = inflater.inflate(R.layout.layout_vt_day_vertical_feet, container, false);
    	verticalTitleTextView = (VerticalTextView) rootView.findViewById(R.id.verticalTitleTextView);
    	
    	return rootView;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        FragmentManager fm = getChildFragmentManager();
        // Reuses a graph fragment already attached to the child manager, for example after
        // recreation, and adds a new one only when none exists, so the graph is not duplicated.
        vertGraphFragment = (VTFeetVertGraphFragment) fm.findFragmentById(R.id.verticalGraphFragment);
        if (vertGraphFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            vertGraphFragment = new VTFeetVertGraphFragment();
            ft.add(R.id.verticalGraphFragment, vertGraphFragment).commit();
        }
    }
    
    @Override
	public void onStart() {
		super.onStart();
		
		// presentation may run as a result of this call and uses vertGraphFragment, which
		// onActivityCreated has already assigned by this point in the lifecycle.
		presenter.loadData();
		
		// Metric settings give m, km and kph; otherwise the labels are ft, the miles abbreviation
		// and mph. The vertical unit labels vertical, longest run, average run vertical and max
		// altitude.
		boolean useMeters = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
		boolean isHideMaxSpeed = PelmeNoCache.sharedCache().getAppSettings().getVertTrackerSettings().isHideMaxSpeed();
		String verticalUnit = useMeters ? getString(R.string.m) : getString(R.string.ft);
		String distanceUnit = useMeters ? getString(R.string.km) : getString(R.string.miles_abbrev);
		String speedInUnit = useMeters ? getString(R.string.kph) : getString(R.string.mph);
		
		if (verticalTitleTextView != null) {
			verticalTitleTextView.setText("Altitude (" + verticalUnit + ")");
		}
		
		TextView verticalNameTextView = (TextView) getView().findViewById(R.id.verticalNameTextView);
		if ( verticalNameTextView != null) {
			verticalNameTextView.setText("Vertical (" + verticalUnit + "): ");
		}
		
		TextView distanceNameTextView = (TextView) getView().findViewById(R.id.distanceNameTextView);
		if ( distanceNameTextView != null) {
			distanceNameTextView.setText("Distance (" + distanceUnit + "): ");
		}
		
		TextView maxSpeedNameTextView = (TextView) getView().findViewById(R.id.maxSpeedNameTextView);
		if ( maxSpeedNameTextView != null) {
			// When max speed is hidden, the same row is labelled as average speed, while
			// presentation still fills it from getMaxSpeedValue.
			if(isHideMaxSpeed)
			{
				maxSpeedNameTextView.setText("Avg Speed (" + speedInUnit + "): ");
			}
			else
			{
				maxSpeedNameTextView.setText("Max Speed (" + speedInUnit + "): ");
			}
		}
		
		TextView longestRunNameTextView = (TextView) getView().findViewById(R.id.longestRunNameTextView);
		if ( longestRunNameTextView != null) {
			longestRunNameTextView.setText("Longest Run (" + verticalUnit + "): ");
		}
		
		TextView avgRunVerticalNameTextView = (TextView) getView().findViewById(R.id.avgRunVerticalNameTextView);
		if ( avgRunVerticalNameTextView != null) {
			avgRunVerticalNameTextView.setText("Avg Run Vertical (" + verticalUnit + "): ");
		}
		
		TextView maxAltitudeNameTextView = (TextView) getView().findViewById(R.id.maxAltitudeNameTextView);
		if ( maxAltitudeNameTextView != null) {
			maxAltitudeNameTextView.setText("Max Altitude (" + verticalUnit + "): ");
		}
	}
    
    
    @Override
	public void onDestroy() {
    	Log.d(LOG_TAG, "ShowDayVerticalFeetFragment lifecycle onDestroy");
		// The presenter is cleared after its own onDestroy so this fragment holds no reference to
		// it afterwards.
		presenter.onDestroy();
		presenter = null;
		super.onDestroy();
	}
   
    @Override
	public Context getAppContext() {
		return getActivity();
	}

	@Override
	public void presentation(VTDayVerticalData data) {
		// Null data is logged and ignored, which leaves the values already shown in place.
		if (data == null) {
			Log.d(LOG_TAG, "ShowDayVerticalFeetFragment can't bind null data");
			return;
		}
		
		bindTextValue(R.id.verticalValueTextView, data.getVerticalValue());
		bindTextValue(R.id.runsValueTextView, data.getRunsValue());
		bindTextValue(R.id.distanceValueTextView, data.getDistanceValue());
		bindTextValue(R.id.maxSpeedValueTextView, data.getMaxSpeedValue());
		bindTextValue(R.id.longestRunValueTextView, data.getLongestRunValue());
		bindTextValue(R.id.durationValueTextView, data.getDurationValue());
		bindTextValue(R.id.avgRunVerticalValueTextView, data.getAvgRunVerticalValue());
		bindTextValue(R.id.maxAltitudeValueTextView, data.getMaxAltitudeValue());
		
		vertGraphFragment.bindData(data.getVerticalData());
	}

	/**
	 * Writes text into the view with the given id, using an empty string for null. It does nothing
	 * when the fragment has no view or the layout lacks that id.
	 */
	private void bindTextValue(int textViewResId, String text) {
		if (getView() != null) {
			TextView textView = (TextView) getView().findViewById(textViewResId);
			if (textView != null) {
				if (text != null) {
					textView.setText(text);
				} else {
					textView.setText("");
				}
			}
		}
	}
}
