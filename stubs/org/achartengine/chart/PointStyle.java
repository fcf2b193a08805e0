/* Stand-in for AChartEngine's PointStyle, written for this app's callers. */
package org.achartengine.chart;

/** How a series marks its data points. */
public enum PointStyle {
	POINT, CIRCLE, SQUARE
}
