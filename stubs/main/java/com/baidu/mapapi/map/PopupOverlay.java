// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.PopupOverlay, written for this app's
// build (the vendor SDK is not served by any registry). It draws one bitmap bubble above a map
// point, on top of every overlay.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * The popup bubble of one MapView.
 */
public class PopupOverlay {
	private final MapView mMapView;
	private final PointF mPixel = new PointF();
	private Bitmap mBitmap;
	private GeoPoint mPoint;
	private int mYOffset;

	public PopupOverlay(MapView mapView) {
		mMapView = mapView;
	}

	/** Shows bitmap centred above point, its bottom yOffset pixels over it. */
	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		mBitmap = bitmap;
		mPoint = point;
		mYOffset = yOffset;
		mMapView.mPopup = this;
		mMapView.invalidate();
	}

	void draw(Canvas canvas, MapView mapView) {
		if (mBitmap == null || mPoint == null) {
			return;
		}
		mapView.toPixel(mPoint, mPixel);
		canvas.drawBitmap(mBitmap, mPixel.x - mBitmap.getWidth() / 2f,
				mPixel.y - mYOffset - mBitmap.getHeight(), null);
	}
}
