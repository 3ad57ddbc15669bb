// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MyLocationOverlay, written for this
// app's build (the vendor SDK is not served by any registry). It draws the current fix as a dot
// with its accuracy circle (and a heading tick once the compass is on) and passes taps on the dot
// to dispatchTap().
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * The "my location" layer.
 */
public class MyLocationOverlay extends Overlay {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final PointF mPixel = new PointF();
	private LocationData mData;
	private boolean mCompass;

	public MyLocationOverlay(MapView mapView) {
	}

	/** The fix to show; read again at each draw. */
	public void setData(LocationData data) {
		mData = data;
	}

	/** Also draws the fix's direction. */
	public void enableCompass() {
		mCompass = true;
	}

	/** Called when the location dot is tapped; true when handled. */
	protected boolean dispatchTap() {
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (mData == null) {
			return;
		}
		mapView.toPixel(point(), mPixel);
		mPaint.setStyle(Paint.Style.FILL);
		if (mData.accuracy > 0) {
			mPaint.setColor(0x332A7FFF);
			canvas.drawCircle(mPixel.x, mPixel.y, mapView.metresToPixels(mData.accuracy), mPaint);
		}
		mPaint.setColor(0xFF2A7FFF);
		float r = mapView.dp(6);
		canvas.drawCircle(mPixel.x, mPixel.y, r, mPaint);
		if (mCompass) {
			double a = Math.toRadians(mData.direction);
			mPaint.setStrokeWidth(mapView.dp(2));
			canvas.drawLine(mPixel.x, mPixel.y, (float) (mPixel.x + 3 * r * Math.sin(a)),
					(float) (mPixel.y - 3 * r * Math.cos(a)), mPaint);
		}
	}

	@Override
	boolean onTap(float x, float y, MapView mapView) {
		if (mData == null) {
			return false;
		}
		mapView.toPixel(point(), mPixel);
		return Math.hypot(x - mPixel.x, y - mPixel.y) <= mapView.dp(24) && dispatchTap();
	}

	private GeoPoint point() {
		return new GeoPoint((int) (mData.latitude * 1e6), (int) (mData.longitude * 1e6));
	}
}
