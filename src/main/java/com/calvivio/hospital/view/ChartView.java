/*
 * Draws two series of points from a list of BloodPressureItem records, one for high and one for
 * low values, as circles joined by solid lines. A dashed line links each high point to its low
 * point, above an x axis labelled 1 to the column count. setData must run before the view draws or
 * takes a tap, because initPoints there builds the point lists and canvasWidth that onDraw and the
 * tap handling read. Touches go to a GestureDetector, and a single tap near a point shows that
 * record's two values in a Toast.
 */
package com.calvivio.hospital.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.calvivio.hospital.R;
import com.calvivio.hospital.exception.BloodPressureItem;

import java.util.ArrayList;

public class ChartView extends View implements GestureDetector.OnGestureListener {
	Bitmap map;
	private static final String TAG = ChartView.class.getName();
	private float mChartWidth = 0;// 图表的宽度
	private float mChartHight = 0;// 图表的高度

	private ArrayList<PointF> mHPoints;// 高压各点数据
	private ArrayList<PointF> mLPoints;// 低压各点数据

	/**
	 * getSpacingOfXY replaces this with the chart width divided by points per screen, e.g. 440 /
	 * 10 = 44.
	 */
	private float spacingOfX = 40;// 数据点x轴间隔大小
	/**
	 * Pixels per pressure unit, fixed so that a value of 300 reaches the top of the chart area.
	 */
	private float spacingOfY;// 数据点y轴间隔大小
	private static final float SPACING_HEIGHT = 0;// 图表高度最底部留出的空隙
	private static final float SPACING = 40;// 图表两边留出的空隙

	ArrayList<BloodPressureItem> mBPList;// 血压记录集
	private int mMaxColCount = 0;// 最大列数
	private int mPointCount = 0;// 默认数据点的数量
	/**
	 * Set by initPoints to mMaxColCount * spacingOfX + 120, e.g. 10 columns at 44 px gives 560; it
	 * bounds the x axis and its labels.
	 */
	public int canvasWidth = 0;// 画布宽度
	GestureDetector detector;
	/**
	 * Compared in pixels against a distance already truncated to int.
	 */
	private int clickRadius = 50;// 点击半径

	public ChartView(Context context) {
		super(context);
		map = BitmapFactory.decodeResource(getResources(), R.drawable.pointer);

		detector = new GestureDetector(this);
	}

	/**
	 * Both chart sizes are the given pixel sizes less SPACING, e.g. heightPixels 640 gives a chart
	 * height of 600.
	 */
	public void setData(ArrayList<BloodPressureItem> bpList, int maxCol,
			int perScreenCol, DisplayMetrics dm, int heightPixels) {
		mMaxColCount = maxCol;
		mPointCount = perScreenCol;
		mChartWidth = dm.widthPixels - SPACING;// 拿打的宽度减去边框的宽度
		mChartHight = heightPixels - SPACING;

		mBPList = bpList;
		initPoints(mBPList);

	}

	private void initPoints(ArrayList<BloodPressureItem> bpList) {
		getSpacingOfXY(bpList);

		mHPoints = new ArrayList<PointF>();// 高压各点
		mLPoints = new ArrayList<PointF>();// 低压各点
		for (int i = 0; i < bpList.size(); i++) {
			BloodPressureItem bp = bpList.get(i);
			// Screen y grows downward, so higher values sit higher: with height 600 and spacingOfY
			// 2, a value of 120 lands at y = 600 - 240 = 360.
			float y = SPACING_HEIGHT + mChartHight - spacingOfY * (bp.high);
			float x = SPACING + i * spacingOfX;
			// SPACING is added a second time here, so point i sits at 80 + i * spacingOfX,
			// matching the axis labels that start at 80; the logged x lacks this offset.
			PointF point = new PointF(SPACING + x, y);
			mHPoints.add(point);

			float ly = SPACING_HEIGHT + mChartHight - spacingOfY * (bp.low);
			float lx = SPACING + i * spacingOfX;
			PointF lPoint = new PointF(SPACING + lx, ly);
			mLPoints.add(lPoint);

			Log.i(TAG, bp.time + "|point.x:" + x + "|point.y:" + y);
			Log.i(TAG, bp.time + "|point.lx:" + lx + "|point.ly:" + ly);
			canvasWidth = (int) x;
		}
		// 获取到canvas的宽度
		canvasWidth = (int) (mMaxColCount * spacingOfX + 3 * SPACING);
	}

	/**
	 * 计算数据点x轴、y轴的间隔大小
	 */
	private void getSpacingOfXY(ArrayList<BloodPressureItem> bpList) {
		int[] array = findMinAndMaxBP(bpList);
		Log.i(TAG, "(min,max)=>(" + array[1] + "," + array[0] + ")");
		spacingOfX = mChartWidth / mPointCount;
		// The vertical scale ignores the data's range: 0 to 300 always maps onto the full chart
		// height.
		spacingOfY = mChartHight / 300;
		Log.e("spacingOfX and spacingOfY", spacingOfX + ":" + spacingOfY);
	}

