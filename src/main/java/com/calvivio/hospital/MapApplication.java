/*
 * Keeps a static reference to the single Application object and creates the Baidu BMapManager when
 * the process starts. Map screens reach the engine through getInstance().mBMapManager.
 */
package com.calvivio.hospital;

import android.app.Application;

import com.baidu.mapapi.BMapManager;

/**
 * The application: holds the Baidu map engine handle that the map screens pass to MKSearch.init.
 * Named in the manifest, so it exists before any activity.
 */
public class MapApplication extends Application {
	/**
	 * Set once in onCreate and never cleared.
	 */
	private static MapApplication sInstance;

	/** Made in onCreate. */
	public BMapManager mBMapManager;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mBMapManager = new BMapManager(this);
	}

	/** The running application (null before onCreate). */
	public static MapApplication getInstance() {
		return sInstance;
	}

	/** Same as getInstance(). */
	public static MapApplication getAppInstance() {
		return sInstance;
	}
}
