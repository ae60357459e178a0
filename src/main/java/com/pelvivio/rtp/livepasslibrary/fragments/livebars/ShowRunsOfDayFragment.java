/*
 * Lists the runs recorded on one tracked day and opens a run summary when one is tapped. onCreate
 * builds the presenter from the TrackEntity in the arguments. onActivityCreated looks up the list
 * and loading views, then either asks the presenter to load or, with no track, just hides the
 * loading view. presentation() hides the loading view, shows the items through a VTListAdapter and
 * wires each click to a ShowRunSummaryFragment. That fragment gets a numbered title and the
 * matching track segment, and is opened through HomeFragmentActivity.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.dalnetix.pelmeno.android.runtracker.adapter.VTListAdapter;
import com.dalnetix.pelmeno.android.runtracker.iview.IVTRunsOfDayView;
import com.dalnetix.pelmeno.android.runtracker.presenter.VTRunsOfDayPresenter;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTListItem;
import com.dalnetix.pelmeno.android.verttracker.db.TrackEntity;
import com.dalnetix.pelmeno.android.verttracker.db.TrackInterface;

import java.util.ArrayList;

public class ShowRunsOfDayFragment extends ActionBarFragment implements IVTRunsOfDayView {

	private static final String LOG_TAG = "ShowRunsOfDayFragment";
	
	private VTRunsOfDayPresenter presenter;
	private ListView listview;
	private View loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Set the presenter.
		final Bundle data = getArguments();
		// The presenter is created even when the track is null; only loadData is skipped in that
		// case.
		final TrackEntity track = (TrackEntity)data.getSerializable(TrackEntity.class.getName());
		this.presenter = new VTRunsOfDayPresenter(this, track);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        return inflater.inflate(R.layout.layout_vt_day_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Both views must be found before loading starts, because presentation() and nodata() use
		// them.
		this.listview = (ListView) getView().findViewById(R.id.listview);
		this.loadingView = getView().findViewById(R.id.loadingView);

		//Get the track entity to load up on the screen.
		final Bundle data = getArguments();
		// The track is read from the arguments again under the TrackEntity class-name key to
		// decide between loading and the empty state.
		final TrackEntity track = (TrackEntity)data.getSerializable(TrackEntity.class.getName());
		if(track != null){
			//Update the screen to include legs/segments for the day.
			this.presenter.loadData();
		}else{
			nodata();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		// Releases the presenter before the superclass teardown and drops the reference.
		this.presenter.onDestroy();
		this.presenter = null;
		super.onDestroy();
	}
	
	@Override
	public Context getAppContext() {
		return getActivity();
	}
	
	@Override
	public void presentation(final ArrayList<VTListItem> list) {
		loadingView.setVisibility(View.GONE);
		
		// The click listener below closes over this same list, so adapter positions index into it
		// directly.
		VTListAdapter adapter = new VTListAdapter(getAppContext(), list);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final VTListItem mockItem = list.get(position);
				Log.d(LOG_TAG, LOG_TAG+" View Run summary of "+mockItem.getTitle());
				ShowRunSummaryFragment runFragment = new ShowRunSummaryFragment();
				Bundle data = new Bundle();
				// Positions start at zero, so the first row (position 0) gives "Run #1 - "
				// followed by the track's start-date title.
				data.putString("title", "Run #"+(position+1)+" - "+presenter.getTrack().getStartDateAsSimpleTitle(getAppContext()));
				// The segment is looked up by the tapped item's id and stored under the
				// TrackInterface class name as key.
				data.putSerializable(TrackInterface.class.getName(), presenter.getTrackSegmentById(mockItem.getId()));
				runFragment.setArguments(data);
				
				HomeFragmentActivity.getCurrentInstance().navigateTo(runFragment, "ShowRunSummaryFragment", false);
			}
		});
	}

	/**
	 * Only hides the loading indicator; no adapter is set, so the list stays empty.
	 */
	private void nodata() {
		loadingView.setVisibility(View.GONE);
	}
}
