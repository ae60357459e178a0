/* Stand-in for the AChartEngine library (org.achartengine.chart.LineChart), not served by any
 * registry: each series as straight segments, with its fills (BELOW to the bottom of the plot, ABOVE
 * to the top; the BOUNDS_ kinds are filled as BELOW). The cubic line chart is drawn with it too. */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChart extends XYChart {
    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, float[] points, XYSeriesRenderer renderer, float top,
            float bottom, float zeroY, int seriesIndex, int seriesCount) {
        if (points.length < 2) {
            return;
        }
        Path line = new Path();
        line.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            line.lineTo(points[i], points[i + 1]);
        }
        paint.setStyle(Paint.Style.FILL);
        for (XYSeriesRenderer.FillOutsideLine fill : renderer.getFillOutsideLine()) {
            if (fill.getType() == XYSeriesRenderer.FillOutsideLine.Type.NONE) {
                continue;
            }
            float edge = fill.getType() == XYSeriesRenderer.FillOutsideLine.Type.ABOVE ? top : bottom;
            Path area = new Path(line);
            area.lineTo(points[points.length - 2], edge);
            area.lineTo(points[0], edge);
            area.close();
            paint.setColor(fill.getColor());
            canvas.drawPath(area, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(renderer.getLineWidth());
        paint.setColor(renderer.getColor());
        canvas.drawPath(line, paint);
    }
}