	/**
	 * 获取高压的最大值和低压的最小值
	 */
	private static int[] findMinAndMaxBP(ArrayList<BloodPressureItem> bpList) {
		// Slot 0 gets the highest high and slot 1 the lowest low; an empty list leaves both at 0.
		int[] bps = new int[2];
		int max = Integer.MIN_VALUE;
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < bpList.size(); i++) {
			BloodPressureItem bp = bpList.get(i);
			if (bp.high > max) {
				max = bp.high;
				bps[0] = max;
			}
			if (bp.low < min) {
				min = bp.low;
				bps[1] = min;
			}
		}
		return bps;
	}

	public int getPointerCount() {
		return mPointCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAlpha(190);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		// 画x轴
		canvas.drawLine(SPACING, mChartHight, canvasWidth - SPACING,
				mChartHight, paint);
		paint.setTextSize(24);
		int count = 1;
		// The int counter truncates after each step, e.g. 80 + 44.5 gives 124. Labels stop at
		// mMaxColCount or canvasWidth, whichever comes first.
		for (int i = 80; (i < canvasWidth) && (count <= mMaxColCount); i += spacingOfX, count++) {
			canvas.drawText(count+"", i - 7, mChartHight + 24, paint);
		}

		// 画高压数据点
		for (int i = 0; i < mHPoints.size(); i++) {
			canvas.drawCircle(mHPoints.get(i).x, mHPoints.get(i).y, 10, paint);
		}
		// 画低压数据点
		for (int i = 0; i < mLPoints.size(); i++) {
			canvas.drawCircle(mLPoints.get(i).x, mLPoints.get(i).y, 10, paint);
		}

		// 画高压的线段
		for (int i = 0; i < mHPoints.size() - 1; i++) {
			// Each segment joins a point to the next, so a list with fewer than two points draws
			// no lines.
			canvas.drawLine(mHPoints.get(i).x, mHPoints.get(i).y, mHPoints
					.get(i + 1).x, mHPoints.get(i + 1).y, paint);
		}
		// 画低压的线段
		for (int i = 0; i < mLPoints.size() - 1; i++) {
			canvas.drawLine(mLPoints.get(i).x, mLPoints.get(i).y, mLPoints
					.get(i + 1).x, mLPoints.get(i + 1).y, paint);
		}

		// 画虚线
		Paint dashLine = new Paint();
		dashLine.setColor(Color.BLACK);
		dashLine.setStyle(Paint.Style.STROKE);
		// Dashes are 2 px on and 2 px off, with the pattern shifted by a phase of 1.
		PathEffect effect = new DashPathEffect(
				new float[] { 2, 2, 2, 2 }, 1);// 第一个数组是指虚线间隔大小，第二是控制虚左移
		dashLine.setAntiAlias(true);
		dashLine.setPathEffect(effect);
		dashLine.setStrokeWidth(2);
		// Indexing mLPoints by the same i holds because initPoints adds to both lists once per
		// record.
		for (int i = 0; i < mHPoints.size(); i++) {
			Path path = new Path();
			path.moveTo(mHPoints.get(i).x, mHPoints.get(i).y);
			path.lineTo(mLPoints.get(i).x, mLPoints.get(i).y);
			canvas.drawPath(path, dashLine);
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);

	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true here lets the detector keep tracking the gesture so that it later reports
		// onSingleTapUp.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// High points are searched first, so a tap in range of both series picks the high one.
		// Indices match mBPList, so either hit shows both values of the same record.
		int clickPoint = checkClick(mHPoints, e);
		if (clickPoint != -1) {
			Log.i(TAG, "onSingleTapUp mHPoints=" + clickPoint);
			showToast("高压:" + mBPList.get(clickPoint).high + ",低压:"
					+ mBPList.get(clickPoint).low);
		} else {
			clickPoint = checkClick(mLPoints, e);
			if (clickPoint != -1) {
				Log.i(TAG, "onSingleTapUp mLPoints=" + clickPoint);
				showToast("高压:" + mBPList.get(clickPoint).high + ",低压:"
						+ mBPList.get(clickPoint).low);
			}
		}
		return true;
	}

	private void showToast(String info) {
		Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 检查是否点在某个点上
	 */
	private int checkClick(ArrayList<PointF> point, MotionEvent e) {
		int clickPoint = -1;
		// Returns the first point within the radius in list order, not the nearest one; -1 means
		// no hit.
		for (int i = 0; i < point.size(); i++) {
			int distance = getDistance(point.get(i).x, point.get(i).y,
					e.getX(), e.getY());
			if (distance <= clickRadius) {
				clickPoint = i;
				break;
			}
		}
		return clickPoint;
	}

	/**
	 * 判断点到点的距离
	 */
	private int getDistance(float x, float y, float x2, float y2) {
		// Truncation means a distance of 50.9 becomes 50 and still counts as a hit for a radius of
		// 50.
		return (int) Math.sqrt(Math.pow(x2 - x, 2)
				+ Math.pow(y2 - y, 2));
	}
}
