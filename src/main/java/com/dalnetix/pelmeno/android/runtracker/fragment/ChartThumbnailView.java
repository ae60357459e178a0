/*
 * Draws a bare altitude curve, with no labels, grid, legend or margins, into this layout for use
 * as a thumbnail. generateGraph samples the altitude list down to at most 251 points and builds a
 * cube-line chart with the renderer from getRunGraphRenderer. It adds a new chart view on each
 * call.
 */
package com.dalnetix.pelmeno.android.runtracker.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTVerticalGraphData;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Layout to display an altitude chart thumbnail
 */
public class ChartThumbnailView extends LinearLayout {

    private static final String LOG_TAG = "ChartThumbnailView";

    public ChartThumbnailView(Context context) {
        super(context);
    }

    public ChartThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a renderer that shows only the line, filled below in the same colour, with touch pan
     * and zoom turned off so the thumbnail does not react to gestures.
     */
    private XYMultipleSeriesRenderer getRunGraphRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        renderer.setMarginsColor(Color.rgb(0x31, 0x32, 0x32));
        renderer.setAxesColor(Color.BLACK);

        //hide all helper elements
        renderer.setShowLegend(false);
        // Zero margins on all four sides let the curve fill the whole view.
        renderer.setMargins(new int[]{0, 0, 0, 0});
        renderer.setShowGridY(false);
        renderer.setShowGridX(false);
        renderer.setShowLegend(false);
        // Zero label counts on both axes remove all tick labels.
        renderer.setXLabels(0);
        renderer.setYLabels(0);

        renderer.setAntialiasing(true);
        renderer.setLegendHeight(-1);

        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setDisplayChartValues(false);
        r.setColor(Color.rgb(0x00, 0xa7, 0xea));
        r.setPointStyle(PointStyle.POINT);
        // The BELOW fill shades the area under the curve down to the axis.
        XYSeriesRenderer.FillOutsideLine flo = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        flo.setColor(Color.rgb(0x00, 0xa7, 0xea));

        r.addFillOutsideLine(flo);
        r.setLineWidth(2);
        renderer.addSeriesRenderer(r);

        // Disable pan and zoom
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);

        return renderer;
    }

    public void generateGraph(VTVerticalGraphData data) {
        // Null or empty input is logged and skipped, so nothing is added to the layout.
        if (data == null || data.getAltitudeList() == null || data.getAltitudeList().size() == 0) {
            Log.e(LOG_TAG, "ChartThumbnailView can't generateGraph by null data");
            return;
        }

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        XYSeries graphSeries = new XYSeries("");

        // Upper bound used for sampling. Because the loop below includes k = 250, a long list
        // yields 251 points.
        double verticalGraphDataPoints = 250.0;

        int index = 0;
        // Long lists are sampled at even steps. For example, with 1000 altitudes the step is 4.0,
        // so k from 0 to 250 reads indices 0, 4, ..., 1000, and the last one is clamped to 999.
        if (data.getAltitudeList().size() > verticalGraphDataPoints) {
            double verticalGraphChartInterval = data.getAltitudeList().size() / verticalGraphDataPoints;
            for (int k = 0; k <= verticalGraphDataPoints; k++) {
                index = (int) ((double) k * verticalGraphChartInterval);
                // Clamps the last sample. When k is 250 the index equals the list size, which is
                // one past the end.
                if (index > data.getAltitudeList().size() - 1) {
                    index = data.getAltitudeList().size() - 1;
                }
                VTVerticalGraphData.VTAltitudeData ltd = data.getAltitudeList().get(index);
                graphSeries.add(k, ltd.getAltitude());
            }
        } else {
            // In this branch x starts at 1, while the sampled branch starts at 0.
            int k = 0;
            for (VTVerticalGraphData.VTAltitudeData point : data.getAltitudeList()) {
                k++;
                graphSeries.add(k, point.getAltitude());
            }
        }
        dataset.addSeries(graphSeries);

        // The 0.3 is the curve-smoothing factor passed to the cube-line chart. addView appends, so
        // a second call stacks another chart in this layout.
        GraphicalView chartView = ChartFactory.getCubeLineChartView(getContext(), dataset, getRunGraphRenderer(), 0.3f);
        addView(chartView);
    }
}
