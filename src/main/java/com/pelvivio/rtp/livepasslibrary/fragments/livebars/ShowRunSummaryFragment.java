/*
 * Shows a summary screen for one run segment, passed in the arguments as a serialized
 * TrackSegmentEntity. onCreate builds the presenter, onActivityCreated creates or re-finds three
 * child fragments (data box, map thumbnail, vertical curve graph), and onStart attaches the click
 * listeners and asks the presenter to load. The presenter then calls presentation, which binds
 * each child. Tapping a thumbnail that has finished loading opens the full map or the vertical
 * feet graph.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.runtracker.fragment.VTCurveGraphThumbnailFragment;
import com.dalnetix.pelmeno.android.runtracker.fragment.VTDataBoxFragment;
import com.dalnetix.pelmeno.android.runtracker.fragment.VTMapThumbnailFragment;
import com.dalnetix.pelmeno.android.runtracker.iview.IVTRunSummaryView;
import com.dalnetix.pelmeno.android.runtracker.presenter.VTRunSummaryPresenter;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTMapData;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTRunSummary;
import com.dalnetix.pelmeno.android.verttracker.db.TrackInterface;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;

public class ShowRunSummaryFragment extends ActionBarFragment implements
		IVTRunSummaryView {
	private final static String LOG_TAG = "ShowRunSummaryFragment";
	
	private VTDataBoxFragment dataSummaryFragment;
	private VTMapThumbnailFragment mapThumbnailFragment;
	private VTCurveGraphThumbnailFragment curveGraphThumbnailFragment;
	
	private VTRunSummaryPresenter presenter;
	private VTRunSummary runData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		
		// The arguments must hold the track under TrackInterface's class name; it is cast to
		// TrackSegmentEntity.
		TrackSegmentEntity track = (TrackSegmentEntity) data.getSerializable(TrackInterface.class.getName());
		presenter = new VTRunSummaryPresenter(this, track);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_vt_run_summary, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Children are created once and reused when already present. onStart reaches their views, so it
		// relies on this transaction having been executed.
		if (getChildFragmentManager().findFragmentById(R.id.dataGridFragment) != null) {
			dataSummaryFragment = (VTDataBoxFragment) getChildFragmentManager().findFragmentById(R.id.dataGridFragment);
			mapThumbnailFragment = (VTMapThumbnailFragment) getChildFragmentManager().findFragmentById(R.id.mapThumbnailFragment);
			curveGraphThumbnailFragment = (VTCurveGraphThumbnailFragment) getChildFragmentManager().findFragmentById(R.id.curveGraphThumbnailFragment);
			return;
		}
		// First creation only: all three children are added in one transaction.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		
		dataSummaryFragment = new VTDataBoxFragment();
		transaction.add(R.id.dataGridFragment, dataSummaryFragment);
		
		mapThumbnailFragment = new VTMapThumbnailFragment();
		Bundle args = new Bundle();
		// Example: track id 12 gives "Run12". presentation sets the same id on the map data, so
		// the thumbnail's argument and its bound data match.
		args.putString("ArgTrackId", "Run" + presenter.getTrack().getId());
		mapThumbnailFragment.setArguments(args);
		transaction.add(R.id.mapThumbnailFragment, mapThumbnailFragment);
		
		curveGraphThumbnailFragment = new VTCurveGraphThumbnailFragment();
		transaction.add(R.id.curveGraphThumbnailFragment, curveGraphThumbnailFragment);
		
		transaction.commit();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The map gets both its own map-click hook and a view click, so taps land on the same
		// listener either way.
		mapThumbnailFragment.setOnMapClickListener(mapThumbnailClickListener);
		mapThumbnailFragment.getView().setOnClickListener(mapThumbnailClickListener);
		curveGraphThumbnailFragment.getView().setOnClickListener(verticalThumbnailClickListener);
		
		// Runs on every start, so coming back from a pushed screen binds the children again.
		presenter.loadData();
	}
	
	@Override
	public void onDestroy() {
		presenter.onDestroy();
		// Dropped after onDestroy is forwarded, so the presenter is not reused past this point.
		presenter = null;
		super.onDestroy();
	}
	
	
	@Override
	public Context getAppContext() {
		return getActivity();
	}

	private View.OnClickListener mapThumbnailClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(LOG_TAG, "ShowRunSummaryFragment go to map");
			// Taps are ignored until the thumbnail reports that it has loaded.
			if(mapThumbnailFragment.isLoaded()){
				ShowMapFragment mapFragment = new ShowMapFragment();
				Bundle data = new Bundle();
				data.putString("title", title);
				// The map screen gets the presenter's day map data, not the map summary bound to
				// the thumbnail.
				data.putSerializable("MapData", presenter.getDayMapData());		
				mapFragment.setArguments(data);
				HomeFragmentActivity.getCurrentInstance().navigateTo(mapFragment,"ShowMapFragment", false);
			}
		}
	};
	
	private View.OnClickListener verticalThumbnailClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(LOG_TAG, "ShowRunSummaryFragment go to run vertical feet graph");
			if(curveGraphThumbnailFragment.isLoaded()){
				ShowRunVerticalFeetFragment runGraphFragment = new ShowRunVerticalFeetFragment();
				Bundle data = new Bundle();
				data.putString("title", title);
				// Passes the summary stored by the latest presentation call.
				data.putSerializable(VTRunSummary.class.getName(), runData);		
				runGraphFragment.setArguments(data);
				HomeFragmentActivity.getCurrentInstance().navigateTo(runGraphFragment,"ShowRunVerticalFeetFragment", false);
			}
		}
	};

	@Override
	public void presentation(VTRunSummary data, boolean isHidxMaxSpeed) {
		// Stored before the null check, so the graph listener always passes whatever presentation
		// last received.
		runData = data;
		if(data == null)
			Log.e(LOG_TAG, "ShowRunSummaryFragment can't bind null data");
		else{		
			boolean isMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
			dataSummaryFragment.bindRunData(data.getDataSummary(), isMetric, isHidxMaxSpeed);
			
			VTMapData mapData = data.getMapSummary();		
			mapData.setId("Run" + presenter.getTrack().getId());
			// This thumbnail always uses satellite style, whatever the summary held.
			mapData.setMapSattliteStyle(true);
			mapThumbnailFragment.bindData(mapData);
			
			curveGraphThumbnailFragment.bindData(data.getVerticalSummary());
		}		
	}
}
