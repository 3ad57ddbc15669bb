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
		// The list and db handle are set up only when isNewIntent is set. It is then cleared, so
		// returning to this screen does not rebuild them.
		if (isNewIntent) {
			isNewIntent = false;
			mTop_main_text.setText("个人中心");
			db = PersonDataBase.getInstance(this);
			addlist();
		}
	}


	private void addlist() {
		// This catch covers the UTF-8 decode of outpatient.json. A failure prints the trace and
		// leaves the list without an adapter.
		try {
			String outpatient = StringUtility.getString(FileUtility
					.getAssetsFileStream(this, "outpatient.json"), "utf-8");
			mylist = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			// The "id" values 1, 2 and 4 are the cases getpage switches on. A new entry needs a
			// matching case there.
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
					// position indexes mylist directly, so mylist must stay in adapter order.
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
		switch (id) {
		case 1:// 我的资料
			SharedPreferences spf = getSharedPreferences("dl", 0);
			// "time" in the "dl" preferences is an "HH:mm" string. The gap from it to now is
			// measured in minutes.
			String time = spf.getString("time", "");
			Double times = 0.0;
			if (time != null && !time.equals("")) {
				String gap = getTwoHour(getStringDate(), time);
				times = Double.parseDouble(gap);
			} else {
				// -1 marks that no time was saved.
				times = -1.0;
			}
			Cursor groupCursor = db.query(PersonDataBase.PersonTableName, null,
					null, null, "istop desc");
			if (groupCursor != null && groupCursor.moveToFirst()) {
				// Login (type "4") opens when no time is saved or more than 20 minutes have
				// passed. For example, a saved "09:10" with now "09:45" gives 35.0. A saved time
				// later in the day than now is from the day before.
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
	 * This returns the current local time as "HH:mm", the same form getTwoHour compares.
	 */
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		String hour = dateString.substring(11, 13);
		String min = dateString.substring(14, 16);
		String dates = hour + ":" + min;
		return dates;
	}

	/**
	 * This returns the minutes from st2 to st1 as text such as "25.0", or "0" when they are equal.
	 * A st2 later in the day than st1 is taken as the day before.
	 */
	public static String getTwoHour(String st1, String st2) {
		String[] kk = null;
		String[] jj = null;
		kk = st1.split(":");
		jj = st2.split(":");
		String result;
		if (Integer.parseInt(kk[0]) < Integer.parseInt(jj[0])){
			// st2 is from the day before: a day is added to st1's hour.
			result = getTwoHour((Integer.parseInt(kk[0]) + 24) + ":" + kk[1], st2);
			return result;
		}
		else {
			double y = Double.parseDouble(kk[0]) * 60 + Double.parseDouble(kk[1]);
			double u = Double.parseDouble(jj[0]) * 60 + Double.parseDouble(jj[1]);
			if (y - u > 0)
				result = y - u + "";
			else if (y - u < 0)
				// The same hour, an earlier minute: st2 is from the day before.
				result = y - u + 24 * 60 + "";
			else
				result = "0";
			return result;
		}

	}

}
