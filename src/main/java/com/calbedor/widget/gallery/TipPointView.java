/*
 * Draws a right-aligned row of dot bitmaps and lights the one whose zero-based index equals the
 * current point. The count and the lit index come from XML attributes, defaulting to 3 dots with
 * index 1 lit (the second dot), and can be changed later. Both bitmaps are decoded once in init
 * and reused on every draw.
 */
package com.calbedor.widget.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.widget.R;

/**
 * Indicating the focus on the point on the index
 */
public class TipPointView extends View {

	private int mMaxPoint;

	private int mCurrentPoint;
	private Bitmap mLightPoint;
	private Bitmap mNormalPoint;

	public TipPointView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public TipPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	/**
	 * Shared by both constructors. The TypedArray is recycled only after both integers are read.
	 * The view forces a layout of wrap-content width and match-parent height.
	 */
	private void init(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.TipPointView);
		mCurrentPoint = typedArray.getInteger(
				R.styleable.TipPointView_default_point, 1);
		mMaxPoint = typedArray.getInteger(R.styleable.TipPointView_max_point,
				3);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		typedArray.recycle();
		mLightPoint = BitmapFactory.decodeResource(getResources(),
				R.drawable.point_light);
		mNormalPoint = BitmapFactory.decodeResource(getResources(),
				R.drawable.point_normal);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		Rect rect = new Rect();
		rect.left = 0;
		rect.top = 0;
		rect.right = getWidth();
		rect.bottom = getHeight();
		// Each dot takes the light bitmap's width plus a 5 px gap, and the normal bitmap is placed
		// with the same step and top.
		int deftaPoint = mLightPoint.getWidth() + 5;
		int top = getHeight() / 2 - mLightPoint.getHeight() / 2;
		// Start one step before the first dot, because the loop adds a step before each draw, so
		// the last dot's left edge lands 30 px from the right edge. For example, with width 200, a
		// 10 px bitmap (step 15) and 3 dots, start is 125 and the dots sit at 140, 155 and 170.
		int start = getWidth() - 30 - mMaxPoint * deftaPoint;
		for (int k = 0; k < mMaxPoint; k++) {
			start += deftaPoint;
			if (k == mCurrentPoint) {
				canvas.drawBitmap(mLightPoint, start, top, paint);
			} else {
				canvas.drawBitmap(mNormalPoint, start, top, paint);
			}
		}
	}

	public int getCurrentPoint() {
		return mCurrentPoint;
	}

	/**
	 * Only stores the index; the lit dot moves on the next draw.
	 */
	public void setCurrentPoint(int mCurrentPoint) {
		this.mCurrentPoint = mCurrentPoint;
	}

	/**
	 * Unlike setCurrentPoint, this asks for a redraw straight away.
	 */
	public void setPointCount(int pointCount) {
		mMaxPoint = pointCount;
		invalidate();
	}
}
