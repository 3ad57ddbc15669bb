/*
 * Runs a per-day fee query for one admission number. query stores the chosen day in queryDate,
 * deletes that day's cached rows from both daily tables and starts Check_cost_dateRunnable, which
 * answers through mHandler. The handler fills the five totals, or clears them and shows a toast.
 * It then always calls loadTypes, which reads the day's charge lines for num and queryDate from
 * the local detail table, sums them per fee type and fills the list. Each step opens and closes
 * the database itself. The single dateRunnable field keeps only the latest query, which onDestroy
 * stops.
 */
package com.calvivio.hospital.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.BeInHospitalDataBase;
import com.calvivio.hospital.thread.Check_cost_dateRunnable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 每日清单: the charges of one day for the admission number passed as the "number" extra. The day
 * starts at the "time" extra (the admission date, yyyy-MM-dd) and can be changed with txt_riqi;
 * img_ok queries it with Check_cost_dateRunnable. The day's totals fill the text views and its
 * charge lines, summed per fee type, fill the list; a tap on the list opens cost_date_list for
 * that day.
 */
@SuppressLint("HandlerLeak")
public class Check_cost_date extends BaseActivity implements View.OnClickListener {
	String num;
	TextView txt_riqi;
	ImageView img_ok;
	TextView txt_feiyongheji, txt_zifeiheji, txt_dangriyue, txt_yujiaokuan, txt_feiyogzongji;
	ListView listview;
	Check_cost_dateRunnable dateRunnable;
	/** The day of the last query, passed on to cost_date_list. */
	String queryDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.costdate);
		initCommonCtrl(true);
		mTop_main_text.setText("每日清单");
		num = getIntent().getStringExtra("number");

		txt_riqi = (TextView) findViewById(R.id.txt_riqi);
		img_ok = (ImageView) findViewById(R.id.img_ok);
		txt_feiyongheji = (TextView) findViewById(R.id.txt_feiyongheji);
		txt_zifeiheji = (TextView) findViewById(R.id.txt_zifeiheji);
		txt_dangriyue = (TextView) findViewById(R.id.txt_dangriyue);
		txt_yujiaokuan = (TextView) findViewById(R.id.txt_yujiaokuan);
		txt_feiyogzongji = (TextView) findViewById(R.id.txt_feiyogzongji);
		listview = (ListView) findViewById(R.id.list);
		txt_riqi.setOnClickListener(this);
		img_ok.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Check_cost_date.this, cost_date_list.class);
				intent.putExtra("number", num);
				intent.putExtra("time", queryDate);
				startActivity(intent);
			}
		});

		// An absent or blank "time" falls back to today's date in yyyy-MM-dd.
		String time = getIntent().getStringExtra("time");
		if (time == null || time.trim().equals("")) {
			time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		}
		txt_riqi.setText(time);
		// The first query runs at once, so the starting day shows without a tap.
		query();
	}

	@Override
	protected void onDestroy() {
		if (dateRunnable != null) {
			dateRunnable.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_riqi:
			showDatePicker();
			break;
		case R.id.img_ok:
			query();
			break;
		default:
			break;
		}
	}

	/** Opens a date picker on the shown day and writes the chosen day back as yyyy-MM-dd. */
	private void showDatePicker() {
		Calendar c = Calendar.getInstance();
		try {
			// If the shown text does not parse, the calendar keeps today and the picker opens
			// there.
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(txt_riqi.getText().toString()));
		} catch (Exception e) {
			// keeps today
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				// The dialog's month is 0-based like Calendar's, so it is set directly; the fourth
				// month arrives as 3 and is written as -04-.
				picked.set(year, month, dayOfMonth);
				// Picking a date changes only the text; no query runs until img_ok is tapped.
				txt_riqi.setText(new SimpleDateFormat("yyyy-MM-dd").format(picked.getTime()));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Drops the rows stored by an earlier query of the same day, since the runnable only
	 * inserts, then fetches the day again.
	 */
	private void query() {
		queryDate = txt_riqi.getText().toString();
		BeInHospitalDataBase db = BeInHospitalDataBase.getInstance(this);
		// Both deletes must use the same day string that the runnable inserts with; otherwise a
		// repeated query of one day would add its lines twice to the per-type sums.
		db.delete(BeInHospitalDataBase.ZyEveryDayInventoryDetailInfoTableName,
				"zyno=? and jzdate=?", new String[] { num, queryDate });
		db.delete(BeInHospitalDataBase.yEveryDayInventoryInfoTableName,
				"zyno=? and jfdate=?", new String[] { num, queryDate });
		db.close();

		showProgress();
		// Stopping the earlier runnable keeps only the latest query tracked.
		if (dateRunnable != null) {
			dateRunnable.stop();
		}
		dateRunnable = new Check_cost_dateRunnable(mHandler, this, num, queryDate);
		new Thread(dateRunnable).start();
	}

	/**
	 * 1 carries the day's summary map; -1 and 0 carry the text to show and clear the screen.
	 */
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			if (msg.what == 1) {
				Map<String, String> maps = (Map<String, String>) msg.obj;
				// Every total goes through money, so a missing key shows 0.0元 and never "null元".
				txt_feiyongheji.setText(money(maps.get("daytotalfee")));
				txt_zifeiheji.setText(money(maps.get("zftotalfee")));
				txt_dangriyue.setText(money(maps.get("daybalance")));
				txt_yujiaokuan.setText(money(maps.get("preliminaryfee")));
				txt_feiyogzongji.setText(money(maps.get("totalfee")));
			} else {
				showToast(String.valueOf(msg.obj));
				txt_feiyongheji.setText("");
				txt_zifeiheji.setText("");
				txt_dangriyue.setText("");
				txt_yujiaokuan.setText("");
				txt_feiyogzongji.setText("");
			}
			// loadTypes runs even after a failure and lists whatever detail rows are stored for
			// the day, possibly none.
			loadTypes();
		}
	};

	/** A blank or "null" amount shows as 0.0元. */
	private static String money(String value) {
		// e.g. " 12.3 " becomes "12.3元", and null, blank or "null" become "0.0元".
		if (value == null || value.trim().equals("") || value.trim().equals("null")) {
			return "0.0元";
		}
		return value.trim() + "元";
	}

	/** Lists the stored charge lines of the queried day, summed per fee type. */
	private void loadTypes() {
		// LinkedHashMap keeps the fee types in the order they first appear by _id, so the list
		// follows insertion order.
		Map<String, Double> sums = new LinkedHashMap<String, Double>();
		BeInHospitalDataBase db = BeInHospitalDataBase.getInstance(this);
		Cursor cursor = db.query(BeInHospitalDataBase.ZyEveryDayInventoryDetailInfoTableName,
				null, "zyno=? and jzdate=?", new String[] { num, queryDate }, "_id asc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String type = cursor.getString(cursor.getColumnIndex("feetype"));
				double money = 0;
				try {
					// A null or non-numeric money string makes parseDouble throw, and the line
					// counts as 0.
					money = Double.parseDouble(cursor.getString(cursor.getColumnIndex("money")));
				} catch (Exception e) {
					// a blank amount counts as 0
				}
				Double sum = sums.get(type);
				// e.g. lines (西药, 10.5), (检查, 20), (西药, 4.5) give 西药 15.0 then 检查 20.0, shown as
				// 15.00元 and 20.00元.
				sums.put(type, sum == null ? money : sum + money);
			}
			cursor.close();
		}
		db.close();

		DecimalFormat df = new DecimalFormat("0.00");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Double> e : sums.entrySet()) {
			Map<String, Object> row = new HashMap<String, Object>();
			// A null fee type forms its own group and shows as "null".
			row.put("feetype", String.valueOf(e.getKey()));
			row.put("money", df.format(e.getValue()) + "元");
			rows.add(row);
		}
		ECFSimpleAdapter adapter = new ECFSimpleAdapter(this, rows, R.layout.item_costdate,
				new String[] { "feetype", "money" }, new int[] { R.id.name_type, R.id.go_date },
				null);
		listview.setAdapter(adapter);
	}
}
