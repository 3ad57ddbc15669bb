// Stand-in for the Baidu location SDK interface com.baidu.location.BDLocationListener, written for
// this app's build (the vendor SDK is not served by any registry). LocationClient calls it on the
// main thread.
package com.baidu.location;

/**
 * Receives fixes from LocationClient.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	/** Nearby places; this stand-in never sends any. */
	void onReceivePoi(BDLocation poiLocation);
}
