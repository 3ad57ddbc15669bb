/*
 * Support-library SimpleCursorAdapter that sends http image values through ECFSimpleAdapter's
 * tag-guarded loadImage with its own AsyncImageLoader, unless asyncImage is false. After the
 * default binding, getView passes the adapter's Cursor to addListener as a per-row hook.
 */
package com.calbedor.commonframework.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbedor.tools.android.AsyncImageLoader;

/**
 * A support SimpleCursorAdapter that also loads image URLs (column values starting with "http"
 * bound to an ImageView) through an AsyncImageLoader caching into the given folder. Subclasses
 * can add row listeners in addListener, which runs for every row; mContext is the adapter's
 * context.
 */
public class ECFSimpleCursorAdapter extends SimpleCursorAdapter {

	private final AsyncImageLoader mImageLoader;

	private final boolean mAsyncImage;

	/**
	 * @param cachePath folder for downloaded images; may be null
	 */
	public ECFSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to, int flags, String cachePath) {
		// Defaults to loading images in the background.
		this(context, layout, c, from, to, flags, cachePath, true);
	}

	/**
	 * @param asyncImage true loads http image values in the background; false leaves them to the
	 *            default binding
	 */
	public ECFSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to, int flags, String cachePath, boolean asyncImage) {
		super(context, layout, c, from, to, flags);
		mImageLoader = new AsyncImageLoader(cachePath);
		mAsyncImage = asyncImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// super.getView has already moved the cursor to this position, so the hook can read the
		// row's columns from it.
		addListener(view, position, getCursor());
		return view;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// When async loading is off, or the value is not a URL, the support adapter's own
		// setViewImage binds it.
		if (mAsyncImage && ECFSimpleAdapter.isImageUrl(value)) {
			ECFSimpleAdapter.loadImage(mImageLoader, v, value);
		} else {
			super.setViewImage(v, value);
		}
	}

	/**
	 * Called after each row is bound; data is the adapter's Cursor, moved to the row. Does
	 * nothing here.
	 */
	public void addListener(View convertView, int position, Object data) {
	}
}
