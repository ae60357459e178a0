/*
 * Fragment that hosts a ChartThumbnailView and fills it with an altitude curve when bindData is
 * called. It hides its loading view and marks itself loaded on each call.
 */
package com.dalnetix.pelmeno.android.runtracker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTVerticalGraphData;

public class VTCurveGraphThumbnailFragment extends Fragment {

    private ChartThumbnailView chartView;
    private boolean isLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_vt_vertical_graph_thumbnail, container, false);
        chartView = (ChartThumbnailView) view.findViewById(R.id.chartView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void bindData(VTVerticalGraphData data) {
        // Null or empty data is logged and ignored inside ChartThumbnailView, yet the loading view
        // is still hidden and isLoaded still becomes true. bindData must run after onCreateView,
        // because chartView is assigned there.
        chartView.generateGraph(data);
        if (getView() != null) {
            getView().findViewById(R.id.dayVerticalThumbnailLoadingView).setVisibility(View.GONE);
        }
        isLoaded = true;
    }

    public boolean isLoaded() { return isLoaded; }

}
