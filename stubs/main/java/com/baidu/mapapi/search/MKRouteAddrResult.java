// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.MKRouteAddrResult, written for
// this app's build (the vendor SDK is not served by any registry). The candidates offered when a
// route search's start or end name matches more than one place.
package com.baidu.mapapi.search;

import java.util.ArrayList;

/**
 * Candidate places for an ambiguous route start or end. Each list holds every match of its end
 * (one entry when that end was clear). The city lists stay null: searches never leave their city.
 */
public class MKRouteAddrResult {
	public ArrayList<MKPoiInfo> mStartPoiList;
	public ArrayList<MKPoiInfo> mEndPoiList;
	public ArrayList<MKCityListInfo> mStartCityList;
	public ArrayList<MKCityListInfo> mEndCityList;
}
