// Stand-in for the Baidu map SDK class com.baidu.platform.comapi.basestruct.GeoPoint, written for
// this app's build (the vendor SDK is not served by any registry). It is a plain immutable point in
// microdegrees (degrees * 1e6).
package com.baidu.platform.comapi.basestruct;

/**
 * A map point in microdegrees: latitude 30.5 is 30500000.
 */
public class GeoPoint {
	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
