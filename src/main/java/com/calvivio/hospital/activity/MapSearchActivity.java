/*
 * Runs a Baidu Maps transit route search between the start and end names passed as the stNode and
 * enNode extras. It lists each returned plan with its distance and its sequence of lines. onCreate
 * creates the MKSearch, registers a listener in which only the transit and POI-detail callbacks
 * have bodies, and then starts the search. The transit callback does one of three things: it
 * retries with the first candidate addresses when the endpoints are ambiguous, it reports failure,
 * or it fills list and calls into. into binds the list and opens HospitalIntroduce for a tapped
 * plan.
 */
package com.calvivio.hospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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
import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.HospitalIntroduce;
import com.calvivio.hospital.MapApplication;
import com.calvivio.hospital.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapSearchActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Its mBMapManager is passed to mSearch.init below.
		MapApplication app = MapApplication.getAppInstance();

		mSearch = new MKSearch();
		setContentView(R.layout.companion_list);

		initCommonCtrl(true);
		mTop_main_text.setText("公交换乘详细信息");
		list = new ArrayList<Map<String, Object>>();

		// The progress indicator is dismissed in into(), once at least one plan is listed, or
		// when the search finds none.
		showProgress();

		Intent intent = getIntent();

		// 设置起点
		MKPlanNode stNode = new MKPlanNode();
		stNode.name = intent.getStringExtra("stNode");

		// 设置终点
		MKPlanNode enNode = new MKPlanNode();
		enNode.name = intent.getStringExtra("enNode");

		mSearch.init(app.mBMapManager, new MKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				// A nonzero code means no detail was found.
				if (arg1 != 0) {
					Toast.makeText(MapSearchActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MapSearchActivity.this, "成功，查看详情页面",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {

				// 起终点地址有歧义时，取第一个候选地址重新搜索
				if (error == 4) {

					ArrayList<MKPoiInfo> stPois = res.getAddrResult().mStartPoiList;
					ArrayList<MKPoiInfo> enPois = res.getAddrResult().mEndPoiList;
					// With no candidates at either end there is nothing to retry with, so the
					// search ends with a not-found toast.
					if ((stPois == null || stPois.isEmpty()) && (enPois == null || enPois.isEmpty())) {
						dismissProgress();
						Toast.makeText(MapSearchActivity.this, "抱歉，未找到结果",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// 设置起点 (an end without candidates was not ambiguous and keeps its name)

					MKPlanNode stNode = new MKPlanNode();
					// An end without candidates falls back to the original intent extra.
					stNode.name = stPois == null || stPois.isEmpty() ? getIntent().getStringExtra("stNode")
							: stPois.get(0).name;

					// 设置终点
					MKPlanNode enNode = new MKPlanNode();
					enNode.name = enPois == null || enPois.isEmpty() ? getIntent().getStringExtra("enNode")
							: enPois.get(0).name;

					// The retry goes through the same listener, so its result comes back into this
					// method while the progress indicator stays visible.
					mSearch.transitSearch("武汉", stNode, enNode);
					return;
				} else if ((error != 0) || (res == null)) {
					dismissProgress();
					Toast.makeText(MapSearchActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					return;
				}

				for (int i = 0; i < res.getNumPlan(); i++) {
					MKTransitRoutePlan result = res.getPlan(i);
					MKLine mkLine;

					String lineTitles = "";
					// Line titles are chained in order, so lines A, B and C give A--->：B--->：C. A
					// plan with no lines gets an empty string.
					if (result.getNumLines() > 0) {
						lineTitles = result.getLine(0).getTitle();
						for (int j = 1; j < result.getNumLines(); j++) {
							mkLine = result.getLine(j);
							lineTitles += "--->：" + mkLine.getTitle();
						}
					}

					Map<String, Object> map = new HashMap<String, Object>();
					// The distance is divided by 1000.0 for the kilometre label, so a first plan
					// at 12500 reads 方案1(12.5公里).
					map.put("name", "方案" + (i + 1) + "("
							+ result.getDistance() / 1000.0 + "公里)");
					map.put("gjxx", lineTitles);
					list.add(map);

				}

				Log.v("list:", list.toString());
				// With zero plans the progress indicator is dismissed and no toast is shown.
				if (null != list && list.size() > 0) {
					into();
				} else {
					dismissProgress();
				}
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}

		});
		// Transit searches always run in the city 武汉, once the listener is registered.
		mSearch.transitSearch("武汉", stNode, enNode);

	}

	/**
	 * Called from the transit callback once list holds at least one plan.
	 */
	public void into() {
		dismissProgress();
		ECFSimpleAdapter adapter = new ECFSimpleAdapter(MapSearchActivity.this,
				list, R.layout.mapsearch_item,
				new String[] { "name", "gjxx" }, new int[] { R.id.txt_name,
						R.id.txt_xx }, null);
		ListView listview = (ListView) findViewById(R.id.list);
		listview.setAdapter(adapter);

		// 触摸监听事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(MapSearchActivity.this,
						HospitalIntroduce.class);
				// The plan's list position is sent as id, with type 1.
				intent.putExtra("id", position);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});

	}

	/**
	 * Created in onCreate before the search starts, filled only by the transit callback and read
	 * by into.
	 */
	List<Map<String, Object>> list;
	private MKSearch mSearch = null; // 搜索模块
}
