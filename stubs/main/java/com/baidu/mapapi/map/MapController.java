// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapController, written for this app's
// build (the vendor SDK is not served by any registry). It moves and zooms its MapView at once,
// without animation.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Centre, zoom and tap switch of one MapView.
 */
public class MapController {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 19;

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/** Sets the zoom level, kept within 3..19. */
	public void setZoom(int zoom) {
		mMapView.mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		mMapView.invalidate();
	}

	/** Whether taps reach the overlays. */
	public void enableClick(boolean enable) {
		mMapView.mClickEnabled = enable;
	}

	/** Centres the map on point. */
	public void animateTo(GeoPoint point) {
		if (point == null) {
			return;
		}
		mMapView.mCenterLatE6 = point.getLatitudeE6();
		mMapView.mCenterLonE6 = point.getLongitudeE6();
		mMapView.invalidate();
	}

	/** Picks the largest zoom at which the spans (microdegrees) fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int width = mMapView.getWidth() > 0 ? mMapView.getWidth() : 320;
		int height = mMapView.getHeight() > 0 ? mMapView.getHeight() : 320;
		int zoom = MAX_ZOOM;
		while (zoom > MIN_ZOOM && (Math.abs(lonSpanE6) / 1e6 * MapView.pixelsPerDegree(zoom) > width
				|| Math.abs(latSpanE6) / 1e6 * MapView.pixelsPerDegree(zoom) > height)) {
			zoom--;
		}
		setZoom(zoom);
	}
}
