// Stand-in for the Baidu location SDK class com.baidu.location.LocationClient, written for this
// app's build (the vendor SDK is not served by any registry). It reads no GPS or network: the
// position is the setting held in the static fields sLatitude, sLongitude and sAddress (by default
// near 武昌火车站 in 武汉, with no address), delivered to the registered listeners on the main
// looper at start(), every scan span while started, and on each requestLocation().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers the configured position as location fixes.
 */
public class LocationClient {
	/** The position every fix reports, in degrees. */
	public static volatile double sLatitude = 30.5290;
	public static volatile double sLongitude = 114.3160;
	/** The address every fix reports; null for none. */
	public static volatile String sAddress = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	/** Delivers a fix and, while started with a scan span of 1000 ms or more, schedules the next. */
	private final Runnable mScan = new Runnable() {
		public void run() {
			deliver();
			if (mStarted && mOption.mScanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.mScanSpan);
			}
		}
	};

	/**
	 * The context is ignored here, while the Baidu client uses it to bind its location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option != null ? option : new LocationClientOption();
	}

	/** Starts fixing: the first fix follows at once, then one per scan span. */
	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mScan);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mScan);
	}

	/** Asks for one extra fix; returns 0, or 1 when not started (no fix then). */
	public int requestLocation() {
		// Only 0 and 1 come back here; the Baidu client also returns 2 when no listener is
		// registered and 6 when asked again too soon.
		if (!mStarted) {
			return 1;
		}
		mHandler.post(new Runnable() {
			public void run() {
				if (mStarted) {
					deliver();
				}
			}
		});
		return 0;
	}

	private void deliver() {
		BDLocation location = new BDLocation(sLatitude, sLongitude,
				mOption.mOpenGps ? 30f : 100f, sAddress);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
