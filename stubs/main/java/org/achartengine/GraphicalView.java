// Stand-in for the achartengine view org.achartengine.GraphicalView, written for this app's build
// from its caller GraphActivity (the library is not served by any registry). It draws the time
// chart that ChartFactory.getTimeChartView asks for.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A time chart: axes on the left and bottom of the plot area, labels, an optional grid, each
 * series as a line with its points, and a legend of the series titles in the top margin. The
 * axes span the renderer's ranges where set, otherwise the data's minimum and maximum.
 */
public class GraphicalView extends View {

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final SimpleDateFormat mDateFormat;
	private final DecimalFormat mNumberFormat = new DecimalFormat("0.##");
	private final Paint mPaint = new Paint();
	private final Rect mArea = new Rect();

	/**
	 * achartengine's GraphicalView is built around a chart object and handles touch for panning
	 * and zooming; this one takes the dataset, renderer and format directly and only draws.
	 */
	GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		// A null format falls back to a fixed "M/d" pattern here, while achartengine's time chart
		// instead picks a date or time format from the span shown.
		mDateFormat = new SimpleDateFormat(format != null ? format : "M/d");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int[] margins = mRenderer.getMargins();
		mArea.set(margins[1], margins[0], getWidth() - margins[3], getHeight() - margins[2]);
		if (mArea.width() <= 0 || mArea.height() <= 0) {
			return;
		}
		mPaint.reset();
		mPaint.setAntiAlias(mRenderer.isAntialiasing());
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mRenderer.getMarginsColor());
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		if (mRenderer.isApplyBackgroundColor()) {
			mPaint.setColor(mRenderer.getBackgroundColor());
			canvas.drawRect(mArea, mPaint);
		}

		double[] range = range();
		drawLabels(canvas, range);
		mPaint.setColor(mRenderer.getAxesColor());
		mPaint.setStrokeWidth(1);
		canvas.drawLine(mArea.left, mArea.top, mArea.left, mArea.bottom, mPaint);
		canvas.drawLine(mArea.left, mArea.bottom, mArea.right, mArea.bottom, mPaint);

		// Points on the edges of the plot area are drawn whole.
		float radius = mRenderer.getPointSize() / 2;
		canvas.save();
		canvas.clipRect(mArea.left - radius, mArea.top - radius, mArea.right + radius,
				mArea.bottom + radius);
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			drawSeries(canvas, mDataset.getSeriesAt(i), seriesRenderer(i), range);
		}
		canvas.restore();
		drawLegend(canvas);
	}

	/** The axis ranges {minX, maxX, minY, maxY}; an empty range is widened by 1 upwards. */
	private double[] range() {
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			TimeSeries series = mDataset.getSeriesAt(i);
			for (int k = 0; k < series.getItemCount(); k++) {
				minX = Math.min(minX, series.getX(k));
				maxX = Math.max(maxX, series.getX(k));
				minY = Math.min(minY, series.getY(k));
				maxY = Math.max(maxY, series.getY(k));
			}
		}
		if (minX > maxX) {
			minX = 0;
			maxX = 1;
			minY = 0;
			maxY = 1;
		}
		double[] range = {
				mRenderer.isMinXSet() ? mRenderer.getXAxisMin() : minX,
				mRenderer.isMaxXSet() ? mRenderer.getXAxisMax() : maxX,
				mRenderer.isMinYSet() ? mRenderer.getYAxisMin() : minY,
				mRenderer.isMaxYSet() ? mRenderer.getYAxisMax() : maxY };
		if (range[1] <= range[0]) {
			range[1] = range[0] + 1;
		}
		if (range[3] <= range[2]) {
			range[3] = range[2] + 1;
		}
		return range;
	}

	private float toX(double x, double[] range) {
		return (float) (mArea.left + (x - range[0]) / (range[1] - range[0]) * mArea.width());
	}

	private float toY(double y, double[] range) {
		return (float) (mArea.bottom - (y - range[2]) / (range[3] - range[2]) * mArea.height());
	}

	/** X labels below the plot area, Y labels left of it, and grid lines at them when asked. */
	private void drawLabels(Canvas canvas, double[] range) {
		float textSize = mRenderer.getLabelsTextSize();
		mPaint.setTextSize(textSize);
		mPaint.setStrokeWidth(1);
		int gridColor = (mRenderer.getAxesColor() & 0x00FFFFFF) | 0x40000000;
		int xLabels = mRenderer.getXLabels();
		for (int i = 0; i < xLabels; i++) {
			double x = xLabels == 1 ? range[0] : range[0] + (range[1] - range[0]) * i / (xLabels - 1);
			float px = toX(x, range);
			if (mRenderer.isShowGrid()) {
				mPaint.setColor(gridColor);
				canvas.drawLine(px, mArea.top, px, mArea.bottom, mPaint);
			}
			mPaint.setColor(mRenderer.getLabelsColor());
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(mDateFormat.format(new Date((long) x)), px, mArea.bottom + textSize, mPaint);
		}
		int yLabels = mRenderer.getYLabels();
		for (int i = 0; i < yLabels; i++) {
			double y = yLabels == 1 ? range[2] : range[2] + (range[3] - range[2]) * i / (yLabels - 1);
			float py = toY(y, range);
			if (mRenderer.isShowGrid()) {
				mPaint.setColor(gridColor);
				canvas.drawLine(mArea.left, py, mArea.right, py, mPaint);
			}
			mPaint.setColor(mRenderer.getLabelsColor());
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mNumberFormat.format(y), mArea.left - 4, py + textSize / 3, mPaint);
		}
		mPaint.setTextAlign(Paint.Align.LEFT);
	}

	private void drawSeries(Canvas canvas, TimeSeries series, XYSeriesRenderer renderer,
			double[] range) {
		mPaint.setColor(renderer.getColor());
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.STROKE);
		int count = series.getItemCount();
		for (int k = 1; k < count; k++) {
			canvas.drawLine(toX(series.getX(k - 1), range), toY(series.getY(k - 1), range),
					toX(series.getX(k), range), toY(series.getY(k), range), mPaint);
		}
		if (renderer.getPointStyle() == PointStyle.CIRCLE) {
			mPaint.setStyle(renderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			float radius = mRenderer.getPointSize() / 2;
			for (int k = 0; k < count; k++) {
				canvas.drawCircle(toX(series.getX(k), range), toY(series.getY(k), range), radius,
						mPaint);
			}
		}
		mPaint.setStyle(Paint.Style.FILL);
	}

	/** Series i's renderer; a plain black one when the renderer has fewer series. */
	private XYSeriesRenderer seriesRenderer(int index) {
		// A series beyond the renderer's list is drawn black here; achartengine never reaches this
		// case, since its factory rejects unequal series counts.
		if (index < mRenderer.getSeriesRendererCount()) {
			return mRenderer.getSeriesRendererAt(index);
		}
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(Color.BLACK);
		return renderer;
	}

	/** A colour mark and the title of each series, left to right in the top margin. */
	private void drawLegend(Canvas canvas) {
		float textSize = mRenderer.getLegendTextSize();
		mPaint.setTextSize(textSize);
		mPaint.setStyle(Paint.Style.FILL);
		float x = mArea.left;
		// The legend goes in the top margin here, while achartengine draws it along the bottom of
		// the chart.
		float baseline = mArea.top / 2f + textSize / 3;
		for (int i = 0; i < mDataset.getSeriesCount(); i++) {
			String title = mDataset.getSeriesAt(i).getTitle();
			mPaint.setColor(seriesRenderer(i).getColor());
			canvas.drawRect(x, baseline - textSize / 2, x + textSize, baseline, mPaint);
			x += textSize * 1.3f;
			if (title != null) {
				mPaint.setColor(mRenderer.getLabelsColor());
				canvas.drawText(title, x, baseline, mPaint);
				x += mPaint.measureText(title);
			}
			x += textSize;
		}
	}
}
