// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.MKLine, written for this app's
// build (the vendor SDK is not served by any registry). One ride of a transit plan between two stops.
package com.baidu.mapapi.search;

/**
 * One leg ridden on a line, from the stop where it is boarded to the stop where it is left.
 */
public class MKLine {
	private final String mTitle;
	private final MKPoiInfo mGetOnStop;
	private final MKPoiInfo mGetOffStop;

	MKLine(String title, MKPoiInfo getOnStop, MKPoiInfo getOffStop) {
		mTitle = title;
		mGetOnStop = getOnStop;
		mGetOffStop = getOffStop;
	}

	public String getTitle() {
		return mTitle;
	}

	public MKPoiInfo getGetOnStop() {
		return mGetOnStop;
	}

	public MKPoiInfo getGetOffStop() {
		return mGetOffStop;
	}
}
