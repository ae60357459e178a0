/* Stand-in for the AChartEngine library (org.achartengine.chart.XYChart), not served by any registry:
 * draws the frame of an XY chart plainly (margins, grid, Y and X labels at round values, axes) and maps
 * each series to pixels with the renderer's axis min/max (unset ones follow the data); subclasses draw
 * the series. */
package org.achartengine.chart;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public abstract class XYChart {
    protected final XYMultipleSeriesDataset mDataset;
    protected final XYMultipleSeriesRenderer mRenderer;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        paint.setAntiAlias(mRenderer.isAntialiasing());
        int[] margins = mRenderer.getMargins();
        int left = x + margins[1];
        int top = y + margins[0];
        int right = x + width - margins[3];
        int bottom = y + height - margins[2];
        if (right <= left || bottom <= top) {
            return;
        }
        // the margins
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mRenderer.getMarginsColor());
        canvas.drawRect(x, y, x + width, top, paint);
        canvas.drawRect(x, bottom, x + width, y + height, paint);
        canvas.drawRect(x, top, left, bottom, paint);
        canvas.drawRect(right, top, x + width, bottom, paint);

        double[] range = range();
        double xPerPixel = (range[1] - range[0]) / (right - left);
        double yPerPixel = (range[3] - range[2]) / (bottom - top);

        // labels and grid: grid X is the horizontal lines at the Y labels, grid Y the vertical ones
        paint.setTextSize(mRenderer.getLabelsTextSize());
        double yStep = step(range[2], range[3], mRenderer.getYLabels());
        for (double value : labels(range[2], range[3], yStep)) {
            float py = (float) (bottom - (value - range[2]) / yPerPixel);
            if (mRenderer.isShowGridX()) {
                paint.setColor(mRenderer.getGridColor());
                canvas.drawLine(left, py, right, py, paint);
            }
            paint.setColor(mRenderer.getLabelsColor());
            Paint.Align align = mRenderer.getYLabelsAlign();
            paint.setTextAlign(align);
            float px = align == Paint.Align.RIGHT ? left - 4 : align == Paint.Align.LEFT ? left + 4 : left;
            canvas.drawText(label(value, yStep), px, py + mRenderer.getLabelsTextSize() / 3, paint);
        }
        double xStep = step(range[0], range[1], mRenderer.getXLabels());
        for (double value : labels(range[0], range[1], xStep)) {
            float px = (float) (left + (value - range[0]) / xPerPixel);
            if (mRenderer.isShowGridY()) {
                paint.setColor(mRenderer.getGridColor());
                canvas.drawLine(px, top, px, bottom, paint);
            }
            paint.setColor(mRenderer.getLabelsColor());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label(value, xStep), px, bottom + mRenderer.getLabelsTextSize() * 4 / 3, paint);
        }

        // the series, clipped to the plot area
        canvas.save();
        canvas.clipRect(new Rect(left, top, right, bottom));
        int count = mRenderer.getSeriesRendererCount();
        for (int s = 0; s < mDataset.getSeriesCount() && count > 0; s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            float[] points = new float[series.getItemCount() * 2];
            for (int i = 0; i < series.getItemCount(); i++) {
                points[2 * i] = (float) (left + (series.getX(i) - range[0]) / xPerPixel);
                points[2 * i + 1] = (float) (bottom - (series.getY(i) - range[2]) / yPerPixel);
            }
            float zeroY = (float) (bottom - (Math.max(range[2], Math.min(0, range[3])) - range[2]) / yPerPixel);
            drawSeries(canvas, paint, points, mRenderer.getSeriesRendererAt(s % count), top, bottom, zeroY, s,
                    mDataset.getSeriesCount());
        }
        canvas.restore();

        // the axes
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(mRenderer.getAxesColor());
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
    }

    /**
     * Draws one series whose points are given as pixel x, y pairs. zeroY is the pixel row of y = 0,
     * kept inside the plot.
     */
    protected abstract void drawSeries(Canvas canvas, Paint paint, float[] points, XYSeriesRenderer renderer,
            float top, float bottom, float zeroY, int seriesIndex, int seriesCount);

    /** Min x, max x, min y, max y: the renderer's where set, else the data's. */
    private double[] range() {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        double[] range = { pick(mRenderer.getXAxisMin(), minX, 0), pick(mRenderer.getXAxisMax(), maxX, 1),
                pick(mRenderer.getYAxisMin(), minY, 0), pick(mRenderer.getYAxisMax(), maxY, 1) };
        if (range[1] <= range[0]) {
            range[1] = range[0] + 1;
        }
        if (range[3] <= range[2]) {
            range[3] = range[2] + 1;
        }
        return range;
    }

    private static double pick(double set, double data, double none) {
        return !Double.isNaN(set) ? set : Math.abs(data) != Double.MAX_VALUE ? data : none;
    }

    /**
     * The step between labels for about count of them: the round value (1, 2 or 5 times a power of
     * ten) nearest to the range over count; 0 for no labels.
     */
    private static double step(double min, double max, int count) {
        if (count <= 0) {
            return 0;
        }
        double raw = (max - min) / count;
        double power = Math.pow(10, Math.floor(Math.log10(raw)));
        double unit = raw / power;
        return power * (unit < 1.5 ? 1 : unit < 3 ? 2 : unit < 7 ? 5 : 10);
    }

    /** The multiples of step that lie in the range, from the lowest. */
    private static List<Double> labels(double min, double max, double step) {
        List<Double> labels = new ArrayList<Double>();
        for (long i = (long) Math.ceil(min / step); step > 0 && i * step <= max + step / 1000; i++) {
            labels.add(i * step);
        }
        return labels;
    }

    /** A label with as many decimals as its step needs: whole numbers have none. */
    private static String label(double value, double step) {
        int decimals = Math.max(0, (int) Math.ceil(-Math.log10(step) - 1e-9));
        return new BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
