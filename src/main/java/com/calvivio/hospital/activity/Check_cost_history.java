/*
 * Fetches the deposit history of one admission number on a background thread with
 * ZyFeeHistoryRunnable. mHandler turns each server row into display strings and binds them with
 * ECFSimpleAdapter. onDestroy stops the runnable.
 */
package com.calvivio.hospital.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.thread.ZyFeeHistoryRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缴费记录: the deposits paid for the admission number passed as the "number" extra, fetched by
 * ZyFeeHistoryRunnable.
 */
@SuppressLint("HandlerLeak")
public class Check_cost_history extends BaseActivity {
	String num;
	ListView listview;
	ZyFeeHistoryRunnable historyRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_list);
		initCommonCtrl(true);
		mTop_main_text.setText("缴费记录");
		num = getIntent().getStringExtra("number");
		TextView txtrq = (TextView) findViewById(R.id.txt_rq);
		txtrq.setText("住院号：" + num);
		listview = (ListView) findViewById(R.id.list);

		showProgress();
		historyRunnable = new ZyFeeHistoryRunnable(mHandler, this, num);
		new Thread(historyRunnable).start();
	}

	@Override
	protected void onDestroy() {
		if (historyRunnable != null) {
			historyRunnable.stop();
		}
		super.onDestroy();
	}

	/**
	 * 1 carries the server rows (jydate, cardno, lx, money); 0 carries the text to show.
	 */
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			if (msg.what == 1) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				// When what is 1, obj must be a list of maps; an empty list leaves the list view
				// empty.
				for (Map<String, Object> item : (List<Map<String, Object>>) msg.obj) {
					Map<String, Object> row = new HashMap<String, Object>();
					// String.valueOf turns a missing key into the text "null", and trim removes
					// surrounding whitespace.
					row.put("jydate", String.valueOf(item.get("jydate")).trim());
					row.put("cardno", String.valueOf(item.get("cardno")).trim());
					row.put("lx", String.valueOf(item.get("lx")).trim());
					// Only the amount gets a unit, e.g. "500" shows as "500元".
					row.put("money", String.valueOf(item.get("money")).trim() + "元");
					rows.add(row);
				}
				ECFSimpleAdapter adapter = new ECFSimpleAdapter(Check_cost_history.this, rows,
						R.layout.item_costhistory,
						new String[] { "jydate", "cardno", "lx", "money" },
						new int[] { R.id.pay_date, R.id.pay_card, R.id.pay_type, R.id.pay_price },
						null);
				listview.setAdapter(adapter);
			} else {
				// Any what other than 1 ends up here, not only 0.
				showToast(String.valueOf(msg.obj));
			}
		}
	};
}
