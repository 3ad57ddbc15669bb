/*
 * Map layer of POI search results where tapping a place starts a details search for it; the
 * MKSearch given at construction must have a listener ready to take the reply.
 */
package com.calvivio.hospital.adapter;

import android.app.Activity;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKSearch;

/**
 * POI result layer: tapping a place asks its details from the search, whose listener answers in
 * onGetPoiDetailSearchResult.
 */
public class MyPoiOverlay extends PoiOverlay {
	private final MKSearch mSearch;

	public MyPoiOverlay(Activity activity, MapView mapView, MKSearch search) {
		super(activity, mapView);
		mSearch = search;
	}

	@Override
	protected boolean onTap(int index) {
		MKPoiInfo info = getPoi(index);
		// A place without uid cannot be searched, so the tap is reported as not handled.
		if (info.uid == null) {
			return false;
		}
		// Returning true consumes the tap; the details arrive later through the search listener.
		mSearch.poiDetailSearch(info.uid);
		return true;
	}
}
