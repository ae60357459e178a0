/* Stand-in for the AChartEngine library (org.achartengine.renderer.XYSeriesRenderer, with what it takes
 * from SimpleSeriesRenderer), not served by any registry: the look of one series. Colour, line width,
 * fill below the line and FillOutsideLine BELOW/ABOVE are drawn; point style, fill points and chart
 * values are held only. */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private float lineWidth = 1;
    private PointStyle pointStyle = PointStyle.POINT;
    private boolean displayChartValues;
    private boolean fillPoints;
    private int fillBelowLineColor = Color.argb(125, 0, 0, 200);
    private final List<FillOutsideLine> fillOutsideLines = new ArrayList<FillOutsideLine>();

    /** An area between the line and a chart edge, filled with a colour. */
    public static class FillOutsideLine {
        public enum Type {
            NONE, BOUNDS_ALL, BOUNDS_BELOW, BOUNDS_ABOVE, BELOW, ABOVE
        }

        private final Type type;
        private int color = Color.argb(125, 0, 0, 200);

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fillOutsideLines.add(fill);
    }

    public FillOutsideLine[] getFillOutsideLine() {
        return fillOutsideLines.toArray(new FillOutsideLine[fillOutsideLines.size()]);
    }

    /** The AChartEngine 1.0 way: the same as adding a BELOW FillOutsideLine. */
    public void setFillBelowLine(boolean fill) {
        FillOutsideLine below = findBelow();
        if (fill && below == null) {
            below = new FillOutsideLine(FillOutsideLine.Type.BELOW);
            below.setColor(fillBelowLineColor);
            fillOutsideLines.add(below);
        } else if (!fill && below != null) {
            fillOutsideLines.remove(below);
        }
    }

    public void setFillBelowLineColor(int color) {
        fillBelowLineColor = color;
        FillOutsideLine below = findBelow();
        if (below != null) {
            below.setColor(color);
        }
    }

    private FillOutsideLine findBelow() {
        for (FillOutsideLine fill : fillOutsideLines) {
            if (fill.getType() == FillOutsideLine.Type.BELOW) {
                return fill;
            }
        }
        return null;
    }
}
