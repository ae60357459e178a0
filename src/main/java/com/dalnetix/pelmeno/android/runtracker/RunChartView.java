/*
 * Draws a day's altitude over time as a filled, smoothed line chart built with AChartEngine.
 * generateGraph reads waypoints from a cursor and keeps a thinned subset of them. It converts each
 * altitude to the chosen unit and adds a chart view to this layout. Each call adds another chart
 * view, and the caller stays responsible for closing the cursor.
 */
package com.dalnetix.pelmeno.android.runtracker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointEntity;
import com.dalnetix.pelmeno.android.verttracker.db.WayPointHandler;
import com.dalnetix.pelmeno.android.verttracker.util.ConversionFactors;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class RunChartView extends LinearLayout {

	public RunChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RunChartView(Context context) {
		super(context);
	}

	private XYMultipleSeriesRenderer getRunGraphRenderer() {
		XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();
		multipleSeriesRenderer.setShowLegend(false);
		multipleSeriesRenderer.setAxisTitleTextSize(16);
		multipleSeriesRenderer.setLabelsTextSize(16);
		multipleSeriesRenderer.setChartTitleTextSize(0);
		multipleSeriesRenderer.setPointSize((float) 1);
		// The order is top, left, bottom and right. The left margin of 50 leaves room for the
		// right-aligned altitude labels.
		final int[] MARGINS = {20,50,0,0}; // top, left, bottom, right;
		multipleSeriesRenderer.setMargins(MARGINS);
		multipleSeriesRenderer.setShowGridY(false);
		multipleSeriesRenderer.setShowGridX(true);
		multipleSeriesRenderer.setShowLegend(false);
		// A value of 0 asks for no generated x-axis labels, so the time axis shows only the
		// vertical grid lines.
		multipleSeriesRenderer.setXLabels(0);
		multipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(Color.BLUE);
		renderer.setPointStyle(PointStyle.POINT);
		renderer.setFillBelowLine(true);
		renderer.setFillBelowLineColor(Color.rgb(45, 45, 114));
		renderer.setFillPoints(true);
		renderer.setLineWidth(5);
		multipleSeriesRenderer.addSeriesRenderer(renderer);
		multipleSeriesRenderer.setPanEnabled(false, false);
        multipleSeriesRenderer.setZoomEnabled(false, false);
        
        return multipleSeriesRenderer;
	}


	public void generateGraph(Cursor wayPoints, String dateText) {
		final boolean isAppSettingUseMetric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
		
		XYMultipleSeriesDataset ds = new XYMultipleSeriesDataset();
		
		XYSeries series = new XYSeries(dateText);
		
		// use the following trick to limit the number of data points
		// ( 1 out of every 'skipCount' waypoints gets used)
		int skipCount = wayPoints.getCount() / 1000 + 1;
		
		// skipCount keeps about 1000 points at most. For example, 2500 rows give 2500 / 1000 + 1 =
		// 3, so positions 0, 3 and 6 onward are used, about 834 points. 999 rows give 1, so every
		// row is used.
		if(wayPoints != null) {
			boolean moreWayPoints = wayPoints.moveToFirst();
			while(moreWayPoints) {
				if(wayPoints.getPosition() % skipCount == 0) {
					WayPointEntity point = WayPointHandler.fromCursor(wayPoints);
					// x is the timestamp in milliseconds. y is the altitude in metres or feet,
					// rounded to a whole number.
					series.add(point.getTimestamp().getTime(), Math.round(ConversionFactors.m_or_feet(isAppSettingUseMetric, point.getAltitude())));
				}
				moreWayPoints = wayPoints.moveToNext();
		}
		}
		ds.addSeries(series);

		// 0.3 is the smoothing applied to the cubic line between points.
		GraphicalView gv = ChartFactory.getCubeLineChartView(this.getContext(), ds, getRunGraphRenderer(), 0.3f);

		// The chart copies the series data, so the caller may close the cursor once this returns.
		addView(gv);
		
	}

}
