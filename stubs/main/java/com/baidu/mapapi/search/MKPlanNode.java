// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.MKPlanNode, written for this
// app's build (the vendor SDK is not served by any registry). A route end given by name or point.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A start or end of a route search: pt wins when set, otherwise name is looked up.
 */
public class MKPlanNode {
	public String name;
	public GeoPoint pt;
}
