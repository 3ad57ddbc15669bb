/*
 * Shows one inpatient record from the patient-info table and opens the cost screens for it. The
 * record key comes from the "number" Intent extra and is matched against the zyno column. onCreate
 * must call findViews before load, because findViews assigns the text views, the database handle
 * and num. load fills the text views from the first matching row. onClick then hands num, plus
 * some of that displayed text, to whichever screen the tapped button opens.
 */
package com.calvivio.hospital.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.BeInHospitalDataBase;

import java.util.HashMap;
import java.util.Map;

public class CopyOfHospitalMessage extends BaseActivity implements View.OnClickListener {

	ImageButton button_check_cost_type;
	ImageButton button_check_cost_date;
	ImageButton button_check_cost_history;
	ImageButton button_prepaid;
	TextView txt_zhangshangyue;
	TextView txt_zhuyuanriqi;
	TextView txt_chuyuanriqi;
	TextView txt_gongfeileixing;
	TextView txt_kesi;
	TextView txt_zhuyuanhao;
	TextView txt_name;
	Map<String, Object> mylist = null;
	BeInHospitalDataBase db;
	/**
	 * Record key read once in findViews. It is used as the zyno query argument and is put into
	 * each button's Intent as "number".
	 */
	String num;
	String time;

	@Override
	public void onCreate(Bundle savedInStance) {
		super.onCreate(savedInStance);
		setContentView(R.layout.hospitalmessage);

		initCommonCtrl(true);
		mTop_main_text.setText("住院信息");
		findViews();
		setOnClick(button_check_cost_type, button_check_cost_date,
				button_check_cost_history, button_prepaid);
		// Runs last so that db, num and every text view are already assigned.
		load();
	}

	/**
	 * Registers this activity as the click listener of each view passed in; onClick then
	 * dispatches on the view id.
	 */
	private void setOnClick(View... views) {
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}

	private void findViews() {
		button_check_cost_type = (ImageButton) this
				.findViewById(R.id.button_check_cost_type);
		button_check_cost_date = (ImageButton) this
				.findViewById(R.id.button_check_cost_date);
		button_check_cost_history = (ImageButton) this
				.findViewById(R.id.button_check_cost_history);
		button_prepaid = (ImageButton) this.findViewById(R.id.button_prepaid);
		txt_zhangshangyue = (TextView) findViewById(R.id.txt_zhangshangyue);
		txt_zhuyuanriqi = (TextView) findViewById(R.id.txt_zhuyuanriqi);
		txt_chuyuanriqi = (TextView) findViewById(R.id.txt_chuyuanriqi);
		txt_gongfeileixing = (TextView) findViewById(R.id.txt_gongfeileixing);
		txt_kesi = (TextView) findViewById(R.id.txt_kesi);
		txt_zhuyuanhao = (TextView) findViewById(R.id.txt_zhuyuanhao);
		txt_name = (TextView) findViewById(R.id.txt_name);
		mylist = new HashMap<String, Object>();
		db = BeInHospitalDataBase.getInstance(CopyOfHospitalMessage.this);
		num = this.getIntent().getStringExtra("number");
	}

	// 加载参数
	private void load() {
		mylist.clear();
		// Selects all columns of the rows whose zyno equals num. Only the first row is shown.
		Cursor groupCursor = db.query(BeInHospitalDataBase.PatientInfoTableName,
				null, "zyno=?", new String[] { num }, "");
		// An empty result fails moveToPosition(0), so the text views keep their layout text.
		if (groupCursor != null && groupCursor.moveToPosition(0)) {
			// String.valueOf turns a null column into the text "null".
			txt_zhangshangyue.setText(String.valueOf(groupCursor
					.getString(groupCursor.getColumnIndex("balance"))));
			// Keeps the first ten characters of the stored date, so indate must be at least ten
			// characters long. outdate is empty while the patient is still in hospital.
			txt_zhuyuanriqi
					.setText(String.valueOf(groupCursor.getString(
							groupCursor.getColumnIndex("indate")))
							.substring(0, 10));
			String outdate = String.valueOf(groupCursor.getString(
					groupCursor.getColumnIndex("outdate")));
			// A null outdate becomes "null", which is four characters, so it shows blank. A
			// nineteen-character timestamp keeps its first ten characters.
			txt_chuyuanriqi
					.setText(outdate.length() < 10 ? "" : outdate.substring(0, 10));
			txt_gongfeileixing.setText(String.valueOf(groupCursor
					.getString(groupCursor.getColumnIndex("properties"))));

			txt_kesi.setText(String.valueOf(groupCursor.getString(groupCursor
					.getColumnIndex("deptname"))));
			txt_zhuyuanhao.setText(String.valueOf(groupCursor.getString(groupCursor
					.getColumnIndex("zyno"))));
			txt_name.setText(String.valueOf(groupCursor.getString(groupCursor
					.getColumnIndex("name"))));
		}
		// Both the cursor and the database are closed once the row is copied into the views; later
		// clicks read only the view text.
		groupCursor.close();
		db.close();
	}

	@Override
	public void onClick(View v) {
		// One Intent serves every button; each case sets the target class and its extras before
		// the shared startActivity.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.button_check_cost_type:
			intent.setClass(CopyOfHospitalMessage.this, Check_cost_type.class);
			intent.putExtra("number", num);
			break;
		case R.id.button_check_cost_date:
			intent.setClass(CopyOfHospitalMessage.this, Check_cost_date.class);
			intent.putExtra("number", num);
			// Sends the admission date as displayed, already cut to ten characters.
			intent.putExtra("time", txt_zhuyuanriqi.getText().toString());
			break;
		case R.id.button_check_cost_history:
			intent.setClass(CopyOfHospitalMessage.this, Check_cost_history.class);
			intent.putExtra("number", num);
			break;
		case R.id.button_prepaid:
			intent.setClass(CopyOfHospitalMessage.this, Account_prepaid.class);
			intent.putExtra("name", txt_name.getText().toString());
			intent.putExtra("number", num);
			// The balance is passed as the text currently shown, not read again from the database.
			intent.putExtra("yue", txt_zhangshangyue.getText().toString());
			break;
		default:
			break;
		}
		startActivity(intent);
	}

}
