// Stand-in for the Baidu search SDK interface com.baidu.mapapi.search.MKSearchListener, written for
// this app's build (the vendor SDK is not served by any registry). MKSearch answers through it on
// the main thread; error 0 means success.
package com.baidu.mapapi.search;

/**
 * Receives the answers of MKSearch. A non-zero error comes with a null result, except error 4 on a
 * transit search, whose result carries the candidate places in getAddrResult().
 */
public interface MKSearchListener {
	void onGetPoiResult(MKPoiResult result, int type, int error);

	void onGetPoiDetailSearchResult(int type, int error);

	void onGetTransitRouteResult(MKTransitRouteResult result, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);

	void onGetAddrResult(MKAddrInfo result, int error);

	void onGetBusDetailResult(MKBusLineResult result, int error);

	void onGetSuggestionResult(MKSuggestionResult result, int error);
}
