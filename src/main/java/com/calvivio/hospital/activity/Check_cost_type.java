/*
 * Asks for the fee categories of one admission number on a background thread with
 * Check_cost_typeRunnable and binds the returned label/value maps to the list as they are. Errors
 * become toasts, and onDestroy stops the runnable.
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
import com.calvivio.hospital.thread.Check_cost_typeRunnable;

import java.util.List;
import java.util.Map;

/**
 * 费用分类查询: the fee summary by category for the admission number passed as the "number"
 * extra, fetched by Check_cost_typeRunnable.
 */
@SuppressLint("HandlerLeak")
public class Check_cost_type extends BaseActivity {
	String num;
	ListView listview;
	Check_cost_typeRunnable costRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_list);
		initCommonCtrl(true);
		mTop_main_text.setText("费用分类");
		num = getIntent().getStringExtra("number");
		TextView txtrq = (TextView) findViewById(R.id.txt_rq);
		txtrq.setText("住院号：" + num);
		listview = (ListView) findViewById(R.id.list);

		showProgress();
		costRunnable = new Check_cost_typeRunnable(mHandler, this, num);
		new Thread(costRunnable).start();
	}

	@Override
	protected void onDestroy() {
		if (costRunnable != null) {
			costRunnable.stop();
		}
		super.onDestroy();
	}

	/**
	 * 1 carries the label/value rows; -1 and 0 carry the text to show.
	 */
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			if (msg.what == 1) {
				// Each map must carry "name" and "value", the keys the adapter binds to the two
				// text views.
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				ECFSimpleAdapter adapter = new ECFSimpleAdapter(Check_cost_type.this, list,
						R.layout.item_costtype, new String[] { "name", "value" },
						new int[] { R.id.name_type, R.id.price_type }, null);
				listview.setAdapter(adapter);
			} else {
				// Every what other than 1 shows obj as a toast, including the -1 and 0 cases.
				showToast(String.valueOf(msg.obj));
			}
		}
	};
}
