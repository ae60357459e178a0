/*
 * Draws a bar chart of per-run values as a thumbnail with no labels, grid or margins.
 * generateGraph stores the data first, because getRunGraphRenderer reads its size and min/max
 * values to set the axis ranges. Bars sit at x = 1..n inside an axis from 0 to n+1, and each call
 * adds another chart view.
 */
package com.dalnetix.pelmeno.android.runtracker.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalnetix.pelmeno.android.runtracker.presenter.model.VTRunsGraphData;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Layout to display a run count thumbnail
 */
public class RunThumbnailView extends LinearLayout {

    /**
     * Set by generateGraph before the renderer is built. getRunGraphRenderer dereferences it, so
     * the renderer cannot be built on its own.
     */
    private VTRunsGraphData runsData;

    //once the min data value reaches this, the y axis starts this many units below it
    private static final Integer MIN_Y_AXIS_VALUE = 6;
    //units added above the max data value on the y axis
    private static final Integer TOP_MARGIN_Y_AXIS_VALUE = 2;

    public RunThumbnailView(Context context) {
        super(context);
    }

    public RunThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private XYMultipleSeriesRenderer getRunGraphRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        renderer.setMarginsColor(Color.rgb(0x31, 0x32, 0x32));
        renderer.setAxesColor(Color.BLACK);

        //hide all helper elements
        renderer.setShowLegend(false);
        renderer.setMargins(new int[]{0, 0, 0, 0});
        renderer.setShowGridY(false);
        renderer.setShowGridX(false);
        renderer.setShowLegend(false);
        renderer.setXLabels(0);
        renderer.setYLabels(0);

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

        // An X range of 0 to n+1 leaves one empty unit on each side of bars placed at 1..n.
        renderer.setXAxisMin(0);
        renderer.setXAxisMax(runsData.getRunsList().size() + 1);

        // Y axis minimum. For example, a min value of 4 stays at 4, a min of 10 drops to 4 (10 −
        // 6), and a max of 12 puts the top at 14.
        if(runsData.getMinValue() < MIN_Y_AXIS_VALUE){
            renderer.setYAxisMin(runsData.getMinValue());
        }
        else{
            renderer.setYAxisMin(runsData.getMinValue() - MIN_Y_AXIS_VALUE);
        }
        renderer.setYAxisMax(runsData.getMaxValue() + TOP_MARGIN_Y_AXIS_VALUE);

        // A spacing of 0.5 leaves gaps between the bars.
        renderer.setBarSpacing(0.5);
        renderer.setBarWidth(0);

        renderer.addSeriesRenderer(r);

        // Disable pan and zoom
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);

        return renderer;
    }

    public void generateGraph(VTRunsGraphData data) {
        // Must be assigned before getRunGraphRenderer runs below.
        runsData = data;
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        XYSeries graphSeries = new XYSeries("");

        for (int k = 0; k < data.getRunsList().size(); k = k + 1 ) {
            // Bars are placed at x = 1..n to match the axis range set in the renderer.
            graphSeries.add(k + 1, data.getRunsList().get(k));
        }
        dataset.addSeries(graphSeries);

        GraphicalView chartView = ChartFactory.getBarChartView(getContext(), dataset, getRunGraphRenderer(), BarChart.Type.STACKED);
        addView(chartView);
    }
}
