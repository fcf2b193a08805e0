/* Stand-in for AChartEngine's ChartFactory, written for this app's callers. */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	/** A line chart over time; format is the SimpleDateFormat pattern of the x labels. */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		return new GraphicalView(context, dataset, renderer, format);
	}
}
