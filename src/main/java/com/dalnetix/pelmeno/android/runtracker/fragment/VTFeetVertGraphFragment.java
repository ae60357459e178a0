/*
 * Hosts a ChartView that draws the vertical graph: onCreateView captures the chart from the
 * inflated layout, and bindData hands it a VTVerticalGraphData.
 */
package com.dalnetix.pelmeno.android.runtracker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTVerticalGraphData;

public class VTFeetVertGraphFragment extends Fragment {

    private static final String LOG_TAG = "VTFeetVertGraphFragment";

    private ChartView chartView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_vt_vertical_graph, container, false);

        chartView = (ChartView) view.findViewById(R.id.chartView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rejects null data and a null or empty altitude list with a log line, so generateGraph only
     * sees at least one point. chartView is set in onCreateView, so call this after the view
     * exists.
     */
    public void bindData(VTVerticalGraphData data) {
        if (data == null || data.getAltitudeList() == null || data.getAltitudeList().isEmpty()) {
            Log.e(LOG_TAG, "VTFeetVertGraphFragment can't bind by null data");
            return;
        }

        chartView.generateGraph(data);
    }
}
