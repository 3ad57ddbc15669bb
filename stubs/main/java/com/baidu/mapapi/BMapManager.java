// Stand-in for the Baidu map SDK class com.baidu.mapapi.BMapManager, written for this app's build
// (the vendor SDK is not served by any registry). Here it is only the engine handle that the
// application creates once and hands to MKSearch.init; no engine or key check sits behind it.
package com.baidu.mapapi;

import android.content.Context;

/**
 * The map engine handle held by the application.
 */
public class BMapManager {

	public BMapManager(Context context) {
	}
}
