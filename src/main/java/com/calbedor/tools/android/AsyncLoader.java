/*
 * Looks up data by tag in three steps: a soft-reference memory cache, then the subclass's
 * loadLocal, then loadRemote on a new thread, whose result is posted to the callback on the main
 * looper. Hits in memory or the local store return synchronously and never call the callback.
 */
package com.calbedor.tools.android;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads data named by a tag (such as a URL) in a worker thread and hands it to a callback on the
 * main thread. Data already in memory or in the local store is returned at once.
 */
public abstract class AsyncLoader<T> {

	/** Receives loaded data on the main thread. */
	public interface LoadDataCallback<T> {
		/** data is null when loading failed. */
		void dataLoaded(String tag, T data);
	}

	/**
	 * Soft references let the runtime drop cached data under memory pressure, and a cleared entry
	 * then reads as a miss.
	 */
	private final Map<String, SoftReference<T>> mCache = new HashMap<String, SoftReference<T>>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns the data at once when it is in memory or in the local store. Otherwise it returns
	 * null and loads it in a worker thread, then calls back on the main thread.
	 */
	public T loadData(final String tag, final LoadDataCallback<T> callback) {
		if (tag == null) {
			return null;
		}
		T data = fromMemory(tag);
		if (data != null) {
			return data;
		}
		data = loadLocal(tag);
		if (data != null) {
			toMemory(tag, data);
			return data;
		}
		// Each miss starts its own thread, so repeated calls for one tag before its data arrives
		// each load it again.
		new Thread(new Runnable() {
			@Override
			public void run() {
				T loaded = null;
				// Catching Throwable means even an OutOfMemoryError still ends in a null callback.
				try {
					loaded = loadRemote(tag);
				} catch (Throwable e) {
					loaded = null;
				}
				if (loaded != null) {
					toMemory(tag, loaded);
				}
				final T result = loaded;
				if (callback != null) {
					// Posted to the main looper, so callbacks may update views.
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.dataLoaded(tag, result);
						}
					});
				}
			}
		}).start();
		return null;
	}

	/** The data from the local store, or null. Runs on the caller's thread. */
	protected abstract T loadLocal(String tag);

	/** The data fetched from its source (and stored locally), or null. Runs in a worker thread. */
	protected abstract T loadRemote(String tag);

	private synchronized T fromMemory(String tag) {
		SoftReference<T> ref = mCache.get(tag);
		return ref == null ? null : ref.get();
	}

	private synchronized void toMemory(String tag, T data) {
		mCache.put(tag, new SoftReference<T>(data));
	}
}
