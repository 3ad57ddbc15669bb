/*
 * Shows a map that tracks the device location and finds a transit route to a fixed hospital. A
 * LocationClient pushes fixes to MyLocationListenner, which updates locData, the location overlay
 * and locAddress. On the first fix or after a manual request it also reverse-geocodes the point
 * and recenters the map. The MKSearch listener set up in onCreate receives the results of the POI
 * search, the transit search and the reverse geocode, each drawn by replacing the map's overlays.
 * The flags isRequest, isFirstLoc, requestLoc and isLocationClientStop are shared by the buttons,
 * the lifecycle methods and the listener, and decide which fixes are used.
 */
package com.calvivio.hospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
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
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calvivio.hospital.MapApplication;
import com.calvivio.hospital.R;
import com.calvivio.hospital.adapter.MyPoiOverlay;
import com.calvivio.hospital.utils.BMapUtil;

import java.util.ArrayList;

public class HospitalMapActivity  extends Activity{

	// 定位相关
	LocationClient mLocClient;
	LocationData locData = null;
	/**
	 * Created as a field initializer so it exists before onCreate registers it with mLocClient.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	// UI相关
	Button requestLocButton,hospitalLocButton,trafficLocButton;
	locationOverlay myLocationOverlay = null;

	//弹出泡泡图层
	private PopupOverlay pop  = null;
	private TextView popupText = null;

	/**
	 * Set by requestLocClick and cleared once the next used fix has recentered the map.
	 */
	boolean isRequest = true;//是否需要手动请求定位
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * True between onPause and onResume and after onDestroy; the listener drops any fix that
	 * arrives then.
	 */
	boolean isLocationClientStop = false;
	private MapView mMapView;
	private MapController mMapController = null;

	private MKSearch mSearch = null;	// 搜索模块
	/**
	 * Start name for transit searches, written by each used fix and by a successful reverse
	 * geocode, whichever arrives last; null until one of them does.
	 */
	String locAddress = null;     //获取当前地址
	GeoPoint locptCenter = null;  //获得当前地址的地理坐标
	/**
	 * Gate for the listener: true at start and after requestLocClick, and false once a fix has
	 * been applied, so the periodic fixes in between are ignored.
	 */
	boolean requestLoc = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		MapApplication app = MapApplication.getInstance();
		mSearch = new MKSearch();
		setContentView(R.layout.mapmain);
		CharSequence titleLable = "路线规划功能";
		setTitle(titleLable);
		
