package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTListItem;
import com.dalnetix.pelmeno.android.verttracker.db.DatabaseHandler;
import com.dalnetix.pelmeno.android.verttracker.db.TrackInterface;
import com.dalnetix.pelmeno.android.verttracker.db.TrackSegmentEntity;

import java.util.ArrayList;

/**
 * "Runs" tab of OldMyDayDetailsFragment. The tab host passes the day's TrackEntity under
 * TrackEntity's class name, which is what ShowRunsOfDayFragment reads, so the list is the same.
 * Only a tapped run differs: it opens the old RunDetailFragment (detail and map tabs).
 */
public class TabDayRunFragment extends ShowRunsOfDayFragment {

	@Override
	public void presentation(final ArrayList<VTListItem> list) {
		super.presentation(list);
		// The load may finish after the view is gone.
		if (getView() == null) {
			return;
		}
		ListView listview = (ListView) getView().findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DatabaseHandler db = new DatabaseHandler(getActivity());
				TrackSegmentEntity segment = db.getTrackSegmentById(list.get(position).getId());
				db.close();
				// Runs are numbered from 1, as in the list.
				String label = getString(R.string.runtracker_run_label) + " " + (position + 1);
				Bundle data = new Bundle();
				data.putString(ARGUMENT_TITLE, label);
				data.putString(OldMyDayDetailsFragment.RUN_LABEL, label);
				// RunDetailFragment reads the segment under TrackInterface's class name.
				data.putSerializable(TrackInterface.class.getName(), segment);
				RunDetailFragment runFragment = new RunDetailFragment();
				runFragment.setArguments(data);
				HomeFragmentActivity.getCurrentInstance().navigateTo(runFragment, "RunDetailFragment", false);
			}
		});
	}
}
