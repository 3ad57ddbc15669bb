// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.MKAddrInfo, written for this
// app's build (the vendor SDK is not served by any registry). The answer to a reverse geocode.
package com.baidu.mapapi.search;

/**
 * The address found for a point by MKSearch.reverseGeocode.
 */
public class MKAddrInfo {
	public String strAddr;
}
