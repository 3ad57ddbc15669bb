/*
 * Form for adding a record whose map holds SBP, DBP and heartRate values, plus date, time, type
 * and a note. Date and time default to now and are changed through dialogs built in
 * onCreateDialog. The type comes back from RecordTypeActivity through onActivityResult. On
 * confirm, the filled map goes to a HypertensionRunnable on a new thread. The runnable reports
 * back through mHandler, which clears the progress indicator and picks a toast by msg.what.
 */
package com.calvivio.hospital.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calbedor.tools.CommonUtility;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.RecordDataBase;
import com.calvivio.hospital.thread.HypertensionRunnable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加记录
 * 
 */
@SuppressLint("HandlerLeak")
public class AddHypertensionActivity extends BaseActivity {
	/**
	 * One listener instance serves every clickable view and branches on the view id.
	 */
	ll_OnClick click;
	TextView txttype, txtrq, txttime;
	EditText ediss, edisz, edixl, edibz;
	ImageView imgok, imgclose;
	HypertensionRunnable hypertensionrunnable;
	RecordDataBase db;
	/**
	 * Reset on every onCreateDialog call, so each picker opens at the current date and time rather
	 * than at the last choice.
	 */
	Calendar c = null;
	String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addhypertension);
		initCommonCtrl(true);
		mTop_main_text.setText("健康管理");
		click = new ll_OnClick();
		db = RecordDataBase.getInstance(this);
		txttype = (TextView) findViewById(R.id.txttype);
		txttype.setOnClickListener(click);
		txtrq = (TextView) findViewById(R.id.txtrq);
		txtrq.setText(CommonUtility.getDTCurrentTimeString("yyyy-MM-dd"));
		txtrq.setOnClickListener(click);
		txttime = (TextView) findViewById(R.id.txttime);
		txttime.setText(CommonUtility.getDTCurrentTimeString("HH:mm"));
		txttime.setOnClickListener(click);
		ediss = (EditText) findViewById(R.id.ediss);
		edisz = (EditText) findViewById(R.id.edisz);
		edixl = (EditText) findViewById(R.id.edixl);
		edibz = (EditText) findViewById(R.id.edibz);
		imgok = (ImageView) findViewById(R.id.imageView1);
		imgok.setOnClickListener(click);
		imgclose = (ImageView) findViewById(R.id.imageView2);
		imgclose.setOnClickListener(click);
	}

	/**
	 * Called directly by the click handler, which calls show() on the result. Only ids 1 (date)
	 * and 2 (time) return a dialog; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		c = Calendar.getInstance();
		switch (id) {
		case 1:
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// DatePicker months are zero-based and both parts are zero-padded, so
							// month 0 and day 7 become "-01-07".
							int ms = month + 1;
							String m = String.valueOf(ms);
							if (ms < 10) {
								m = "0" + ms;
							}
							String d = String.valueOf(dayOfMonth);
							if (dayOfMonth < 10) {
								d = "0" + d;
							}
							time = new StringBuilder().append(year).append("-")
									.append(m).append("-").append(d).toString();
							// A positive difference means the picked date is after today. Example:
							// the day after today gives 1, so the field is reset to today.
							if (getDays(time, getStringDate()) > 0) {
								showToast("所选时间不能超过今天 ！");
								time = getStringDate();
							}
							txtrq.setText(time);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		case 2:
			dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Pads both parts to two digits, so 9:05 is shown as "09:05". The
							// final true argument selects 24-hour mode.
							txttime.setText(String.format("%02d:%02d", hourOfDay, minute));
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					true);
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 300 is handled; the request code is not checked. Any other result,
		// including a cancel, leaves the type unchanged.
		switch (resultCode) {
		case 300:
			String hname = data.getExtras().getString("name");
			if (hname != null && !hname.equals("")) {
				txttype.setText(hname);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class ll_OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txtrq:
				onCreateDialog(1).show();
				break;
			case R.id.txttime:
				onCreateDialog(2).show();
				break;
			case R.id.txttype:
				Intent intent = new Intent(mContext, RecordTypeActivity.class);
				startActivityForResult(intent, 10);
				break;
			case R.id.imageView1:
				// Heart rate is optional; an empty field is stored as "0".
				String xl;
				if (edixl.getText().toString() != null
						&& !edixl.getText().toString().equals("")) {
					xl = edixl.getText().toString();
				} else {
					xl = "0";
				}
				// Both SBP and DBP must be non-empty to save. Otherwise only a toast is shown and
				// nothing is sent.
				if (edisz.getText().toString() != null
						&& !edisz.getText().toString().equals("")
						&& ediss.getText().toString() != null
						&& !ediss.getText().toString().equals("")) {
					// All values are strings except createtime, which is the current time in epoch
					// milliseconds as a long.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("rq", txtrq.getText().toString());
					map.put("cardid", getIntent().getStringExtra("cardid")
							.toString());
					map.put("time", txttime.getText().toString());
					map.put("DBP", edisz.getText().toString());
					map.put("heartRate", xl);
					map.put("SBP", ediss.getText().toString());
					map.put("type", txttype.getText().toString());
					map.put("desc", edibz.getText().toString());
					map.put("cardid", getIntent().getStringExtra("cardid"));
					map.put("createtime", System.currentTimeMillis());
					showProgress();
					// Any earlier runnable is stopped before a new one replaces it, so repeated
					// taps leave only the newest instance referenced.
					if (hypertensionrunnable != null) {
						hypertensionrunnable.stop();
					}
					hypertensionrunnable = new HypertensionRunnable(mHandler,
							AddHypertensionActivity.this, map);
					new Thread(hypertensionrunnable).start();
				}else{
					showToast("带'*'的均为必填项，请填写完整信息！");
				}
				break;
			case R.id.imageView2:
				finish();
				break;
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity (the main
	 * thread), so these UI calls run on the UI thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			super.handleMessage(msg);
			// A what of 0 produces the "added and synced" toast; any other value produces the
			// plain "added" toast.
			if (msg.what == 0) {
				showToast("数据添加完成且已同步！");
			} else {
				showToast("数据添加完成!");
			}
		};
	};

	/**
	 * @param date1
	 *            需要比较的时间 需要正确的日期格式(yyyy-MM-dd)
	 * @param date2
	 *            被比较的时间
	 * @return 相差的天数(date1 - date2)，任一参数为空(null)或空串时返回0
	 */
	public static long getDays(String date1, String date2) {
		// Either argument null or empty yields 0, which the date check treats as "not after
		// today".
		if (date1 == null || date1.equals(""))
			return 0;
		if (date2 == null || date2.equals(""))
			return 0;
		// 转换为标准时间
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		Date mydate = null;
		try {
			date = myFormatter.parse(date1);
			mydate = myFormatter.parse(date2);
		} catch (Exception e) {
		}
		// Divides the millisecond gap by 86,400,000, truncating toward zero. Example: a date one
		// day after the other gives 86,400,000 / 86,400,000 = 1.
		long day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		return day;
	}

	/**
	 * Uses the same yyyy-MM-dd pattern that getDays parses, so the result can be passed straight
	 * to it.
	 */
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

}
