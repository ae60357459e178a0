/* Stand-in for the AChartEngine library (org.achartengine.chart.BarChart), not served by any registry:
 * a bar per point from y = 0 (kept inside the plot), centred on its x. DEFAULT puts the series' bars
 * side by side; STACKED and HEAP draw them over one another. The width is the renderer's bar width, or
 * the room between points less the bar spacing. */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BarChart extends XYChart {
    public enum Type {
        DEFAULT, STACKED, HEAP
    }

    private final Type type;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
        this.type = type;
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, float[] points, XYSeriesRenderer renderer, float top,
            float bottom, float zeroY, int seriesIndex, int seriesCount) {
        if (points.length < 2) {
            return;
        }
        float step = Float.MAX_VALUE;
        for (int i = 2; i < points.length; i += 2) {
            step = Math.min(step, Math.abs(points[i] - points[i - 2]));
        }
        if (step == Float.MAX_VALUE || step == 0) {
            step = canvas.getWidth() / 2f;
        }
        boolean sideBySide = type == Type.DEFAULT && seriesCount > 1;
        float width = mRenderer.getBarWidth() > 0 ? mRenderer.getBarWidth()
                : (float) (step / (1 + mRenderer.getBarSpacing())) / (sideBySide ? seriesCount : 1);
        float offset = sideBySide ? (seriesIndex - (seriesCount - 1) / 2f) * width : 0;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getColor());
        for (int i = 0; i < points.length; i += 2) {
            float center = points[i] + offset;
            canvas.drawRect(center - width / 2, Math.min(points[i + 1], zeroY), center + width / 2,
                    Math.max(points[i + 1], zeroY), paint);
        }
    }
}
