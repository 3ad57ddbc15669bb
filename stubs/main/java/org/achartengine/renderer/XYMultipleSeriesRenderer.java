// Stand-in for the achartengine class org.achartengine.renderer.XYMultipleSeriesRenderer, written
// for this app's build from its caller GraphActivity (the library is not served by any registry).
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * How a chart is drawn: sizes, colours, axis ranges and one XYSeriesRenderer per series. The
 * axis title and chart title sizes are kept but unused, since no titles are drawn.
 */
public class XYMultipleSeriesRenderer {

	private float mAxisTitleTextSize = 12;
	private float mChartTitleTextSize = 15;
	private float mLabelsTextSize = 10;
	private float mLegendTextSize = 12;
	private boolean mAntialiasing = true;
	private int mXLabels = 5;
	private int mYLabels = 5;
	private float mPointSize = 6;
	private int[] mMargins = { 20, 30, 10, 20 };
	private int mMarginsColor = Color.TRANSPARENT;
	private boolean mApplyBackgroundColor;
	private int mBackgroundColor = Color.BLACK;
	/**
	 * NaN marks an unset end here, so setting NaN unsets it; achartengine marks unset ends with
	 * its own sentinel, so NaN there counts as set.
	 */
	private double mXAxisMin = Double.NaN;
	private double mXAxisMax = Double.NaN;
	private double mYAxisMin = Double.NaN;
	private double mYAxisMax = Double.NaN;
	private int mAxesColor = Color.LTGRAY;
	private int mLabelsColor = Color.LTGRAY;
	private boolean mShowGrid;
	private final List<XYSeriesRenderer> mSeriesRenderers = new ArrayList<XYSeriesRenderer>();

	public void setAxisTitleTextSize(float size) {
		mAxisTitleTextSize = size;
	}

	public float getAxisTitleTextSize() {
		return mAxisTitleTextSize;
	}

	public void setChartTitleTextSize(float size) {
		mChartTitleTextSize = size;
	}

	public float getChartTitleTextSize() {
		return mChartTitleTextSize;
	}

	/** Text size of the axis labels. */
	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	/** Text size of the series titles in the legend. */
	public void setLegendTextSize(float size) {
		mLegendTextSize = size;
	}

	public float getLegendTextSize() {
		return mLegendTextSize;
	}

	public void setAntialiasing(boolean antialiasing) {
		mAntialiasing = antialiasing;
	}

	public boolean isAntialiasing() {
		return mAntialiasing;
	}

	/** Number of labels along the X axis, first at the minimum and last at the maximum. */
	public void setXLabels(int count) {
		mXLabels = count;
	}

	public int getXLabels() {
		return mXLabels;
	}

	/** Number of labels along the Y axis, first at the minimum and last at the maximum. */
	public void setYLabels(int count) {
		mYLabels = count;
	}

	public int getYLabels() {
		return mYLabels;
	}

	/** Diameter of the drawn points, in pixels. */
	public void setPointSize(float size) {
		mPointSize = size;
	}

	public float getPointSize() {
		return mPointSize;
	}

	/** Space around the plot area in pixels: top, left, bottom, right. */
	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public int[] getMargins() {
		return mMargins;
	}

	/** Colour of the space around the plot area. */
	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	/** Whether the plot area is filled with the background colour. */
	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	/** Left end of the X axis (a date in milliseconds for a time chart); unset means the data's. */
	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public double getXAxisMin() {
		return mXAxisMin;
	}

	public boolean isMinXSet() {
		return !Double.isNaN(mXAxisMin);
	}

	/** Right end of the X axis; unset means the data's. */
	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public double getXAxisMax() {
		return mXAxisMax;
	}

	public boolean isMaxXSet() {
		return !Double.isNaN(mXAxisMax);
	}

	/** Bottom of the Y axis; unset means the data's. */
	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	public double getYAxisMin() {
		return mYAxisMin;
	}

	public boolean isMinYSet() {
		return !Double.isNaN(mYAxisMin);
	}

	/** Top of the Y axis; unset means the data's. */
	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	public double getYAxisMax() {
		return mYAxisMax;
	}

	public boolean isMaxYSet() {
		return !Double.isNaN(mYAxisMax);
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	/** Whether grid lines are drawn at the labels. */
	public void setShowGrid(boolean show) {
		mShowGrid = show;
	}

	public boolean isShowGrid() {
		return mShowGrid;
	}

	/** Adds the renderer of the next series. */
	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		mSeriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mSeriesRenderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return mSeriesRenderers.get(index);
	}
}
