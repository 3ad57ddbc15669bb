/*
 * Shows the top-up screen for a visit account. The name, number and balance arrive as the intent
 * extras "name", "number" and "yue" and are only displayed. A single click handler dispatches on
 * view id: confirm opens Account_prepaid_next and back closes this screen.
 */
package com.calvivio.hospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;

public class Account_prepaid extends BaseActivity implements View.OnClickListener {
	private ImageButton confirm;
	private ImageButton back;
	private EditText account_prepaid_price;
	private TextView account_own_price;
	private TextView account_name;
	private TextView account_num;

	@Override
	public void onCreate(Bundle savedInstance) {

		super.onCreate(savedInstance);
		setContentView(R.layout.accout_prepaid);
		initCommonCtrl(true);
		mTop_main_text.setText("就诊账号充值");
		// findViews must run before setOnClick, because setOnClick dereferences the confirm and
		// back fields that findViews assigns.
		findViews();
		setOnClick(confirm, back);
		init();
	}

	/**
	 * Registers this activity as the click listener of every view passed, so all clicks go through
	 * onClick below.
	 */
	private void setOnClick(View... views) {
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}

	/**
	 * Each extra is shown as it arrives. A missing extra leaves its TextView with null text rather
	 * than failing.
	 */
	private void findViews() {
		Intent intent = getIntent();
		account_name = (TextView) findViewById(R.id.account_name);
		account_name.setText(intent.getStringExtra("name"));
		account_num = (TextView) findViewById(R.id.account_num);
		account_num.setText(intent.getStringExtra("number"));
		account_own_price = (TextView) findViewById(R.id.account_own_price);
		account_own_price.setText(intent.getStringExtra("yue"));
		account_prepaid_price = (EditText) findViewById(R.id.account_prepaid_price);
		confirm = (ImageButton) findViewById(R.id.prepaid_confirm);
		back = (ImageButton) findViewById(R.id.prepaid_back);
	}

	/**
	 * 初始化
	 */
	private void init() {

	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, so only the two registered buttons reach a case. Any other id
		// falls through and does nothing.
		switch (v.getId()) {
		// 下一步的支付
		case R.id.prepaid_confirm:
			System.out.println("进来了这里");
			// The intent carries no extras, so the next screen gets no account data from here.
			Intent intent = new Intent(this, Account_prepaid_next.class);

			startActivity(intent);
			break;
		case R.id.prepaid_back:
			finish();
			break;
		}
	}
}
