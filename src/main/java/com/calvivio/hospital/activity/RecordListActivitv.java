/*
 * Lists every blood-sugar record in the local database under a fixed header. onCreate opens the
 * database, hides the l_yzm block and calls loadData, which copies the rq, time, diabetesmellitus
 * and type columns of each row into a map and binds the maps to record_item rows. The database
 * handle is closed in onDestroy.
 */
package com.calvivio.hospital.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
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
 * 血糖记录列表页面
 * 
 */
public class RecordListActivitv extends BaseActivity {

	/**
	 * One map per row, all values Strings keyed by column name; cleared at the start of each
	 * loadData.
	 */
	protected List<Map<String, Object>> mReusterData;
	RecordDataBase db = null;
	LinearLayout l_yzm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_list);
		initCommonCtrl(true);
		db = RecordDataBase.getInstance(this);
		mTop_main_text.setText("血糖记录");
		mReusterData = new ArrayList<Map<String, Object>>();
		l_yzm = (LinearLayout) findViewById(R.id.l_yzm);
		// The record_list layout holds this block, but this page never shows it.
		l_yzm.setVisibility(View.GONE);
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null)
			db.close();
	}

	/**
	 * Builds the rows from the diabetesmellitus table, oldest "rq" first, and binds them to the
	 * list under the recordlisthead header.
	 */
	public void loadData() {
		mReusterData.clear();
		// No selection, so every row; only rq is sorted, so the order of rows on the same day is
		// left to the database.
		Cursor groupCursor = db.query(RecordDataBase.DiabetesmellitusTableName,
				null, null, null, "rq asc");
		if (groupCursor != null) {
			while (groupCursor.moveToNext()) {
				Map<String, Object> group = new HashMap<String, Object>();
				// String.valueOf turns a null column into the text "null", which the row then
				// shows.
				group.put("rq", String.valueOf(groupCursor.getString(groupCursor
						.getColumnIndex("rq"))));
				group.put("time", String.valueOf(groupCursor.getString(groupCursor
						.getColumnIndex("time"))));
				group.put("diabetesmellitus", String.valueOf(groupCursor
						.getString(groupCursor.getColumnIndex("diabetesmellitus"))));
				group.put("type", String.valueOf(groupCursor.getString(groupCursor
						.getColumnIndex("type"))));
				mReusterData.add(group);
			}
			groupCursor.close();
		}

		// Keys and view ids pair by position: rq to txtrq, time to txttime, diabetesmellitus to
		// txtnum, type to txttype.
		ECFSimpleAdapter adapter = new ECFSimpleAdapter(this, mReusterData,
				R.layout.record_item, new String[] { "rq", "time",
						"diabetesmellitus", "type" }, new int[] { R.id.txtrq,
						R.id.txttime, R.id.txtnum, R.id.txttype }, null);
		ListView listview = (ListView) findViewById(R.id.list);

		// The header is added before setAdapter, which older ListView versions require.
		View v = getLayoutInflater().inflate(R.layout.recordlisthead, null);
		listview.addHeaderView(v);
		listview.setAdapter(adapter);
	}

}
