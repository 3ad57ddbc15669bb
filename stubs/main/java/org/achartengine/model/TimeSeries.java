// Stand-in for the achartengine class org.achartengine.model.TimeSeries, written for this app's
// build from its caller GraphActivity (the library is not served by any registry).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A titled series of (date, value) points, kept in the order they are added.
 */
public class TimeSeries {

	private final String mTitle;
	private final List<Long> mX = new ArrayList<Long>();
	private final List<Double> mY = new ArrayList<Double>();

	public TimeSeries(String title) {
		mTitle = title;
	}

	/** Adds a point. A point without a date (x null) is left out. */
	public void add(Date x, double y) {
		// A null date is dropped here, whereas achartengine's TimeSeries calls getTime on it and
		// so throws NullPointerException.
		if (x == null) {
			return;
		}
		mX.add(x.getTime());
		mY.add(y);
	}

	public String getTitle() {
		return mTitle;
	}

	public int getItemCount() {
		return mX.size();
	}

	/** The date of point index, in milliseconds. */
	public double getX(int index) {
		return mX.get(index);
	}

	public double getY(int index) {
		return mY.get(index);
	}
}
