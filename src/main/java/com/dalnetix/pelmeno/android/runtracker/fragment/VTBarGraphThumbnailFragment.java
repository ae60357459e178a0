/*
 * Fragment that hosts a RunThumbnailView and fills it when bindData is called. A loading view is
 * hidden on each bind, and isLoaded turns true only after a non-null data set is drawn.
 */
package com.dalnetix.pelmeno.android.runtracker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTRunsGraphData;

public class VTBarGraphThumbnailFragment extends Fragment {

    private static final String LOG_TAG = "VTBarGraphThumbnailFragment";

    private RunThumbnailView chartView;
    private boolean isLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_vt_bar_graph, container, false);
        // Assigned only in onCreateView, so bindData must run after the view exists.
        chartView = (RunThumbnailView) view.findViewById(R.id.chartView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void bindData(VTRunsGraphData data) {
        // The loading view is hidden even when the data turns out to be null, so a failed bind
        // shows an empty area rather than a spinner.
        if (getView() != null) {
            getView().findViewById(R.id.runsThumbnailLoadingView).setVisibility(View.GONE);
        }

        if (data == null) {
            Log.e(LOG_TAG, "VTBarGraphThumbnailFragment can't bind null data");
            return;
        }
        chartView.generateGraph(data);
        // A null bind returns before this line, so callers can use isLoaded to retry.
        isLoaded = true;
    }

    public boolean isLoaded() { return isLoaded; }
}
