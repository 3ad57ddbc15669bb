// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Overlay, written for this app's build
// (the vendor SDK is not served by any registry). The common base of the layers a MapView draws.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

/**
 * A layer in MapView.getOverlays(). The map draws the list in order and offers taps from the top.
 */
public abstract class Overlay {

	/** Draws the layer, using mapView.toPixel for positions. */
	abstract void draw(Canvas canvas, MapView mapView);

	/** Handles a tap at view pixel (x, y); true when taken. */
	boolean onTap(float x, float y, MapView mapView) {
		return false;
	}
}
