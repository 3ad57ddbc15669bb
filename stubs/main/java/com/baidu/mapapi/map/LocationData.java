// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.LocationData, written for this app's
// build (the vendor SDK is not served by any registry). A plain record of a position fix.
package com.baidu.mapapi.map;

/**
 * The fix shown by MyLocationOverlay.
 */
public class LocationData {
	/** Degrees. */
	public double latitude;
	public double longitude;
	/** Radius of the accuracy circle in metres (0 hides it). */
	public float accuracy;
	/** Heading in degrees clockwise from north. */
	public float direction;
}
