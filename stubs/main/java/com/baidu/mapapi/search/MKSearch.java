// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.MKSearch, written for this app's
// build (the vendor SDK is not served by any registry). Instead of asking Baidu's servers it
// searches a small built-in list of places in 武汉: POI search by keyword, POI detail by uid,
// reverse geocoding to the nearest listed address, and transit plans between two nodes (walk to
// the stop nearest the start, ride to the stop nearest the end, walk on; plus one plan with a
// transfer when a listed place lies near the way). Answers reach the listener on the main thread.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Search over the built-in places. Every request answers later on the main looper, through the
 * listener registered at that time, so a search issued before init still reaches it.
 */
public class MKSearch {
	/** A route node matched several places; the candidates are in the result's getAddrResult(). */
	private static final int ERROR_AMBIGUOUS = 4;
	/** Nothing matched, or a node had neither name nor point. */
	private static final int ERROR_NOT_FOUND = 100;
	/** Result type passed with POI answers. */
	private static final int TYPE_POI = 0;

	/** The places known to the stand-in; they also serve as bus stops. */
	private static final List<MKPoiInfo> PLACES = new ArrayList<MKPoiInfo>();

	static {
		place("p1", "中心医院(西北门)", "武汉市江岸区胜利街", 30.5862, 114.3003);
		place("p2", "汉口火车站", "武汉市江汉区发展大道", 30.6185, 114.2553);
		place("p3", "江汉路步行街", "武汉市江汉区江汉路", 30.5807, 114.2908);
		place("p4", "黄鹤楼", "武汉市武昌区蛇山", 30.5467, 114.3023);
		place("p5", "武昌火车站", "武汉市武昌区中山路", 30.5287, 114.3170);
		place("p6", "武汉火车站", "武汉市洪山区白云路", 30.6069, 114.4244);
		place("p7", "光谷广场", "武汉市洪山区珞喻路", 30.5063, 114.3985);
	}

	private static void place(String uid, String name, String address, double lat, double lon) {
		MKPoiInfo info = new MKPoiInfo();
		info.uid = uid;
		info.name = name;
		info.address = address;
		info.city = "武汉";
		info.pt = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
		PLACES.add(info);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	/** Sets the listener that receives the answers (null drops them). */
	public boolean init(BMapManager manager, MKSearchListener listener) {
		// manager is not used here and init always returns true, so answers arrive even without a
		// started BMapManager, unlike the Baidu SDK, where searches go through that manager.
		mListener = listener;
		return true;
	}

	/**
	 * Places of city whose name or address contains key (an exact name or address gives just that
	 * place). With none in city but some elsewhere, the result lists those cities instead.
	 */
	public void poiSearchInCity(String city, String key) {
		ArrayList<MKPoiInfo> pois = match(city, key);
		ArrayList<MKCityListInfo> cities = new ArrayList<MKCityListInfo>();
		if (pois.isEmpty()) {
			for (MKPoiInfo p : match(null, key)) {
				boolean listed = false;
				for (MKCityListInfo c : cities) {
					listed |= c.city.equals(p.city);
				}
				if (!listed) {
					MKCityListInfo c = new MKCityListInfo();
					c.city = p.city;
					cities.add(c);
				}
			}
		}
		final MKPoiResult result = pois.isEmpty() && cities.isEmpty() ? null
				: new MKPoiResult(pois, cities);
		final int error = result == null ? ERROR_NOT_FOUND : 0;
		answer(l -> l.onGetPoiResult(result, TYPE_POI, error));
	}

	/** Answers 0 when uid names a listed place. */
	public void poiDetailSearch(String uid) {
		int found = ERROR_NOT_FOUND;
		for (MKPoiInfo p : PLACES) {
			if (p.uid.equals(uid)) {
				found = 0;
			}
		}
		final int error = found;
		answer(l -> l.onGetPoiDetailSearchResult(TYPE_POI, error));
	}

	/** The address of the listed place nearest to pt. */
	public void reverseGeocode(GeoPoint pt) {
		final MKAddrInfo result;
		if (pt == null) {
			result = null;
		} else {
			result = new MKAddrInfo();
			result.strAddr = nearest(pt).address;
		}
		answer(l -> l.onGetAddrResult(result, result == null ? ERROR_NOT_FOUND : 0));
	}

	/**
	 * Transit plans in city from start to end. A node with a point is used as is; a name must match
	 * one place (see poiSearchInCity). Several matches answer ERROR_AMBIGUOUS with the candidates.
	 */
	public void transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		ArrayList<MKPoiInfo> starts = candidates(city, start);
		ArrayList<MKPoiInfo> ends = candidates(city, end);
		final MKTransitRouteResult result;
		final int error;
		if (starts.isEmpty() || ends.isEmpty()) {
			result = null;
			error = ERROR_NOT_FOUND;
		} else if (starts.size() > 1 || ends.size() > 1) {
			MKRouteAddrResult addr = new MKRouteAddrResult();
			addr.mStartPoiList = starts;
			addr.mEndPoiList = ends;
			result = new MKTransitRouteResult(null, Collections.<MKTransitRoutePlan>emptyList(), addr);
			error = ERROR_AMBIGUOUS;
		} else {
			MKPlanNode from = new MKPlanNode();
			from.name = starts.get(0).name;
			from.pt = starts.get(0).pt;
			result = new MKTransitRouteResult(from, plans(from.pt, ends.get(0).pt), null);
			error = 0;
		}
		answer(l -> l.onGetTransitRouteResult(result, error));
	}

