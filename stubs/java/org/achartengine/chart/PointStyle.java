/* Stand-in for the AChartEngine library (org.achartengine.chart.PointStyle), not served by any
 * registry. The stand-in charts draw no point markers, so the style is only held. */
package org.achartengine.chart;

public enum PointStyle {
    X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT
}
