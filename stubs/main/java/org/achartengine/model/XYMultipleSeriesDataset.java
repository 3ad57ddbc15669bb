// Stand-in for the achartengine class org.achartengine.model.XYMultipleSeriesDataset, written for
// this app's build from its caller GraphActivity (the library is not served by any registry).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of one chart. Series i is drawn with series renderer i of the chart's renderer.
 */
public class XYMultipleSeriesDataset {

	private final List<TimeSeries> mSeries = new ArrayList<TimeSeries>();

	public void addSeries(TimeSeries series) {
		mSeries.add(series);
	}

	public int getSeriesCount() {
		return mSeries.size();
	}

	public TimeSeries getSeriesAt(int index) {
		return mSeries.get(index);
	}
}
