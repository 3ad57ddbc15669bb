/*
 * Shows the personal center menu and opens the screen for the tapped entry. onResume builds the
 * three-item list once per new intent and opens the person database. Tapping the profile entry
 * goes to login when no person is stored or the saved login time is missing or more than 20
 * minutes old; otherwise it opens the person list. The collection and reservation entries open
 * their screens directly.
 */
package com.calvivio.hospital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.StringUtility;
import com.calvivio.hospital.activity.login;
import com.calvivio.hospital.dao.PersonDataBase;

import java.io.UnsupportedEncodingException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心界面
 */
public class PersonalcenterActivity extends BaseActivity {
	// 个人中心listview集合
	List<Map<String, Object>> mylist = null;
	/**
	 * Set in onResume before the list exists, so getpage can always query it when a row is tapped.
	 */
	PersonDataBase db = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalcenter);
		initCommonCtrl(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isNewIntent) {
			// Clearing the flag stops the list from being rebuilt when the screen resumes again
			// without a new intent.
			isNewIntent = false;
			mTop_main_text.setText("个人中心");
			db = PersonDataBase.getInstance(this);
			addlist();
		}
	}


	private void addlist() {
		try {
			StringUtility.getString(FileUtility
					.getAssetsFileStream(this, "outpatient.json"), "utf-8");
			mylist = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			// The "id" values 1, 2 and 4 are what getpage switches on; the list order does not
			// matter.
			map.put("id", 1);
			map.put("name", "我的资料");
			map.put("pic", R.drawable.myinformation);
			mylist.add(map);
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("id", 2);
			map1.put("name", "我的收藏");
			map1.put("pic", R.drawable.mycollect);
			mylist.add(map1);
			Map<String, Object> map4 = new HashMap<String, Object>();
			map4.put("id", 4);
			map4.put("name", "我的预约");
			map4.put("pic", R.drawable.reserve);
			mylist.add(map4);
			ECFSimpleAdapter adapter = new ECFSimpleAdapter(this, mylist,
					R.layout.personalcenteritem, new String[] { "name", "pic" },
					new int[] { R.id.textView1, R.id.imageView1 }, null);
			ListView listview = (ListView) findViewById(R.id.list);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					// The tapped position indexes mylist, so the id comes from the tapped row's
					// map.
					int id = Integer.parseInt(mylist.get(position).get("id")
							.toString());
					getpage(id);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 跳转页面
	public void getpage(int id) {
		// Ids without a case, including 3, do nothing.
		switch (id) {
		case 1:// 我的资料
			SharedPreferences spf = getSharedPreferences("dl", MODE_PRIVATE);
			// "time" in the "dl" preferences is a "yyyy-MM-dd HH:mm" string. The gap from it to now
			// is measured in minutes.
			String time = spf.getString("time", "");
			Double times = 0.0;
			if (time != null && !time.equals("")) {
				String gap = getTwoHour(getStringDate(), time);
				times = Double.parseDouble(gap);
			} else {
				// -1.0 marks a missing saved time, which always leads to login below.
				times = -1.0;
			}
			// Only whether any person row exists matters here; an empty table always leads to
			// login.
			Cursor groupCursor = db.query(PersonDataBase.PersonTableName, null,
					null, null, "istop desc");
			if (groupCursor != null && groupCursor.moveToFirst()) {
				// Login (type "4") opens when no time is saved or more than 20 minutes have
				// passed. For example, a saved "09:10" with now "09:45" the same day gives 35.0.
				if (times == -1 || times > 20) {
					Intent intent = new Intent(PersonalcenterActivity.this,
							login.class);
					intent.putExtra("type", "4");
					startActivity(intent);
				} else {
					Intent intent1 = new Intent(PersonalcenterActivity.this,
							PersonlistActivity.class);
					startActivity(intent1);
				}
			} else {
				Intent intent = new Intent(PersonalcenterActivity.this,
						login.class);
				intent.putExtra("type", "4");
				startActivity(intent);

			}
			break;
		case 2:// 我的收藏
			Intent intent2 = new Intent(PersonalcenterActivity.this,
					CollectActivity.class);
			startActivity(intent2);
			break;
		case 4:// 我的预约
			Intent intent4 = new Intent(PersonalcenterActivity.this,ReserveActivity.class);
			startActivity(intent4);
			break;
		default:
			break;
		}
	}

	/**
	 * This returns the current local date and time as "yyyy-MM-dd HH:mm", the same form
	 * getTwoHour compares.
	 */
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		String hour = dateString.substring(11, 13);
		String min = dateString.substring(14, 16);
		return dateString.substring(0, 11) + hour + ":" + min;
	}

	/**
	 * This returns the minutes from st2 to st1 (both "yyyy-MM-dd HH:mm") as text such as "25.0",
	 * or "0" when the gap is not positive.
	 */
	public static String getTwoHour(String st1, String st2) {
		// Both strings must match this pattern; otherwise parse with a ParsePosition returns null
		// and getTime throws a NullPointerException.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String result;
		// Epoch milliseconds divided by 60000 give minutes, so 09:40 and 10:05 on the same day
		// differ by 25.0, and gaps across days are counted too.
		double y = format.parse(st1, new ParsePosition(0)).getTime() / 60000.0;
		double u = format.parse(st2, new ParsePosition(0)).getTime() / 60000.0;
		if (y - u > 0)
			result = y - u + "";
		else
			result = "0";
		return result;

	}

}
