/*
 * Fills a day-summary box. onCreateView inflates the layout, and a caller then pushes a
 * VTDaySummaryData through bindData or bindRunData. Both methods write the six value strings
 * through bindValueData, which shows "--" for a missing value. They then rewrite the name labels
 * with metric or imperial unit strings. They differ in captions: bindRunData calls the altitude
 * slot End Altitude and captions the runs slot Start Altitude, while bindData uses Max Altitude
 * and leaves the runs caption as laid out.
 */
package com.dalnetix.pelmeno.android.runtracker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTDaySummaryData;

/**
 *  Shows the summary values of a day of runs
 */
public class VTDataBoxFragment extends Fragment {

    private static final String LOG_TAG = "VTDataBoxFragment";
    /**
     * Caption views captured from the layout inflated in onCreateView.
     */
    private TextView verticalNameLabel;
    private TextView distanceNameLabel;
    private TextView durationNameLabel;
    private TextView runsNameLabel;
    private TextView maxAltitudeNameLabel;
    private TextView maxSpeedNameLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_vt_day_data_box, container, false);

        verticalNameLabel = (TextView)view.findViewById(R.id.verticalNameLabel);
        distanceNameLabel = (TextView)view.findViewById(R.id.distanceNameLabel);
        durationNameLabel = (TextView)view.findViewById(R.id.durationNameLabel);
        runsNameLabel = (TextView)view.findViewById(R.id.runsNameLabel);
        maxAltitudeNameLabel = (TextView)view.findViewById(R.id.maxAltitudeNameLabel);
        maxSpeedNameLabel = (TextView)view.findViewById(R.id.maxSpeedNameLabel);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Binds a day summary with start and end altitude captions. Null data is logged and ignored.
     * getView() is used here without a check, so call this only while the fragment's view exists,
     * that is, after onCreateView.
     */
    public void bindRunData(VTDaySummaryData data, boolean isMetric, boolean isHideMaxSpeed) {
        Log.d(LOG_TAG, "VTDataBoxFragment bind VTDaySummaryData isMetric=" + isMetric);
        if (data == null) {
            Log.e(LOG_TAG, "VTDataBoxFragment can't bind a null data");
            return;
        }

        bindValueData(R.id.verticalValueLabel, data.getVerticalValue());
        bindValueData(R.id.distanceValueLabel, data.getDistanceValue());
        bindValueData(R.id.durationValueLabel, data.getDurationValue());
        bindValueData(R.id.runsValueLabel, data.getRunsValue());
        bindValueData(R.id.maxAltitudeValueLabel, data.getMaxAltitudeValue());
        bindValueData(R.id.maxSpeedValueLabel, data.getMaxSpeedValue());

        // isMetric picks every unit at once: true gives the m, km and kph strings, and false gives
        // ft, miles_abbrev and mph. vertUnit is shared by every altitude caption.
        String vertUnit = isMetric ? getString(R.string.m) : getString(R.string.ft);
        String distUnit = isMetric ? getString(R.string.km) : getString(R.string.miles_abbrev);
        String speedUnit = isMetric ? getString(R.string.kph) : getString(R.string.mph);

        TextView nameLabel;
        nameLabel = (TextView)getView().findViewById(R.id.verticalNameLabel);
        if (nameLabel != null) nameLabel.setText("Vertical (" + vertUnit + ")");

        nameLabel = (TextView)getView().findViewById(R.id.distanceNameLabel);
        if (nameLabel != null) nameLabel.setText("Distance (" + distUnit + ")");

        nameLabel = (TextView)getView().findViewById(R.id.maxAltitudeNameLabel);
        if (nameLabel != null) nameLabel.setText("End Altitude (" + vertUnit + ")");

        // isHideMaxSpeed changes only the caption, not the value, so the slot still shows
        // getMaxSpeedValue(). For example, isMetric=false with isHideMaxSpeed=true captions it
        // "Avg Speed (" plus the mph string plus ")".
        nameLabel = (TextView)getView().findViewById(R.id.maxSpeedNameLabel);
        if (nameLabel != null) {
            if (isHideMaxSpeed) {
                nameLabel.setText("Avg Speed (" + speedUnit + ")");
            } else {
                nameLabel.setText("Max Speed (" + speedUnit + ")");
            }
        }

        // The runs slot is captioned as a start altitude in the vertical unit. Neither bind method
        // changes the duration caption.
        nameLabel = (TextView)getView().findViewById(R.id.runsNameLabel);
        if (nameLabel != null) nameLabel.setText("Start Altitude (" + vertUnit + ")");
    }

    /**
     * Binds the same values as bindRunData, but returns early when the view hasn't been created
     * yet, so it can be called before onCreateView without touching a null view.
     */
    public void bindData(VTDaySummaryData data, boolean isMetric, boolean isHideMaxSpeed) {
        Log.d(LOG_TAG, "VTDataBoxFragment bind VTDaySummaryData isMetric=" + isMetric);
        if (data == null || getView() == null) {
            Log.e(LOG_TAG, "VTDataBoxFragment can't bind a null data");
            return;
        }

        bindValueData(R.id.verticalValueLabel, data.getVerticalValue());
        bindValueData(R.id.distanceValueLabel, data.getDistanceValue());
        bindValueData(R.id.durationValueLabel, data.getDurationValue());
        bindValueData(R.id.runsValueLabel, data.getRunsValue());
        bindValueData(R.id.maxAltitudeValueLabel, data.getMaxAltitudeValue());
        bindValueData(R.id.maxSpeedValueLabel, data.getMaxSpeedValue());

        String vertUnit = isMetric ? getString(R.string.m) : getString(R.string.ft);
        String distUnit = isMetric ? getString(R.string.km) : getString(R.string.miles_abbrev);
        String speedUnit = isMetric ? getString(R.string.kph) : getString(R.string.mph);

        TextView nameLabel;
        nameLabel = (TextView)getView().findViewById(R.id.verticalNameLabel);
        if (nameLabel != null) nameLabel.setText("Vertical (" + vertUnit + ")");

        nameLabel = (TextView)getView().findViewById(R.id.distanceNameLabel);
        if (nameLabel != null) nameLabel.setText("Distance (" + distUnit + ")");

        // Captions the altitude slot as a maximum, not as bindRunData's end altitude, and leaves
        // the runs caption unchanged.
        nameLabel = (TextView)getView().findViewById(R.id.maxAltitudeNameLabel);
        if (nameLabel != null) nameLabel.setText("Max Altitude (" + vertUnit + ")");

        nameLabel = (TextView)getView().findViewById(R.id.maxSpeedNameLabel);
        if (nameLabel != null) {
            if (isHideMaxSpeed) {
                nameLabel.setText("Avg Speed (" + speedUnit + ")");
            } else {
                nameLabel.setText("Max Speed (" + speedUnit + ")");
            }
        }
    }

    /**
     * Sets one value label by view id. A null value shows "--", and nothing happens when the view
     * isn't created or the id isn't in the layout.
     */
    private void bindValueData(int vId, String v) {
        if (getView() != null) {
            TextView valueLabel = (TextView)getView().findViewById(vId);
            if (valueLabel != null) {
                if (v != null) {
                    valueLabel.setText(v);
                } else {
                    valueLabel.setText("--");
                }
            }
        }
    }
}
