/*
 * onCreate binds the views, registers this activity as the click listener of the four buttons, and
 * calls load(). load() reads the patient-table row whose zyno equals the number extra and fills
 * seven text views. findViews must run before load, because it creates mylist, opens db and reads
 * num. onClick builds each Intent from num and the text already shown on screen, so it passes the
 * formatted values, not the raw columns.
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

/**
 * Inpatient summary for the admission number passed as the "number" extra; the buttons open cost
 * pages for that same number, and 预交款 the top-up with its name, number and balance.
 */
public class HospitalMessage extends BaseActivity implements View.OnClickListener{
	ImageButton button_check_cost_type;
	ImageButton button_check_cost_date;
	ImageButton button_check_cost_history;
	ImageButton button_prepaid;

	TextView txt_zhangshangyue;
	TextView txt_zhuyuanriqi;
	TextView txt_chuyuanriqi;
	TextView txt_gongfeileixing;
	TextView txt_kesi;                              //科室
	TextView txt_zhuyuanhao;
	TextView txt_name;
	String num;
	String time;
	Map<String,Object> mylist = null;
	BeInHospitalDataBase db;
	@Override
	public void onCreate(Bundle savedInStance) {
		super.onCreate(savedInStance);
		setContentView(R.layout.hospitalmessage);
		this.initCommonCtrl(true);
		mTop_main_text.setText("住院信息");
		findViews();                        
		setOnClick(button_check_cost_type,button_check_cost_date,button_check_cost_history,button_prepaid);
		load();
	}
	     
	/**
	 * Registers this activity on each given view; onClick tells them apart by view id.
	 */
	private void setOnClick(View ... views) {
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}
	
	private void findViews() {
		button_check_cost_type = (ImageButton)findViewById(R.id.button_check_cost_type);
		button_check_cost_date = (ImageButton)findViewById(R.id.button_check_cost_date);
		button_check_cost_history = (ImageButton)findViewById(R.id.button_check_cost_history);
		button_prepaid = (ImageButton)findViewById(R.id.button_prepaid);
		
		txt_zhangshangyue = (TextView)findViewById(R.id.txt_zhangshangyue);
		txt_zhuyuanriqi = (TextView)findViewById(R.id.txt_zhuyuanriqi);
		txt_chuyuanriqi = (TextView)findViewById(R.id.txt_chuyuanriqi);
		txt_gongfeileixing = (TextView)findViewById(R.id.txt_gongfeileixing);
		txt_kesi = (TextView)findViewById(R.id.txt_kesi);
		txt_zhuyuanhao = (TextView)findViewById(R.id.txt_zhuyuanhao);
		txt_name = (TextView)findViewById(R.id.txt_name);
		
		mylist = new HashMap<String,Object>();
		db = BeInHospitalDataBase.getInstance(this);
		// num stays null when the "number" extra is absent; it serves as both the query key and
		// the number every button passes on.
		num = getIntent().getStringExtra("number");
		
	}
	
	private void load() {
		mylist.clear();
		Cursor cs = db.query(BeInHospitalDataBase.PatientInfoTableName, null, "zyno=?", new String[]{num}, "");
		// Only the first matching row is shown; with no match the text views keep their layout
		// text.
		if(cs!=null&&cs.moveToPosition(0)) {
			// String.valueOf turns a null column into the text "null".
			txt_zhangshangyue.setText(String.valueOf(cs.getString(cs.getColumnIndex("balance"))));
			// Keeps the first 10 characters, the date part of a "yyyy-MM-dd HH:mm:ss" value. A
			// null column becomes the text "null", and an indate shorter than 10 characters throws
			// StringIndexOutOfBoundsException. outdate is empty while the patient is still in
			// hospital, and then shows empty.
			txt_zhuyuanriqi.setText(String.valueOf(cs.getString(cs.getColumnIndex("indate"))).substring(0, 10));
			String outdate = String.valueOf(cs.getString(cs.getColumnIndex("outdate")));
			// Any value shorter than 10 characters shows as empty, including the "null" text from
			// a null column.
			txt_chuyuanriqi.setText(outdate.length() < 10 ? "" : outdate.substring(0, 10));
			txt_gongfeileixing.setText(String.valueOf(cs.getString(cs.getColumnIndex("properties"))));
			txt_kesi.setText(String.valueOf(cs.getString(cs.getColumnIndex("deptname"))));
			txt_zhuyuanhao.setText(String.valueOf(cs.getString(cs.getColumnIndex("zyno"))));
			txt_name.setText(String.valueOf(cs.getString(cs.getColumnIndex("name"))));
		}
		cs.close();
        // The cursor is closed before the database it reads from.
        db.close();
		
	}
	
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()) {
		case R.id.button_check_cost_type:
			intent.setClass(HospitalMessage.this, Check_cost_type.class);
			intent.putExtra("number", num);
			break;
		case R.id.button_check_cost_date:
			intent.setClass(HospitalMessage.this, Check_cost_date.class);
			intent.putExtra("number",num);
			// Sends the admission date as displayed, already cut to 10 characters.
			intent.putExtra("time", txt_zhuyuanriqi.getText().toString());
			break;
		case R.id.button_check_cost_history:
			intent.setClass(HospitalMessage.this, Check_cost_history.class);
			intent.putExtra("number", num);
			break;
		case R.id.button_prepaid:
			intent.setClass(HospitalMessage.this, Account_prepaid.class);
			intent.putExtra("name", txt_name.getText().toString());
			intent.putExtra("number", num);
			// Sends the balance as displayed text, which is "null" when the column was null.
			intent.putExtra("yue", txt_zhangshangyue.getText().toString());
			break;
		// Any other id opens nothing, so the empty Intent is never started.
		default:
			// 没有对应页面，不启动
			return;
		}
		startActivity(intent);
	}
}
