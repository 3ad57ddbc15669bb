// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.MKWalkingRouteResult, written for this app's
// build (the vendor SDK is not served by any registry). It only exists for the MKSearchListener
// callback the app implements; this MKSearch never runs a walking route search.
package com.baidu.mapapi.search;

/**
 * The answer to a walking route search (never produced by this stand-in).
 */
public class MKWalkingRouteResult {
}
