/*
 * Shows a fixed three-entry menu and routes a tapped entry to a screen chosen by the entry's
 * stored "id". Entries 1 and 2 first query the person table. If it has no rows, a toast is shown
 * and the person-add screen opens instead, with type 2 or 3 respectively. Entry 3 opens the
 * hospitalization log with no such check.
 */
package com.calvivio.hospital.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.OutpatientsActivity;
import com.calvivio.hospital.PersonAddActivity;
import com.calvivio.hospital.PhysicalExaminationActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.PersonDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiagnosisAndTreatActivity extends BaseActivity {
	List<Map<String, Object>> mylist = null;
	PersonDataBase db = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companion_list);
		db = PersonDataBase.getInstance(this);
		initCommonCtrl(true);
		mTop_main_text.setText("诊疗查询");
		addlist();
	}

	private void addlist() {

		try {

			mylist = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			// getpage branches on this "id" value, not on list position, so each id must match a
			// case there.
			map.put("id", 1);
			map.put("name", "体检");
			map.put("desc", "报告查询");
			map.put("pic", R.drawable.physicalexamination);
			mylist.add(map);

			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("id", 2);
			map1.put("name", "门诊");
			map1.put("desc", "报告查询");
			map1.put("pic", R.drawable.outpatientservice);
			mylist.add(map1);

			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("id", 3);
			map2.put("name", "住院");
			map2.put("desc", "费用查询");
			map2.put("pic", R.drawable.beinhospital);
			mylist.add(map2);

			// The key and view-id arrays pair up by index: "pic" goes to imgt, "name" to txtname
			// and "desc" to txtdesc.
			ECFSimpleAdapter listItem = new ECFSimpleAdapter(this, mylist,
					R.layout.diagnosisandtreat, new String[] { "pic", "name",
							"desc" }, new int[] { R.id.imgt, R.id.txtname,
							R.id.txtdesc }, null);

			ListView listview = (ListView) findViewById(R.id.list);
			listview.setAdapter(listItem);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 is the tapped position. The boxed Integer is read back through toString
					// and parseInt to give 1, 2 or 3.
					int id = Integer.parseInt(mylist.get(arg2).get("id")
							.toString());
					getpage(id);

				}
			});

		} catch (Exception ex) {
			// Any failure while building the list is only logged, so the screen may show no
			// entries or entries without a click handler.
			ex.printStackTrace();
		}

	}

	// 获取类型
	public void getpage(int id) {
		// An id with no matching case does nothing.
		switch (id) {
		case 1:
			// Only whether a first row exists matters here; no column of the row is read.
			Cursor groupCursor = db.query(PersonDataBase.PersonTableName, null,
					null, null, "istop desc");
			if (groupCursor == null || !groupCursor.moveToFirst()) {
				showToast("没有个人资料，请在个人资料中添加！");
				Intent intent = new Intent(this, PersonAddActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, PhysicalExaminationActivity.class);
				// "types" is sent as an int here, but entry 2 sends "types" as the String "0" in a
				// Bundle, so each receiver has to read it with the matching type.
				intent.putExtra("types", 0);
				startActivity(intent);
			}

			break;
		case 2:
			Cursor groupCursor2 = db.query(PersonDataBase.PersonTableName, null,
					null, null, "istop desc");
			if (groupCursor2 == null || !groupCursor2.moveToFirst()) {
				showToast("没有个人资料，请在个人资料中添加！");
				Intent intent = new Intent(this, PersonAddActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, OutpatientsActivity.class);
				Bundle data = new Bundle();
				data.putString("types", "0");
				intent.putExtras(data);
				startActivity(intent);
			}
			break;
		case 3:
			Intent intent = new Intent(this,
					BeHospitalizedLogActivity.class);
			startActivity(intent);
			break;
		}
	}
}
