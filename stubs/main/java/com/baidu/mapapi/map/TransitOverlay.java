// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.TransitOverlay, written for this app's
// build (the vendor SDK is not served by any registry). It draws one transit plan as a polyline
// through start, stops and end, and reports the plan's span for zooming.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The route layer of a transit plan.
 */
public class TransitOverlay extends Overlay {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<GeoPoint> mPoints = new ArrayList<GeoPoint>();

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	/** The plan to draw: start, each line's boarding and leaving stops, end. */
	public void setData(MKTransitRoutePlan plan) {
		mPoints.clear();
		if (plan == null) {
			return;
		}
		mPoints.add(plan.getStart());
		for (int i = 0; i < plan.getNumLines(); i++) {
			MKLine line = plan.getLine(i);
			mPoints.add(line.getGetOnStop().pt);
			mPoints.add(line.getGetOffStop().pt);
		}
		mPoints.add(plan.getEnd());
	}

	/** Latitude extent of the route in microdegrees. */
	public int getLatSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (GeoPoint p : mPoints) {
			min = Math.min(min, p.getLatitudeE6());
			max = Math.max(max, p.getLatitudeE6());
		}
		return mPoints.isEmpty() ? 0 : max - min;
	}

	/** Longitude extent of the route in microdegrees. */
	public int getLonSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (GeoPoint p : mPoints) {
			min = Math.min(min, p.getLongitudeE6());
			max = Math.max(max, p.getLongitudeE6());
		}
		return mPoints.isEmpty() ? 0 : max - min;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		PointF from = new PointF();
		PointF to = new PointF();
		mPaint.setColor(0xFF3366CC);
		mPaint.setStrokeWidth(mapView.dp(4));
		for (int i = 0; i < mPoints.size(); i++) {
			mapView.toPixel(mPoints.get(i), to);
			if (i > 0) {
				canvas.drawLine(from.x, from.y, to.x, to.y, mPaint);
			}
			canvas.drawCircle(to.x, to.y, mapView.dp(5), mPaint);
			from.set(to);
		}
	}
}
