// Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption, written for
// this app's build (the vendor SDK is not served by any registry). The settings LocationClient reads.
package com.baidu.location;

/**
 * How LocationClient makes fixes.
 */
public class LocationClientOption {
	boolean mOpenGps;
	String mCoorType = "bd09ll";
	int mScanSpan;

	/** With GPS the fixes claim a tighter accuracy radius. */
	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	/** The coordinate type; kept only, since the configured position is used as given. */
	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	/** Milliseconds between fixes after start(); under 1000 means one fix only. */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
