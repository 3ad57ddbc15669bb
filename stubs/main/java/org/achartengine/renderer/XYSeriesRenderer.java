// Stand-in for the achartengine class org.achartengine.renderer.XYSeriesRenderer, written for
// this app's build from its caller GraphActivity (the library is not served by any registry).
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * How one series is drawn: line colour and point shape.
 */
public class XYSeriesRenderer {

	private int mColor = Color.BLUE;
	/**
	 * achartengine's XYSeriesRenderer defaults to PointStyle.POINT rather than null.
	 */
	private PointStyle mPointStyle;
	private boolean mFillPoints;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	/** The shape drawn at each point; null (the default) draws the line only. */
	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	public PointStyle getPointStyle() {
		return mPointStyle;
	}

	/** Whether points are filled rather than outlined. */
	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}
}
