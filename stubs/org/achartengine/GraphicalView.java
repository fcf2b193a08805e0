/* Stand-in for AChartEngine's GraphicalView (time chart), written for this app's callers. */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Draws the dataset as lines with point marks inside the renderer's margins, with grid, axes,
 * y value labels, x date labels in the given format and a legend of the series titles. A y value
 * of Double.MAX_VALUE is a missing point: nothing is drawn for it and the line breaks there.
 * Dragging pans the axes that the renderer has pan enabled for.
 */
public class GraphicalView extends View {
	private static final int Y_LABELS = 5;
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final SimpleDateFormat dateFormat;
	private float lastX, lastY;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.dateFormat = new SimpleDateFormat(format);
	}

	private float left() { return renderer.getMargins()[1]; }
	private float top() { return renderer.getMargins()[0]; }
	private float right() { return getWidth() - renderer.getMargins()[3]; }
	private float bottom() { return getHeight() - renderer.getMargins()[2] - renderer.getLegendHeight(); }
	private static double range(double min, double max) { return max == min ? 1 : max - min; }

	private float toX(double x) {
		return (float) (left() + (x - renderer.getXAxisMin()) * (right() - left()) / range(renderer.getXAxisMin(), renderer.getXAxisMax()));
	}

	private float toY(double y) {
		return (float) (bottom() - (y - renderer.getYAxisMin()) * (bottom() - top()) / range(renderer.getYAxisMin(), renderer.getYAxisMax()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = renderer;
		Paint paint = new Paint(r.isAntialiasing() ? Paint.ANTI_ALIAS_FLAG : 0);
		paint.setColor(r.getMarginsColor());
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		if (r.isApplyBackgroundColor()) {
			paint.setColor(r.getBackgroundColor());
			canvas.drawRect(left(), top(), right(), bottom(), paint);
		}
		paint.setTextSize(r.getLabelsTextSize());
		// y labels (and grid lines) at evenly spaced values
		paint.setTextAlign(r.getYLabelsAlign());
		for (int i = 0; i <= Y_LABELS; i++) {
			double value = r.getYAxisMin() + i * (r.getYAxisMax() - r.getYAxisMin()) / Y_LABELS;
			float y = toY(value);
			if (r.isShowGrid()) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(left(), y, right(), y, paint);
			}
			paint.setColor(r.getLabelsColor());
			String label = value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
			canvas.drawText(label, left() - r.getYLabelsPadding(), y - r.getYLabelsVerticalPadding(), paint);
		}
		// x labels (and grid lines) at evenly spaced times
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < r.getXLabels(); i++) {
			double time = r.getXAxisMin() + i * (r.getXAxisMax() - r.getXAxisMin()) / Math.max(1, r.getXLabels() - 1);
			float x = toX(time);
			if (r.isShowGrid()) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(x, top(), x, bottom(), paint);
			}
			paint.setColor(r.getLabelsColor());
			canvas.drawText(dateFormat.format(new Date((long) time)), x, bottom() + r.getLabelsTextSize() * 4 / 3, paint);
		}
		paint.setColor(r.getAxesColor());
		canvas.drawLine(left(), bottom(), right(), bottom(), paint);
		canvas.drawLine(left(), top(), left(), bottom(), paint);

		float size = r.getPointSize();
		canvas.save();
		canvas.clipRect(left() - size, top() - size, right() + size, bottom() + size);
		int count = Math.min(dataset.getSeriesCount(), r.getSeriesRendererCount());
		for (int s = 0; s < count; s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer sr = r.getSeriesRendererAt(s);
			paint.setColor(sr.getColor());
			paint.setStrokeWidth(sr.getLineWidth());
			paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
			float px = 0, py = 0;
			boolean previous = false;
			for (int i = 0; i < series.getItemCount(); i++) {
				if (series.getY(i) == Double.MAX_VALUE) {
					previous = false;
					continue;
				}
				float x = toX(series.getX(i)), y = toY(series.getY(i));
				if (previous)
					canvas.drawLine(px, py, x, y, paint);
				if (sr.getPointStyle() == PointStyle.CIRCLE)
					canvas.drawCircle(x, y, size, paint);
				else if (sr.getPointStyle() == PointStyle.SQUARE)
					canvas.drawRect(x - size, y - size, x + size, y + size, paint);
				else
					canvas.drawPoint(x, y, paint);
				px = x;
				py = y;
				previous = true;
			}
		}
		canvas.restore();

		// legend: a colour mark and the title of each series, along the bottom
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(r.getLegendTextSize());
		float x = left(), y = getHeight() - r.getLegendHeight() / 2f + r.getLegendTextSize() / 3;
		for (int s = 0; s < count; s++) {
			String title = dataset.getSeriesAt(s).getTitle();
			paint.setColor(r.getSeriesRendererAt(s).getColor());
			canvas.drawRect(x, y - r.getLegendTextSize() / 2, x + r.getLegendTextSize() / 2, y, paint);
			canvas.drawText(title, x + r.getLegendTextSize(), y, paint);
			x += r.getLegendTextSize() * 2 + paint.measureText(title);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!renderer.isPanXEnabled() && !renderer.isPanYEnabled())
			return super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (renderer.isPanXEnabled()) {
				double dx = (lastX - event.getX()) * range(renderer.getXAxisMin(), renderer.getXAxisMax()) / (right() - left());
				renderer.setXAxisMin(renderer.getXAxisMin() + dx);
				renderer.setXAxisMax(renderer.getXAxisMax() + dx);
			}
			if (renderer.isPanYEnabled()) {
				double dy = (event.getY() - lastY) * range(renderer.getYAxisMin(), renderer.getYAxisMax()) / (bottom() - top());
				renderer.setYAxisMin(renderer.getYAxisMin() + dy);
				renderer.setYAxisMax(renderer.getYAxisMax() + dy);
			}
			invalidate();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
