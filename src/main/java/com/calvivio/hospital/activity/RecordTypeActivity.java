/*
 * Lets the user pick a record type and returns it to the calling screen. loadTypes reads every
 * name of the type table in _id order and closes the database; the names fill the list, and a tap
 * sends the chosen name back and finishes.
 */
package com.calvivio.hospital.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
 * 记录类型: lists the record types of record.db (早餐前, 早餐后, ...). A tap returns the chosen
 * name to the caller with result code 300 and the String extra "name".
 */
public class RecordTypeActivity extends BaseActivity {
	/**
	 * Not RESULT_OK, so the caller must test for 300 in onActivityResult.
	 */
	private static final int RESULT_TYPE = 300;
	List<Map<String, Object>> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordtype_list);
		initCommonCtrl(true);
		mTop_main_text.setText("选择类型");
		// Read once; the list is not refreshed while the screen is open.
		mData = loadTypes();

		ListView listview = (ListView) findViewById(R.id.list);
		listview.setAdapter(new ECFSimpleAdapter(this, mData, R.layout.recordtype_item,
				new String[] { "name" }, new int[] { R.id.txttype }, null));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The list has no header view, so the tap position indexes mData directly; adding
				// a header would shift it by one.
				intent.putExtra("name", mData.get(position).get("name").toString());
				setResult(RESULT_TYPE, intent);
				finish();
			}
		});
	}

	/** The types in the order they were seeded. */
	private List<Map<String, Object>> loadTypes() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		RecordDataBase db = RecordDataBase.getInstance(this);
		Cursor cursor = db.query(RecordDataBase.RecordTypeTableName, null, null, null, "_id asc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				// A null name becomes the text "null".
				map.put("name", String.valueOf(cursor.getString(cursor.getColumnIndex("name"))));
				list.add(map);
			}
			cursor.close();
		}
		// Closed at once, since nothing else on this screen uses the database.
		db.close();
		return list;
	}
}
