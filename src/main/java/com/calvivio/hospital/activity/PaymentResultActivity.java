/*
 * Shows one payment's details from intent extras, then queries its item-level trading results on a
 * background paymxRunnable that reports back through handler. A what 0 reply replaces the item
 * list, derives the overall status with updateResult (which also writes each item's status to
 * PaymentDataBase), and bindTextView refreshes the labels and tip. When the status is "N",
 * bindTextView starts a Timer whose ticks post to mHandler to rerun the query, limited by the
 * shared counter number. The refresh icon runs the same query by hand, and onPause, onStop and
 * onDestroy cancel the timer.
 */
package com.calvivio.hospital.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.adapter.TradingResultAdapter;
import com.calvivio.hospital.dao.PaymentDataBase;
import com.calvivio.hospital.thread.paymxRunnable;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类名称：PaymentResultActivity(缴费详情) <br>
 */
public class PaymentResultActivity extends BaseActivity implements View.OnClickListener {

	private paymxRunnable runnable;
	private ImageView iv_home;
	private TextView tv_tn, tv_realname, tv_money, tv_time, tv_cid;
	private ListView listView;
	private String realname, pay_money, pay_time, pay_result, cid;
	private String pay_fph, pay_qn,tn;
	private TradingResultAdapter adapter;
	private PaymentDataBase db;
	private TextView tn_qn;
	// 提示dialog
	protected ProgressDialog progressDialog;
	// 项目列表
	private List<Map<String, Object>> list_all = new ArrayList<Map<String, Object>>();
	private TextView tv_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outpatient_pay_detail);
		// 标题处理
		initCommonCtrl(true);
		mTop_main_text.setText("缴费详单");
		db = PaymentDataBase.getInstance(this);
		findViewByID();
		initData();
	}

	/**
	 * 方法描述：控件初始化 <br>
	 */
	private void findViewByID() {
		realname = getIntent().getStringExtra("realname");
		pay_money = getIntent().getStringExtra("pay_money");
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		// parseDouble throws on a null or non-numeric value, so the "pay_money" extra must be
		// numeric; the default locale's number format adds grouping, e.g. "1234.5" becomes
		// "1,234.5" in an English locale.
		Double total_money = Double.parseDouble(pay_money);
		pay_money = numberFormat.format(total_money).toString();
		pay_time = getIntent().getStringExtra("pay_time");
		pay_result = getIntent().getStringExtra("pay_result");
		cid = getIntent().getStringExtra("cid");
		listView = (ListView) findViewById(R.id.lv_outpatient_pay_detail);
		tn = getIntent().getStringExtra("tn");
		tv_realname = (TextView) findViewById(R.id.tv_outpatient_pay_detail_realname);
		tv_money = (TextView) findViewById(R.id.tv_outpatient_pay_detail_money);
		tv_time = (TextView) findViewById(R.id.tv_outpatient_pay_detail_time);
		
		tv_tn = (TextView) findViewById(R.id.tv_outpatient_pay_detail_number);
		tv_tip = (TextView) findViewById(R.id.tv_outpatient_pay_detail_result);
		iv_home = (ImageView) findViewById(R.id.home);
		// The home icon shows a refresh image and, through onClick, reruns the payment query.
		iv_home.setImageResource(R.drawable.refresh_ispay);
		//cid
		tv_cid = (TextView) findViewById(R.id.tv_outpatient_pay_detail_cid);
		//qn
		tn_qn = (TextView) findViewById(R.id.tv_outpatient_pay_detail_qn);
		iv_home.setOnClickListener(this);
	}

	/**
	 * 方法描述：显示数据 <br>
	 */
	private void initData() {
		// This first bind shows the intent values before any reply arrives; pay_fph and pay_qn are
		// still null here, and the intent's pay_result already chooses the tip and, when it is
		// "N", starts polling.
		bindTextView();
		cid = getIntent().getStringExtra("cid");
		adapter = new TradingResultAdapter(this, list_all);
		listView.setAdapter(adapter);

		// 交易查询
		// 提示dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
		progressDialog.setContentView(R.layout.loadingbar_p);
		// The previous query is stopped before a new one starts; mHandler and onClick repeat the
		// same stop-then-start sequence.
		if (runnable != null) {
			runnable.stop();
		}
		runnable = new paymxRunnable(handler,cid,tn);
		new Thread(runnable).start();
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply closes the loading dialog, whether it reports success or failure.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				list_all.clear();
				// The field now points at the runnable's list, so a new adapter is built on it;
				// the clear above empties the old list first.
				list_all = (List<Map<String, Object>>) msg.obj;
				pay_result = updateResult(list_all);
				// The number and qn labels come from the first item, so a what 0 reply needs at
				// least one item whose "fph" and "qn" entries are not null.
				pay_fph = list_all.get(0).get("fph").toString();
				pay_qn = list_all.get(0).get("qn").toString();
				adapter = new TradingResultAdapter(PaymentResultActivity.this, list_all);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case -1:
				showToast("未获取到相应信息");
				break;
			default:
				break;
			}
			// Runs for failures too, so with pay_result still "N" a failed query schedules polling
			// again.
			bindTextView();
		}
	};

	/**
	 * Counts timer ticks across every schedule and is not reset in this class; ticks taken while
	 * it is 0 through 5 query again, so at most six polls follow.
	 */
	int number = 0;

	/**
	 * 方法描述：更新数据库订单 <br>
	 */
	private String updateResult(List<Map<String, Object>> list) {
		// The result starts from the first item's status and is replaced only by the first non-"Y"
		// status seen while it is still "Y": Y,N,P gives "N", N,Y gives "N", and an empty list
		// gives "Y".
		String flag = "Y";

		for (int i = 0; i < list.size(); i++) {
			String trading_result = list.get(i).get("trading_result")
					.toString();
			if (i == 0) {
				flag = trading_result;
			}
			if (!trading_result.equals("Y") && flag.equals("Y")) {
				flag = trading_result;
			}

			// 更新数据库
			ContentValues cv = new ContentValues();
			// Each item's status is written to the PayOptionList row whose itemtype and number
			// match that item.
			cv.put("trading_result",list.get(i).get("trading_result").toString());
			String itemtype = list.get(i).get("itemtype").toString();
			// This local number is the item's number column and shadows the tick counter field
			// inside the loop.
			String number = list.get(i).get("number").toString();
			db.update(PaymentDataBase.PayOptionListTableName, cv,
					" itemtype=? and number =?", new String[] { itemtype,
							number });
		}
		return flag;
	}

	/**
	 * 方法描述：控件显示数据 <br>
	 */
	private void bindTextView() {
		String qn ="";
		tv_realname.setText(realname);
		tv_money.setText(pay_money + "元");
		tv_time.setText(pay_time);
		tv_tn.setText(pay_fph);
		tv_cid.setText(cid);
		if(pay_qn != null){
			qn = pay_qn;
		}
		tn_qn.setText(qn);
		
		// "Y" and "R" end polling, "N" restarts it while the counter allows, and "P" leaves any
		// running timer alone; any other value leaves the tip text unchanged.
		if ("Y".equals(pay_result)) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			tv_tip.setText(R.string.pay_success_tip);
		} else if ("N".equals(pay_result)) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			
			// Each "N" reply cancels and reschedules, so after a tick's query returns, the next
			// tick fires about 1 second later rather than after the 10-second period.
			if(number <= 5){
				timerTask();
			} else {
				if(mTimer != null){
					mTimer.cancel();
				}
				mTimer = null;
			}
			
			tv_tip.setText("温馨提示：交易失败，银联已扣费，请至窗口办理退费手续。");
		} else if ("R".equals(pay_result)) {
			if(mTimer != null){
				mTimer.cancel();
				mTimer = null;
			}
			tv_tip.setText("退费成功！");
		} else if ("P".equals(pay_result) || "p".equals(pay_result)) {
			tv_tip.setText("交易正在处理中，请再次刷新查看状态!如五分钟之后还未更新，请至窗口办理退费手续!");
		}
	}
	/**
	 * Set to null by most cancel paths; timerTask creates a new Timer when it finds null.
	 */
	public Timer mTimer = new Timer();
	/**
	 * 方法描述：定时完成任务操作 <br>
	 */
	public void timerTask() {
		if(mTimer == null){
			mTimer = new Timer();	
		}
		// The task runs on the Timer's own thread, so it posts to mHandler instead of touching
		// views, and number is incremented on that thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (number <= 5) {
					System.out.println("TimerTask-->Id is "
							+ Thread.currentThread().getId());
					mHandler.sendEmptyMessage(1);
				}else{
					mHandler.sendEmptyMessage(2);
				}
				number++;
			}
		}, 1000, 10000);
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A dialog that is already showing is reused, so repeated ticks do not stack
				// dialogs.
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = new ProgressDialog(
							PaymentResultActivity.this);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(true);
					progressDialog.show();
					progressDialog.setContentView(R.layout.loadingbar_p);
				}
				if (runnable != null) {
					runnable.stop();
				}
				runnable = new paymxRunnable(handler,cid,tn);
				new Thread(runnable).start();
				break;
			case 2 :
				// The tick after the counter passes 5 ends polling here.
				if(mTimer != null)
				mTimer.cancel();
				mTimer = null;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onStop() {
		// onPause runs before onStop and has usually already cancelled and cleared mTimer.
		if(mTimer != null){
			mTimer.cancel();
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
			progressDialog.setContentView(R.layout.loadingbar_p);
			if (runnable != null) {
				runnable.stop();
			}
			runnable = new paymxRunnable(handler,cid,tn);
			new Thread(runnable).start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A query still running would answer a closed screen, and an "N" reply would start
		// polling again.
		if (runnable != null) {
			runnable.stop();
		}
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops when the screen leaves the foreground and restarts only when a later reply
		// or a refresh yields "N".
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	
}
