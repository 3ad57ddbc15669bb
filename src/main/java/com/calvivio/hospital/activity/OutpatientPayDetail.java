/*
 * Payment detail screen: it inflates its layout, finds text views for name, number, time, money
 * and result, and attaches a TotalPayAdapter to the list view over the list field.
 */
package com.calvivio.hospital.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.adapter.TotalPayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OutpatientPayDetail extends BaseActivity {

	private TextView tv_name, tv_number, tv_time, tv_money, tv_result;
	private ListView listview;
	private TotalPayAdapter adapter;

	/**
	 * The adapter is given this same list object, so rows added to it later need no new adapter.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outpatient_pay_detail);

		listview = (ListView) findViewById(R.id.lv_outpatient_pay_detail);
		tv_name = (TextView) findViewById(R.id.tv_outpatient_pay_detail_realname);
		tv_number = (TextView) findViewById(R.id.tv_outpatient_pay_detail_number);
		tv_time = (TextView) findViewById(R.id.tv_outpatient_pay_detail_time);
		tv_money = (TextView) findViewById(R.id.tv_outpatient_pay_detail_money);
		tv_result = (TextView) findViewById(R.id.tv_outpatient_pay_result);

		adapter = new TotalPayAdapter(OutpatientPayDetail.this, list);
		listview.setAdapter(adapter);

	}
}
