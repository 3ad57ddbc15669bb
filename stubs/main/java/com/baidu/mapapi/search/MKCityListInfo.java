// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.MKCityListInfo, written for this
// app's build (the vendor SDK is not served by any registry). A plain record naming a city.
package com.baidu.mapapi.search;

/**
 * A city where a keyword was found when it was not found in the asked city.
 */
public class MKCityListInfo {
	public String city;
}
