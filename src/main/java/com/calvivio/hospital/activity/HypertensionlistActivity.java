/*
 * Shows the stored blood-pressure records as a list under a fixed header row. onCreate sets the
 * title, hides the l_yzm panel, opens the record database and calls loadData. loadData reads every
 * row of the hypertension table in rq order into mReusterData and binds it to the list through an
 * adapter. The database handle opened in onCreate is closed in onDestroy.
 */
package com.calvivio.hospital.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.RecordDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高血压记录列表页面
 * 
 */
public class HypertensionlistActivity extends BaseActivity {

	ListView aft = null;
	protected List<Map<String, Object>> mReusterData;
	/**
	 * Obtained in onCreate before loadData runs, and loadData needs it to be set.
	 */
	RecordDataBase db = null;
	LinearLayout l_yzm;
	ImageView imgadd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_list);
		initCommonCtrl(true);
		db = RecordDataBase.getInstance(this);
		mTop_main_text.setText("血压记录");
		mReusterData = new ArrayList<Map<String, Object>>();
		l_yzm = (LinearLayout) findViewById(R.id.l_yzm);
		l_yzm.setVisibility(View.GONE);
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null)
			db.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void loadData() {
		// Cleared first so that a second call rebuilds the rows instead of appending to them.
		mReusterData.clear();
		Cursor groupCursor = db.query(RecordDataBase.HypertensionTableName,
				null, null, null, "rq asc");
		if (groupCursor != null) {
			if (groupCursor.moveToFirst()) {
				while (!groupCursor.isAfterLast()) {
					// Each column is read as text, and String.valueOf turns a null column into the
					// text null instead of failing.
					Map<String, Object> group = new HashMap<String, Object>();
					group.put(
							"_id",
							String.valueOf(groupCursor.getString(groupCursor
									.getColumnIndex("_id"))));
					group.put(
							"rq",
							String.valueOf(groupCursor.getString(groupCursor
									.getColumnIndex("rq"))));
					group.put(
							"time",
							String.valueOf(groupCursor.getString(groupCursor
									.getColumnIndex("time"))));
					// The SBP key holds three readings joined by slashes, so a row with SBP 120,
					// DBP 80 and heart rate 72 shows as 120/80/72 in txtnum.
					group.put("SBP", String.valueOf(groupCursor
							.getString(
									groupCursor.getColumnIndex("SBP"))).toString()
							+ "/"
							+ String.valueOf(groupCursor.getString(groupCursor
									.getColumnIndex("DBP")))
							+ "/"
							+ String.valueOf(groupCursor.getString(groupCursor
									.getColumnIndex("heartRate"))));

					group.put(
							"type",
							String.valueOf(groupCursor.getString(groupCursor
									.getColumnIndex("type"))));
					mReusterData.add(group);
					groupCursor.moveToNext();
				}
			}
		}

		// Only rq, time, SBP and type are shown, and _id stays in the map without a view.
		ECFSimpleAdapter adapter = new ECFSimpleAdapter(this, mReusterData,
				R.layout.record_item, new String[] { "rq", "time", "SBP",
						"type" }, new int[] { R.id.txtrq, R.id.txttime,
						R.id.txtnum, R.id.txttype }, null);
		ListView listview = (ListView) findViewById(R.id.list);

		View v = getLayoutInflater().inflate(R.layout.hypertensionlishead, null);
		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		listview.addHeaderView(v);
		listview.setAdapter(adapter);
	}

}
