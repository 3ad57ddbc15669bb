/*
 * Decodes image files with downsampling, then scales them to fit a bounding box, returning null
 * instead of throwing on bad input or running out of memory.
 */
package com.calbedor.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding and scaling.
 */
public class ImageUtility {

	/**
	 * Decodes the image file at the path so that it fits within width x height, keeping its
	 * aspect ratio. A missing or undecodable file gives null.
	 */
	public static Bitmap getBitmapFromPath(String path, int width, int height) {
		if (path == null || width <= 0 || height <= 0) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so the sample size can be chosen without
			// allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			if (opts.outWidth > 0 && opts.outHeight > 0) {
				// Doubles the sample while the halved image still covers the box: 4000x3000 into
				// 500x500 gives 4 (decoded as 1000x750), and zoomBitmap then scales it to 500x375.
				while (opts.outWidth / (sample * 2) >= width
						&& opts.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap == null) {
				return null;
			}
			Bitmap zoomed = zoomBitmap(bitmap, width, height);
			// The decoded bitmap is freed only when scaling made a new one, because a bitmap that
			// already fits is returned as itself.
			if (zoomed != bitmap) {
				recycle(bitmap);
			}
			return zoomed;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Scales the bitmap down to fit within width x height, keeping its aspect ratio. A bitmap
	 * that already fits is returned itself.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w <= width && h <= height) {
			return bitmap;
		}
		float scale = Math.min((float) width / w, (float) height / h);
		// Each side is rounded and kept at least 1 pixel, since a very thin image could otherwise
		// round to zero.
		int nw = Math.max(1, Math.round(w * scale));
		int nh = Math.max(1, Math.round(h * scale));
		return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
	}

	/** Recycles the bitmap when it is not null and not yet recycled. */
	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
