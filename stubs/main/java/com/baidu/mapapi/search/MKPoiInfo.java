// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.MKPoiInfo, written for this
// app's build (the vendor SDK is not served by any registry). A plain record of one place.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * One place (POI) found by MKSearch, also used as a bus stop in transit plans.
 */
public class MKPoiInfo {
	/** Id used by MKSearch.poiDetailSearch. */
	public String uid;
	public String name;
	public String address;
	public String city;
	public GeoPoint pt;
}
