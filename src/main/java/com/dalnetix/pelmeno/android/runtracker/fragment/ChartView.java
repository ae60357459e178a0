/*
 * Draws a full-size altitude curve with right-aligned Y labels and margins for them, but no X
 * labels, grid or legend. generateGraph samples the altitude list down to at most 251 points and
 * builds a cube-line chart with the renderer from getRunGraphRenderer. Each call adds another
 * chart view to the layout.
 */
package com.dalnetix.pelmeno.android.runtracker.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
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
 * Layout to display an altitude chart with labels
 */
public class ChartView extends LinearLayout {

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private XYMultipleSeriesRenderer getRunGraphRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        renderer.setMarginsColor(Color.rgb(0x31, 0x32, 0x32));
        renderer.setAxesColor(Color.BLACK);

        //disable legend
        renderer.setShowLegend(false);

        // The label size set here is overridden further down, so Y labels are drawn at 12.
        renderer.setAxisTitleTextSize(16);
        renderer.setLabelsTextSize(16);
        // Chart title text size of zero, so no title space is drawn.
        renderer.setChartTitleTextSize(0);
        renderer.setPointSize(1);

        //hide all helper elements
        renderer.setMargins(new int[]{20, 35, 0, 0});
        renderer.setShowGridY(false);
        renderer.setShowGridX(false);
        renderer.setShowLegend(false);
        // No X labels, but Y labels stay on at the library's default count.
        renderer.setXLabels(0);
        // Right-aligned Y labels end at the left margin, which is 35 wide, next to the plot.
        renderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
        renderer.setLabelsTextSize(12);

        renderer.setAntialiasing(true);
        renderer.setLegendHeight(-1);

        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setDisplayChartValues(false);
        r.setColor(Color.rgb(0x00, 0xa7, 0xea));
        r.setPointStyle(PointStyle.POINT);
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

    /**
     * Unlike ChartThumbnailView, there is no guard here, so data and its altitude list must be
     * non-null.
     */
    public void generateGraph(VTVerticalGraphData data) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        XYSeries graphSeries = new XYSeries("");

        double verticalGraphDataPoints = 250.0;
        int index;
        // Long lists are sampled at even steps. For example, with 300 altitudes the step is 1.2, k
        // = 250 gives index 300, and the clamp below turns it into 299.
        if (data.getAltitudeList().size() > verticalGraphDataPoints) {
            double verticalGraphChartInterval = data.getAltitudeList().size() / verticalGraphDataPoints;
            for (int k = 0; k <= verticalGraphDataPoints; k++) {
                index = (int) ((double) k * verticalGraphChartInterval);
                if (index > data.getAltitudeList().size() - 1) {
                    index = data.getAltitudeList().size() - 1;
                }
                VTVerticalGraphData.VTAltitudeData ltd = data.getAltitudeList().get(index);
                graphSeries.add(k, ltd.getAltitude());
            }
        } else {
            // Short lists are plotted point by point with x starting at 1.
            for (int k = 0; k < data.getAltitudeList().size(); k = k + 1 ) {
                graphSeries.add(k + 1, data.getAltitudeList().get(k).getAltitude());
            }
        }
        dataset.addSeries(graphSeries);

        // 0.3 is the smoothing factor. addView appends, so repeated calls stack charts.
        GraphicalView chartView = ChartFactory.getCubeLineChartView(getContext(), dataset, getRunGraphRenderer(), 0.3f);
        addView(chartView);
    }
}
