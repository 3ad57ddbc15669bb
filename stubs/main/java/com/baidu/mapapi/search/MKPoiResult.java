// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.MKPoiResult, written for this
// app's build (the vendor SDK is not served by any registry). The answer to a POI search.
package com.baidu.mapapi.search;

import java.util.ArrayList;

/**
 * Places found in the asked city, or, when there were none, the cities where the keyword was found.
 */
public class MKPoiResult {
	private final ArrayList<MKPoiInfo> mPois;
	private final ArrayList<MKCityListInfo> mCities;

	MKPoiResult(ArrayList<MKPoiInfo> pois, ArrayList<MKCityListInfo> cities) {
		mPois = pois;
		mCities = cities;
	}

	public int getCurrentNumPois() {
		return mPois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return mPois;
	}

	public int getCityListNum() {
		return mCities.size();
	}

	public MKCityListInfo getCityListInfo(int index) {
		return mCities.get(index);
	}
}