		// 手动定位请求
		requestLocButton = (Button) findViewById(R.id.btn_myloc);
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				requestLocClick();
			}
		};
		requestLocButton.setOnClickListener(btnClickListener); 
	
		//医院定位
		hospitalLocButton = (Button) findViewById(R.id.btn_hploc);
		View.OnClickListener btnClickListener1 = new View.OnClickListener() {
			public void onClick(View v) {
				// The answer arrives in onGetPoiResult below, which draws the POIs and moves the
				// map.
				mSearch.poiSearchInCity("武汉", "中心医院(西北门)");
			}
		};
		hospitalLocButton.setOnClickListener(btnClickListener1);
		
		//普通定位查询
		trafficLocButton = (Button) findViewById(R.id.btn_trafficloc);
		View.OnClickListener btnClickListener2 = new View.OnClickListener() {
			public void onClick(View v) {
				Search();
			}
		};
		trafficLocButton.setOnClickListener(btnClickListener2);
		//初始化搜索模块，注册事件监听
		mSearch = new MKSearch();
		// Every search answer comes through this listener; each handler checks the error code
		// first and shows a toast instead of drawing on failure.
		mSearch.init(app.mBMapManager, new MKSearchListener(){
			private TransitOverlay transit = null;
			//在此处理poi搜索结果
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				//错误号可参考MKEvent中的定义
				if(error != 0 || res == null){
					Toast.makeText(HospitalMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
					return;
				}
				// 将地图移动到第一个POI中心点
				if(res.getCurrentNumPois() > 0){
					// 将poi结果显示到地图上
					MyPoiOverlay poiOverlay = new MyPoiOverlay(HospitalMapActivity.this,mMapView, mSearch);
					poiOverlay.setData(res.getAllPoi());
					// Clearing removes every overlay, the location layer included, so only the
					// POIs show until a used fix adds the location layer back.
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(poiOverlay);
					mMapView.refresh();
					//当ePoiType为2（公交线路）或4（地铁线路）时， poi坐标为空
					for(MKPoiInfo info : res.getAllPoi()){
						if ( info.pt != null){
							mMapView.getController().animateTo(info.pt);
							break;
						}
					}
				} else if (res.getCityListNum() > 0) {
					//当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
					String strInfo = "在";
					// Each city is followed by a comma, so cities A and B give "在A,B,找到结果".
					for (int i = 0; i < res.getCityListNum(); i++) {
						strInfo += res.getCityListInfo(i).city;
						strInfo += ",";
					}
					strInfo += "找到结果";
					Toast.makeText(HospitalMapActivity.this, strInfo, Toast.LENGTH_LONG).show();
				}
			}
			
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				// 4: 起点或终点地址有歧义
				if (error == 4) {
					ArrayList<MKPoiInfo> stPois = res.getAddrResult().mStartPoiList;
					ArrayList<MKPoiInfo> enPois = res.getAddrResult().mEndPoiList;
					if ((stPois == null || stPois.isEmpty()) && (enPois == null || enPois.isEmpty())) {
						Toast.makeText(HospitalMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
						return;
					}
					// An end without candidates was not ambiguous and keeps the name Search() gave it.
					MKPlanNode stNode = new MKPlanNode();
					// Falls back to locAddress, the same start name Search() used.
					stNode.name = stPois == null || stPois.isEmpty() ? locAddress : stPois.get(0).name;
					MKPlanNode enNode = new MKPlanNode();
					enNode.name = enPois == null || enPois.isEmpty() ? "中心医院(西北门)" : enPois.get(0).name;
					//在此处理起点、终点信息输入不明确的问题
					mSearch.transitSearch("武汉", stNode, enNode);
					return;
				}
				if (error != 0 || res == null) {
					Toast.makeText(HospitalMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// 将路线显示到地图上
				TransitOverlay routeOverlay = new TransitOverlay(HospitalMapActivity.this, mMapView);
				// Only the first plan is drawn; the map then zooms to the route's span and centers
				// on its start.
				routeOverlay.setData(res.getPlan(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.refresh();
				mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
				mMapView.getController().animateTo(res.getStart().pt);
				transit = routeOverlay;
			}
			
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				
			}
			
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				
			}
			

			
			public void onGetAddrResult(MKAddrInfo res, int error) {
				if (error != 0) {
					String str = String.format("错误号：%d", error);
					Toast.makeText(HospitalMapActivity.this, str, Toast.LENGTH_LONG).show();
					return;
				}
				else {
					// Replaces the start name with the reverse-geocoded address of the point the
					// listener sent.
					locAddress = res.strAddr;
				}
			}

			public void onGetPoiDetailSearchResult(int type, int error) {
				if (error != 0) {
					Toast.makeText(HospitalMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(HospitalMapActivity.this, "成功，查看详情页面", Toast.LENGTH_SHORT).show();
				}
			}
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
			}
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

		});
				
		mMapView = (MapView) findViewById(R.id.bmapView);
		pop = new PopupOverlay(mMapView);
		popupText = new TextView(this);
		mMapController = mMapView.getController();
		// Zoom 14 is the starting view until a fix or search result moves the map.
		mMapView.getController().setZoom(14);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);

		// 定位初始化
		mLocClient = new LocationClient(this);
		
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix about every 5000 ms; the listener applies only those that arrive while
		// requestLoc is true.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		// 定位图层初始化
		myLocationOverlay = new locationOverlay(mMapView);
		//设置定位数据
		myLocationOverlay.setData(locData);
		//添加定位图层
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		//修改定位数据后刷新图层生效
		mMapView.refresh();
	}
	
	public void requestLocClick() {
		isRequest = true;
		requestLoc = true;
		// Both flags were just set, so the listener applies the fix this returns and recenters on
		// it.
		mLocClient.requestLocation();
		Toast.makeText(HospitalMapActivity.this, "正在定位…", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPause() {
		// The flag is set first so fixes delivered while paused are dropped; the pause is then
		// passed on to the MapView.
		isLocationClientStop = true;
		mMapView.onPause();
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		isLocationClientStop = false;
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null){
		  // Updates stop and isLocationClientStop is set before the map is destroyed, so a late
		  // fix is dropped instead of refreshing a destroyed MapView.
		  mLocClient.stop();
		}
        isLocationClientStop=true;
		//退出时销毁地图
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Passing the bundle to the MapView keeps its state across recreation, matched by
		// onRestoreInstanceState below.
		mMapView.onSaveInstanceState(outState);	
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
		
	public void Search() {
		MKPlanNode stNode = new MKPlanNode();    //起点
		// Null if no address has arrived from a fix or a reverse geocode yet.
		stNode.name = locAddress;                 //获取起点名称
		MKPlanNode enNode = new MKPlanNode();    //终点
		enNode.name = "中心医院(西北门)";                 //获取终点名称
		// The route answer comes back later in onGetTransitRouteResult, while MapSearchActivity is
		// opened at once with the same names.
		mSearch.transitSearch("武汉", stNode, enNode);
		
		Intent intent = new Intent(HospitalMapActivity.this,MapSearchActivity.class);
		intent.putExtra("stNode", locAddress);  //传递起点名称
		intent.putExtra("enNode", "中心医院(西北门)");  //传递终点名称
		startActivity(intent);
	}
	
	/**
	 * 定位图层
	 * 
	 * */
	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		protected boolean dispatchTap() {
			//处理点击事件,弹出泡泡
			popupText.setBackgroundResource(R.drawable.popup);
			popupText.setText("我的位置");
			// Degrees are scaled to microdegrees and truncated, so latitude 30.5 becomes 30500000.
			// Returning true marks the tap as handled.
			pop.showPopup(BMapUtil.getBitmapFromView(popupText),
					new GeoPoint((int)(locData.latitude*1e6), (int)(locData.longitude*1e6)),
					8);		
			return true;
		}


	}
	
	/*  定位SDK监听函数   */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Drops empty fixes as well as those arriving while paused or stopped.
			if (location == null || isLocationClientStop )
				return;
			if (requestLoc) {
					
					locData.latitude = location.getLatitude();
					locData.longitude = location.getLongitude();
					//如果不显示定位精度圈，将accuracy赋值为0
					locData.accuracy = location.getRadius();
					locData.direction = location.getDerect();
					//记录当前地址
					locAddress = location.getAddrStr();
					//设置定位数据
					myLocationOverlay.setData(locData);
					//更新图层数据执行刷新后生效
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(myLocationOverlay);
					mMapView.refresh();
					//是手动触发请求或首次定位时，移动到定位点
					if (isRequest || isFirstLoc) {
						//移动地图到定位点
						locptCenter = new GeoPoint((int)(locData.latitude*1e6), 
								(int)(locData.longitude*1e6));
						mSearch.reverseGeocode(locptCenter);
						mMapController.animateTo(locptCenter);
						isRequest = false;
					} 
					// Both flags drop here, so later periodic fixes are ignored until
					// requestLocClick sets requestLoc again.
					isFirstLoc = false;
				    requestLoc = false;
		
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			// POI fixes are received but not used.
			if (poiLocation == null) {
				return;
			}
		}
		
	}
	
}
