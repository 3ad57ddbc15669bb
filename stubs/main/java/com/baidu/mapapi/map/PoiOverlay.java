// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.PoiOverlay, written for this app's
// build (the vendor SDK is not served by any registry). It draws search result places as numbered
// markers with their names and passes a tap on a marker to onTap(index).
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;

/**
 * The layer of POI search results.
 */
public class PoiOverlay extends Overlay {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final PointF mPixel = new PointF();
	private final ArrayList<MKPoiInfo> mPois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
	}

	/** The places to show; those without a point are skipped. */
	public void setData(ArrayList<MKPoiInfo> pois) {
		mPois.clear();
		if (pois != null) {
			mPois.addAll(pois);
		}
	}

	/** The place at index in the data. */
	public MKPoiInfo getPoi(int index) {
		return mPois.get(index);
	}

	/** Called when the marker of the place at index is tapped; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		float r = mapView.dp(9);
		mPaint.setTextSize(mapView.dp(12));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < mPois.size(); i++) {
			MKPoiInfo poi = mPois.get(i);
			if (poi.pt == null) {
				continue;
			}
			mapView.toPixel(poi.pt, mPixel);
			mPaint.setColor(0xFFE04030);
			canvas.drawCircle(mPixel.x, mPixel.y, r, mPaint);
			mPaint.setColor(Color.WHITE);
			canvas.drawText(String.valueOf(i + 1), mPixel.x, mPixel.y + r / 2, mPaint);
			if (poi.name != null) {
				mPaint.setColor(0xFF333333);
				canvas.drawText(poi.name, mPixel.x, mPixel.y - r * 1.5f, mPaint);
			}
		}
	}

	@Override
	boolean onTap(float x, float y, MapView mapView) {
		for (int i = mPois.size() - 1; i >= 0; i--) {
			MKPoiInfo poi = mPois.get(i);
			if (poi.pt == null) {
				continue;
			}
			mapView.toPixel(poi.pt, mPixel);
			if (Math.hypot(x - mPixel.x, y - mPixel.y) <= mapView.dp(24)) {
				return onTap(i);
			}
		}
		return false;
	}
}
