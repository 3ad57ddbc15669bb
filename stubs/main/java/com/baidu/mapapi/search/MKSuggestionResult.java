// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.MKSuggestionResult, written for
// this app's build (the vendor SDK is not served by any registry). It only exists for the
// MKSearchListener callback the app implements; this MKSearch never sends one.
package com.baidu.mapapi.search;

import java.util.ArrayList;

/**
 * Keyword suggestions (never produced by this stand-in).
 */
public class MKSuggestionResult {
	/** Always null: no suggestion search is served. */
	public ArrayList<MKPoiInfo> getAllSuggestions() {
		return null;
	}
}
