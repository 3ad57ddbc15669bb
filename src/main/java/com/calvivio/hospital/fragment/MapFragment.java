/*
 * Shows a map that follows the device location and searches the city "武汉" for a fixed destination,
 * "中心医院(西北门)", either as place markers or as transit routes that start at the current address.
 * Location fixes reach MyLocationListenner, which redraws the location overlay and, on the first
 * fix or a manual request, reverse-geocodes the point. onGetAddrResult stores that address in
 * locAddress, and every transit search uses it as the start node. Transit results are drawn on the
 * map using planIndex, or, when type is 1, listed so the user can pick a plan; the pick reruns the
 * search and draws the chosen plan. The flags isRequest, isFirstLoc and requestLoc, together with
 * type and planIndex, are how these asynchronous callbacks coordinate.
 */
package com.calvivio.hospital.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calvivio.hospital.MapApplication;
import com.calvivio.hospital.R;
import com.calvivio.hospital.activity.MapSearchActivity;
import com.calvivio.hospital.adapter.MyPoiOverlay;
import com.calvivio.hospital.utils.BMapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapFragment extends BaseFragment {
	/**
	 * Index of the transit plan that onGetTransitRouteResult draws. It starts from the "po"
	 * argument and is replaced by the row tapped in the plan list.
	 */
	int planIndex=0;
	/**
	 * Set to 1 by the traffic button so the next transit result is shown as a list through into().
	 * A tapped row resets it to 0 so the rerun search is drawn on the map instead.
	 */
	int type = 0;

	/**
	 * One row per transit plan, keyed "name" and "gjxx" to match the adapter in into(). It is
	 * cleared and rebuilt on every transit result.
	 */
	List<Map<String, Object>> list;
	Button requestLocButton, hospitalLocButton, trafficLocButton;
	private MapView mMapView;
	LocationClient mLocClient;
	/**
	 * The listener writes each accepted fix into this object, and the overlay's tap handler reads
	 * its coordinates to place the popup.
	 */
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	locationOverlay myLocationOverlay = null;
	private PopupOverlay pop = null;
	private TextView popupText = null;
	ListView listview;
	public static MapFragment newInstance(Bundle args) {
		MapFragment f = new MapFragment();
		f.setArguments(args);
		return f;
	}

	boolean isRequest = true;
	boolean isFirstLoc = true;
	boolean isLocationClientStop = false;
	private MapController mMapController = null;

	private MKSearch mSearch = null;
	String locAddress = null;
	GeoPoint locptCenter = null;
	/**
	 * The listener handles a fix only while this is true and then clears it. Periodic fixes are
	 * therefore dropped until requestLocClick sets it again.
	 */
	boolean requestLoc = true;
	/** The plan search of arguments type 1 waits for the start address. */
	boolean planPending = false;

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// init
		MapApplication app = MapApplication.getInstance();
		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, null);
		View v = inflater.inflate(R.layout.mapmain, container, false);
		listview = (ListView) v.findViewById(R.id.list);
		list = new ArrayList<Map<String, Object>>();
		requestLocButton = (Button) v.findViewById(R.id.btn_myloc);
		View.OnClickListener requestLocClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				requestLocClick();
			}
		};
		requestLocButton.setOnClickListener(requestLocClickListener);

		hospitalLocButton = (Button) v.findViewById(R.id.btn_hploc);
		View.OnClickListener hospitalLocClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The result arrives in onGetPoiResult, which replaces every overlay, including
				// the location overlay, with the place markers.
				mSearch.poiSearchInCity("武汉", "中心医院(西北门)");
			}
		};
		hospitalLocButton.setOnClickListener(hospitalLocClickListener);
		// This requires arguments to be set, as newInstance does; a missing "po" key reads as plan
		// 0.
		planIndex=getArguments().getInt("po");
		// A type of 1 in the arguments starts a transit search to the fixed destination as soon as
		// the first fix's address is known (onGetAddrResult).
		planPending = getArguments().getInt("type")==1;
		trafficLocButton = (Button) v.findViewById(R.id.btn_trafficloc);
		View.OnClickListener trafficLocClickListener = new View.OnClickListener() {
			public void onClick(View v) {

				MKPlanNode stNode = new MKPlanNode();
				stNode.name = locAddress;
				MKPlanNode enNode = new MKPlanNode();
				enNode.name = "中心医院(西北门)";
				mSearch.transitSearch("武汉", stNode, enNode);
				// The search result arrives later through onGetTransitRouteResult, which checks
				// type only then, so setting it after the call still takes effect.
				type = 1;
			}
		};
		trafficLocButton.setOnClickListener(trafficLocClickListener);
		// This second init attaches the listener that handles every search result below; the
		// earlier init passed no listener.
		mSearch.init(app.mBMapManager, new MKSearchListener() {
			private TransitOverlay transit;

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				if (error != 0) {
					Toast.makeText(getActivity(), "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "成功，查看详情页面",
							Toast.LENGTH_SHORT).show();
				}
			}

			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				if (error != 0 || res == null) {
					Toast.makeText(getActivity(), "抱歉，未找到结果",
							Toast.LENGTH_LONG).show();
					return;
				}

				if (res.getCurrentNumPois() > 0) {// 检索poi成功
					MyPoiOverlay poiOverlay = new MyPoiOverlay(getActivity(),
							mMapView, mSearch);
					poiOverlay.setData(res.getAllPoi());
					// Clearing removes the location overlay as well; it comes back with the next
					// accepted fix, which clears the overlays again.
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(poiOverlay);
					mMapView.refresh();
					// The map centres on the first place that has a coordinate; places without one
					// are skipped.
					for (MKPoiInfo info : res.getAllPoi()) {
						if (info.pt != null) {
							mMapView.getController().animateTo(info.pt);
							break;
						}
					}
				} else if (res.getCityListNum() > 0) {
					// For example, matches in two cities A and B build the message "在A,B,找到结果",
					// with the trailing comma kept.
					String strInfo = "在";
					for (int i = 0; i < res.getCityListNum(); i++) {
						strInfo += res.getCityListInfo(i).city;
						strInfo += ",";
					}
					strInfo += "找到结果";
					Toast.makeText(getActivity(), strInfo, Toast.LENGTH_LONG)
							.show();
				}
			}

			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
				if (error == 4) {
					// 起终点或途经点地址有岐义，取第一个建议地址重新检索
					ArrayList<MKPoiInfo> stPois = res.getAddrResult().mStartPoiList;
					ArrayList<MKPoiInfo> enPois = res.getAddrResult().mEndPoiList;
					if (stPois != null && enPois != null) {
						MKPlanNode stNode = new MKPlanNode();
						stNode.name = stPois.get(0).name;
						MKPlanNode enNode = new MKPlanNode();
						enNode.name = enPois.get(0).name;
						mSearch.transitSearch("武汉", stNode, enNode);
					} else {
						Toast.makeText(getActivity(), "抱歉，未找到结果",
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				if (error != 0 || res == null) {
					Toast.makeText(getActivity(), "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					return;
				}
				TransitOverlay routeOverlay = new TransitOverlay(getActivity(),
						mMapView);
				// Only the plan at planIndex is drawn; the loop below still lists every plan.
				routeOverlay.setData(res.getPlan(planIndex));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.refresh();

				// The map zooms to fit the whole route first, then centres on its start point.
				mMapView.getController().zoomToSpan(
						routeOverlay.getLatSpanE6(),
						routeOverlay.getLonSpanE6());
				mMapView.getController().animateTo(res.getStart().pt); // 将节点移至中心

				transit = routeOverlay;
				list.clear();
				for (int i = 0; i < res.getNumPlan(); i++) {
					MKTransitRoutePlan routePlan = res.getPlan(i); // 换乘方案
					MKLine mkLine;
					String lineInfo = "";
					if (routePlan.getNumLines() > 0) {
						lineInfo = routePlan.getLine(0).getTitle();
						// Titles are joined in ride order; lines "A", "B", "C" give
						// "A--->：B--->：C", and a plan with no lines leaves the text empty.
						for (int j = 1; j < routePlan.getNumLines(); j++) {
							mkLine = routePlan.getLine(j);
							lineInfo += ("--->：" + mkLine.getTitle());
						}
					}
					Map<String, Object> map = new HashMap<String, Object>();
					// The distance is divided by 1000.0 for the label, so a distance of 12500 on
					// the first plan gives "方案1(12.5公里)".
					map.put("name", "方案"+(i+1)+"(" + routePlan.getDistance()/1000.0 + "公里)");
					map.put("gjxx", lineInfo);
					list.add(map);
				}
				// The list replaces the map only when the traffic button or a list pick started
				// the search; otherwise the drawn plan is the whole result.
				if (type==1) {
				if (list != null && list.size() > 0) {
					into();
				} else {
					Toast.makeText(getActivity(), "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				}}
			}

			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				if (error != 0) {
					String str = String.format("错误号：%d", error);
					Toast.makeText(getActivity(), str, Toast.LENGTH_LONG)
							.show();
					return;
				}
				// Every later transit search, and Search(), uses this address as its start.
				locAddress = res.strAddr;
				if (planPending) {
					// The flag is cleared first so later reverse geocodes from manual location
					// requests don't start the search again. This search leaves type unchanged, so
					// its result is drawn using the plan index from "po".
					planPending = false;
					MKPlanNode stNode = new MKPlanNode();
					stNode.name = locAddress;
					MKPlanNode enNode = new MKPlanNode();
					enNode.name = "中心医院(西北门)";
					mSearch.transitSearch("武汉", stNode, enNode);
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
			}
		});

		mMapView = (MapView) v.findViewById(R.id.bmapView);
		// The popup and its text view are used only by locationOverlay.dispatchTap.
		pop = new PopupOverlay(mMapView);
		popupText = new TextView(getActivity());

		mMapController = mMapView.getController();
		mMapView.getController().setZoom(14);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		// 定位初始化
		mLocClient = new LocationClient(getActivity());
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A fix is requested every 5000 ms, but the listener ignores any fix that arrives while
		// requestLoc is false.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 定位图层初始化
		myLocationOverlay = new locationOverlay(mMapView);
		// 设置定位数据
		myLocationOverlay.setData(locData);
		// 添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		// This overlay is added after the search listener is set, but any search result that
		// clears the overlays also removes it.
		myLocationOverlay.enableCompass();
		// 修改定位数据后刷新图层生效
		mMapView.refresh();

		return v;
	}

	/**
	 * The location client and the map view are made with the view, so they go with it.
	 */
	@Override
	public void onDestroyView() {
		// The location client is stopped before the map view is destroyed, because the listener
		// refreshes mMapView on every accepted fix.
		mLocClient.stop();
		mMapView.destroy();
		super.onDestroyView();
	}

	public void requestLocClick() {
		// isRequest makes the next fix recentre the map and reverse-geocode, and requestLoc lets
		// that fix past the listener's gate.
		isRequest = true;

		requestLoc = true;
		mLocClient.requestLocation();

		Toast.makeText(getActivity(), "正在定位…", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens MapSearchActivity with the current address as "stNode" and the fixed destination as
	 * "enNode".
	 */
	public void Search() {

		Intent intent = new Intent(getActivity(), MapSearchActivity.class);
		intent.putExtra("stNode", locAddress);
		intent.putExtra("enNode", "中心医院(西北门)");
		getActivity().startActivity(intent);

	}

	/**
	 * Swaps the map and buttons for the plan list. A tapped row restores them, sets planIndex to
	 * its position and reruns the same search; the row position matches the plan index because
	 * rows were added in plan order.
	 */
	public void into() {

		ECFSimpleAdapter adapter = new ECFSimpleAdapter(getActivity(),
				list, R.layout.mapsearch_item,
				new String[] { "name", "gjxx" }, new int[] {
						R.id.txt_name, R.id.txt_xx }, null);
		listview.setAdapter(adapter);
		listview.setVisibility(View.VISIBLE);
		mMapView.setVisibility(View.GONE);
		trafficLocButton.setVisibility(View.GONE);
		hospitalLocButton.setVisibility(View.GONE);
		requestLocButton.setVisibility(View.GONE);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				listview.setVisibility(View.GONE);
				mMapView.setVisibility(View.VISIBLE);
				trafficLocButton.setVisibility(View.VISIBLE);
				hospitalLocButton.setVisibility(View.VISIBLE);
				requestLocButton.setVisibility(View.VISIBLE);
				type = 0;
				planIndex=position;
				MKPlanNode stNode = new MKPlanNode();
				stNode.name = locAddress;
				MKPlanNode enNode = new MKPlanNode();
				enNode.name = "中心医院(西北门)";
				mSearch.transitSearch("武汉", stNode, enNode);

			}
		});
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// When the flag is set, the fix is dropped before it touches the map.
			if (isLocationClientStop) {
				return;
			}
			if (requestLoc) {
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				// 如果不显示定位精度圈，将accuracy赋值为0即可
				locData.accuracy = location.getRadius();
				// 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
				locData.direction = location.getDerect();
				// 更新定位数据
				locAddress = location.getAddrStr();
				myLocationOverlay.setData(locData);
				// 更新图层数据执行刷新后生效
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(myLocationOverlay);
				mMapView.refresh();
				// 是手动触发请求或首次定位时，移动到定位点
				if (isRequest || isFirstLoc) {
					// 移动地图到定位点
					locptCenter = new GeoPoint(
							(int) (locData.latitude * 1e6),
							(int) (locData.longitude * 1e6));
					// The reverse geocode result arrives in onGetAddrResult, which updates
					// locAddress and may start the pending plan search.
					mSearch.reverseGeocode(locptCenter);
					mMapController.animateTo(locptCenter);
					isRequest = false;
				}
				// Both flags are cleared, so later periodic fixes are ignored until
				// requestLocClick sets requestLoc again.
				isFirstLoc = false;
				requestLoc = false;
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 继承MyLocationOverlay重写dispatchTap实现点击处理
	 */
	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// 处理点击事件,弹出泡泡
			popupText.setBackgroundResource(R.drawable.popup);
			popupText.setText("我的位置");
			// The popup is placed at the last accepted fix, converted to microdegrees like the map
			// centre. Returning true marks the tap as handled.
			pop.showPopup(BMapUtil.getBitmapFromView(popupText), new GeoPoint(
					(int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6)), 8);
			return true;
		}
	}
}
