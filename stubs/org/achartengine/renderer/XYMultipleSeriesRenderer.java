/* Stand-in for AChartEngine's XYMultipleSeriesRenderer, written for this app's callers. */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/** Chart-wide drawing settings plus one XYSeriesRenderer per series (matched by index). */
public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private float axisTitleTextSize = 12;
	private float chartTitleTextSize = 15;
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	private int legendHeight;
	private boolean fitLegend;
	private boolean antialiasing = true;
	private int marginsColor = Color.TRANSPARENT;
	private float pointSize = 3;
	private int[] margins = new int[] { 20, 30, 10, 20 };
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;
	private int axesColor = Color.LTGRAY;
	private int labelsColor = Color.LTGRAY;
	private boolean applyBackgroundColor;
	private int backgroundColor = Color.BLACK;
	/**
	 * The four axis limits start at 0 in this stub, unlike AChartEngine, where they start unset so
	 * that the chart takes its range from the data. A caller that sets no limits therefore gets a
	 * zero-width range here.
	 */
	private double xAxisMin;
	private double xAxisMax;
	private double yAxisMin;
	private double yAxisMax;
	private int xLabels = 5;
	private boolean showGrid;
	private int gridColor = Color.argb(75, 200, 200, 200);
	private float yLabelsPadding;
	private float yLabelsVerticalPadding;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;

	public void addSeriesRenderer(XYSeriesRenderer renderer) { seriesRenderers.add(renderer); }
	public int getSeriesRendererCount() { return seriesRenderers.size(); }
	public XYSeriesRenderer getSeriesRendererAt(int index) { return seriesRenderers.get(index); }

	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public void setLegendTextSize(float size) { legendTextSize = size; }
	public void setLegendHeight(int height) { legendHeight = height; }
	public void setFitLegend(boolean fit) { fitLegend = fit; }
	public void setAntialiasing(boolean antialiasing) { this.antialiasing = antialiasing; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public void setPointSize(float size) { pointSize = size; }
	/** Margins in pixels: top, left, bottom, right. */
	public void setMargins(int[] margins) { this.margins = margins; }
	public void setPanEnabled(boolean enabled) { setPanEnabled(enabled, enabled); }
	public void setPanEnabled(boolean x, boolean y) { panXEnabled = x; panYEnabled = y; }
	public void setAxesColor(int color) { axesColor = color; }
	public void setLabelsColor(int color) { labelsColor = color; }
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public void setXAxisMin(double min) { xAxisMin = min; }
	public void setXAxisMax(double max) { xAxisMax = max; }
	public void setYAxisMin(double min) { yAxisMin = min; }
	public void setYAxisMax(double max) { yAxisMax = max; }
	/** Number of labels along the x axis; 0 draws none. */
	public void setXLabels(int count) { xLabels = count; }
	public void setShowGrid(boolean show) { showGrid = show; }
	public void setGridColor(int color) { gridColor = color; }
	public void setYLabelsPadding(float padding) { yLabelsPadding = padding; }
	public void setYLabelsVerticalPadding(float padding) { yLabelsVerticalPadding = padding; }
	/** Only one y axis is drawn, so the axis index is not used. */
	public void setYLabelsAlign(Paint.Align align, int axis) { yLabelsAlign = align; }

	public float getLabelsTextSize() { return labelsTextSize; }
	public float getLegendTextSize() { return legendTextSize; }
	public int getLegendHeight() { return legendHeight; }
	public boolean isAntialiasing() { return antialiasing; }
	public int getMarginsColor() { return marginsColor; }
	public float getPointSize() { return pointSize; }
	public int[] getMargins() { return margins; }
	public boolean isPanXEnabled() { return panXEnabled; }
	public boolean isPanYEnabled() { return panYEnabled; }
	public int getAxesColor() { return axesColor; }
	public int getLabelsColor() { return labelsColor; }
	public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
	public int getBackgroundColor() { return backgroundColor; }
	public double getXAxisMin() { return xAxisMin; }
	public double getXAxisMax() { return xAxisMax; }
	public double getYAxisMin() { return yAxisMin; }
	public double getYAxisMax() { return yAxisMax; }
	public int getXLabels() { return xLabels; }
	public boolean isShowGrid() { return showGrid; }
	public int getGridColor() { return gridColor; }
	public float getYLabelsPadding() { return yLabelsPadding; }
	public float getYLabelsVerticalPadding() { return yLabelsVerticalPadding; }
	public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
}
