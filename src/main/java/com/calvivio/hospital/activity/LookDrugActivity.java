/*
 * Lists the medicine entries whose name contains a search keyword, and lets the user search again
 * or open one entry. The first keyword arrives as the key intent extra. The search button replaces
 * the key field with the edit box text and reruns loadData. loadData queries the drug table with a
 * LIKE pattern, fills mReusterData with each name minus its first character, and binds the list. A
 * tap on a row opens MedicineActivity with the row's list position and the current key. The
 * database handle is closed in onDestroy.
 */
package com.calvivio.hospital.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.MedicineActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.MedicinesDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询项目价格等信息
 * 
 */
public class LookDrugActivity extends BaseActivity {

	ListView aft = null;
	ImageView imgadd;
	ImageView imglook;
	EditText edilook;
	MedicinesDataBase db = null;
	protected List<Map<String, Object>> mReusterData;
	String key = "";// 查询关键字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_list);
		initCommonCtrl(true);
		db = MedicinesDataBase.getInstance(this);
		mTop_main_text.setText("项目价格");
		mReusterData = new ArrayList<Map<String, Object>>();

		// loadData builds its query from this field, so it is set before the first call.
		key = getIntent().getStringExtra("key");
		
		loadData(key);

		imglook = (ImageView) findViewById(R.id.imgdoctor);
		edilook = (EditText) findViewById(R.id.editdoctor);

		imglook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				key = edilook.getText().toString(); // 获取关键字

				// An empty box only shows a toast, and the list from the previous search stays.
				if (key == null || key.equals("")) {
					showToast("请填写您要查找的信息！");
				} else {
					loadData(key);
				}

			}// 查询
		});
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

	/**
	 * 填充项目信息
	 */
	public void loadData(String keys) {
		// Cleared so that each search replaces the previous results.
		mReusterData.clear();

		// 转义单引号，防止拼接进 SQL 语句时被注入
		String escapedKey = key == null ? null : key.replace("'", "''");
		// With key abc the statement ends in where name like '%abc%', which matches the keyword
		// anywhere in the name.
		String sql = "select * from " + MedicinesDataBase.DrugTableName
				+ " where name like '%" + escapedKey + "%'";
		Cursor groupCursor = db.query(sql);
		if (groupCursor != null) {
			if (groupCursor.moveToFirst()) {
				while (!groupCursor.isAfterLast()) {

					Map<String, Object> group = new HashMap<String, Object>();
					group.put(
							"_id",
							String.valueOf(groupCursor.getString(groupCursor
									.getColumnIndex("_id"))));
					// The stored name is shown without its first character, so a stored value of
					// xabc is listed as abc.
					group.put(
							"names",
							String.valueOf(groupCursor.getString(groupCursor
									.getColumnIndex("name"))).substring(1));
					mReusterData.add(group);
					groupCursor.moveToNext();
				}
			}
		}
		ECFSimpleAdapter adapter = new ECFSimpleAdapter(this, mReusterData,
				R.layout.project, new String[] { "names" },
				new int[] { R.id.txtmc }, null);
		ListView listview = (ListView) findViewById(R.id.list);
		listview.setAdapter(adapter);
		// Each load sets the listener again, replacing the previous one.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int id,
					long arg3) {
				Intent intent = new Intent(LookDrugActivity.this,
						MedicineActivity.class);
				Bundle bundle = new Bundle();
				// The id extra is the tapped list position, not the row's _id. name carries the
				// search keyword, not the tapped name, and type is sent as the string 5.
				bundle.putInt("id", id);
				bundle.putString("name", key);
				bundle.putString("type",String.valueOf(5));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

}
