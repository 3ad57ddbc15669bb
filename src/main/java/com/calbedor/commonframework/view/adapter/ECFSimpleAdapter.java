/*
 * Extends SimpleAdapter so that ImageView values that are http URLs load through an
 * AsyncImageLoader instead of the default binding. getView binds the row normally, then hands the
 * view, position and row map to the addListener hook. The static isImageUrl and loadImage are
 * shared with the cursor and expandable adapters, and they rely on the view's tag holding the URL
 * it wants.
 */
package com.calbedor.commonframework.view.adapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.calbedor.tools.android.AsyncImageLoader;
import com.calbedor.tools.android.AsyncLoader;

/**
 * A SimpleAdapter over a list of maps that also loads image URLs (String values starting with
 * "http" bound to an ImageView) through an AsyncImageLoader caching into the given folder.
 * Subclasses can add row listeners in addListener, which runs for every row.
 */
public class ECFSimpleAdapter extends SimpleAdapter {

	protected Context mContext;

	private final List<? extends Map<String, ?>> mData;

	private final AsyncImageLoader mImageLoader;

	/**
	 * @param cachePath folder for downloaded images; may be null
	 */
	public ECFSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, String cachePath) {
		super(context, data, resource, from, to);
		mContext = context;
		mData = data;
		mImageLoader = new AsyncImageLoader(cachePath);
	}

	/**
	 * The row map. A row that is not a HashMap (e.g. Gson's map) is replaced in the list by a
	 * HashMap copy, so callers may cast the result to HashMap.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getItem(int position) {
		Map<String, ?> row = mData.get(position);
		if (row == null || row instanceof HashMap) {
			return row;
		}
		HashMap<String, Object> copy = new HashMap<String, Object>(row);
		// Writing the copy back makes later calls return the same HashMap, so changes to it
		// persist in the list; the cast is needed because the wildcard list type forbids set.
		try {
			((List<Map<String, ?>>) mData).set(position, copy);
		} catch (UnsupportedOperationException e) {
			// read-only list: hand out the copy
		}
		return copy;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The hook receives getItem's result, so it always sees a HashMap row or null.
		addListener(view, position, getItem(position));
		return view;
	}

	/** Loads http(s) URLs into the view; other values are bound as SimpleAdapter does. */
	@Override
	public void setViewImage(ImageView v, String value) {
		if (isImageUrl(value)) {
			loadImage(mImageLoader, v, value);
		} else {
			super.setViewImage(v, value);
		}
	}

	/**
	 * Called after each row is bound; data is the row map. Does nothing here.
	 */
	public void addListener(View convertView, int position, Object data) {
	}

	static boolean isImageUrl(String value) {
		return value != null && value.regionMatches(true, 0, "http", 0, 4);
	}

	/**
	 * Shows the image of url in v now if it is cached, else when it arrives. The view's tag holds
	 * the URL it wants, so a recycled view does not get the image of an older row.
	 */
	static void loadImage(AsyncImageLoader loader, final ImageView v, String url) {
		// The previous tag is kept so the view is blanked only when it last wanted a different
		// image.
		Object old = v.getTag();
		v.setTag(url);
		Drawable cached = loader.loadData(url, new AsyncLoader.LoadDataCallback<Drawable>() {
			@Override
			public void dataLoaded(String tag, Drawable data) {
				// Drops a failed load's null and any image for a URL the view no longer wants
				// after it was recycled.
				if (data != null && tag.equals(v.getTag())) {
					v.setImageDrawable(data);
				}
			}
		});
		if (cached != null) {
			v.setImageDrawable(cached);
		} else if (old != null && !url.equals(old)) {
			v.setImageDrawable(null);
		}
	}
}
