// Stand-in for the Baidu location SDK class com.baidu.location.BDLocation, written for this app's
// build (the vendor SDK is not served by any registry). A plain record of one fix.
package com.baidu.location;

/**
 * One position fix made by LocationClient.
 */
public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;
	private final String mAddrStr;

	BDLocation(double latitude, double longitude, float radius, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mAddrStr = addrStr;
	}

	/** Degrees. */
	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return mRadius;
	}

	/** Heading in degrees; always 0 since no compass is read. */
	public float getDerect() {
		return 0f;
	}

	/** The address, or null when none is set (see LocationClient.sAddress). */
	public String getAddrStr() {
		return mAddrStr;
	}
}
