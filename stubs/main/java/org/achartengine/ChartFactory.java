// Stand-in for the achartengine class org.achartengine.ChartFactory, written for this app's build
// from its caller GraphActivity (the library is not served by any registry).
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Builds chart views.
 */
public class ChartFactory {

	/**
	 * A line chart over time: each series of dataset as a line in its renderer's colour, with
	 * X labels formatted by format (a SimpleDateFormat pattern such as "M/d HH:mm").
	 */
	public static GraphicalView getTimeChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		// This stub builds the view with no checks, whereas achartengine's factory throws
		// IllegalArgumentException when the dataset or renderer is null or their series counts
		// differ.
		return new GraphicalView(context, dataset, renderer, format);
	}
}
