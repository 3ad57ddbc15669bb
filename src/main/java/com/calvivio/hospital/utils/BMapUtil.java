/*
 * Turns any view into a bitmap by measuring, laying out and drawing it off screen.
 */
package com.calvivio.hospital.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Helpers for the Baidu map screens.
 */
public class BMapUtil {

	/**
	 * Renders view at its natural size into a new bitmap, e.g. for a map popup bubble. The view is
	 * measured and laid out here, so it need not be attached.
	 */
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED sets no limit, so the view takes the size its content asks for.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		// Bitmap.createBitmap throws for a zero width or height, so an empty view measuring 0 by 0
		// still gets a 1 by 1 bitmap.
		int width = Math.max(1, view.getMeasuredWidth());
		int height = Math.max(1, view.getMeasuredHeight());
		// Laying out at the measured size places the children before draw.
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
