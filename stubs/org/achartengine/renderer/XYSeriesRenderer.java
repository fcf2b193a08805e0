/* Stand-in for AChartEngine's XYSeriesRenderer, written for this app's callers. */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/** How one series is drawn: its colour, line width and point marks. */
public class XYSeriesRenderer {
	private int color = Color.BLUE;
	private float lineWidth = 1;
	private boolean fillPoints;
	private PointStyle pointStyle = PointStyle.POINT;

	public void setColor(int color) { this.color = color; }
	public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
	public void setFillPoints(boolean fillPoints) { this.fillPoints = fillPoints; }
	public void setPointStyle(PointStyle pointStyle) { this.pointStyle = pointStyle; }

	public int getColor() { return color; }
	public float getLineWidth() { return lineWidth; }
	public boolean isFillPoints() { return fillPoints; }
	public PointStyle getPointStyle() { return pointStyle; }
}