	/** A direct ride between the stops nearest each end, then one ride with a transfer if near the way. */
	private static List<MKTransitRoutePlan> plans(GeoPoint start, GeoPoint end) {
		List<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();
		MKPoiInfo on = nearest(start);
		MKPoiInfo off = nearest(end);
		if (on == off) {
			plans.add(new MKTransitRoutePlan(start, end,
					Collections.singletonList(new MKLine("步行", stop(start), stop(end)))));
			return plans;
		}
		plans.add(new MKTransitRoutePlan(start, end, Collections.singletonList(ride(on, off))));
		MKPoiInfo via = null;
		int best = metres(on.pt, off.pt) * 3 / 2;
		for (MKPoiInfo p : PLACES) {
			int way = metres(on.pt, p.pt) + metres(p.pt, off.pt);
			if (p != on && p != off && way <= best) {
				via = p;
				best = way;
			}
		}
		if (via != null) {
			List<MKLine> lines = new ArrayList<MKLine>();
			lines.add(ride(on, via));
			lines.add(ride(via, off));
			plans.add(new MKTransitRoutePlan(start, end, lines));
		}
		return plans;
	}

	private static MKLine ride(MKPoiInfo on, MKPoiInfo off) {
		return new MKLine("公交 " + on.name + "—" + off.name, on, off);
	}

	private static MKPoiInfo stop(GeoPoint pt) {
		MKPoiInfo info = new MKPoiInfo();
		info.pt = pt;
		return info;
	}

	private static ArrayList<MKPoiInfo> candidates(String city, MKPlanNode node) {
		if (node != null && node.pt != null) {
			MKPoiInfo info = stop(node.pt);
			info.name = node.name;
			ArrayList<MKPoiInfo> one = new ArrayList<MKPoiInfo>();
			one.add(info);
			return one;
		}
		return match(city, node == null ? null : node.name);
	}

	/** Places of city (null for any) matching key; an exact name or address wins alone. */
	private static ArrayList<MKPoiInfo> match(String city, String key) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		if (key == null || key.length() == 0) {
			return found;
		}
		for (MKPoiInfo p : PLACES) {
			if (inCity(city, p) && (key.equals(p.name) || key.equals(p.address))) {
				found.add(p);
				return found;
			}
		}
		for (MKPoiInfo p : PLACES) {
			if (inCity(city, p) && (p.name.contains(key) || p.address.contains(key) || key.contains(p.name))) {
				found.add(p);
			}
		}
		return found;
	}

	private static boolean inCity(String city, MKPoiInfo p) {
		return city == null || city.contains(p.city) || p.city.contains(city);
	}

	private static MKPoiInfo nearest(GeoPoint pt) {
		MKPoiInfo best = null;
		for (MKPoiInfo p : PLACES) {
			if (best == null || metres(pt, p.pt) < metres(pt, best.pt)) {
				best = p;
			}
		}
		return best;
	}

	/** Great-circle distance in metres. */
	static int metres(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	/** Posts one answer; the listener is read when it runs. */
	private void answer(final Answer a) {
		mHandler.post(() -> {
			MKSearchListener listener = mListener;
			if (listener != null) {
				a.to(listener);
			}
		});
	}

	private interface Answer {
		void to(MKSearchListener listener);
	}
}
