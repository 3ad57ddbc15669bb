/*
 * Sets up a bank top-up form with four text fields and three image buttons, all wired to one
 * shared click listener. The fields are only looked up here and are never read. Two of the buttons
 * start another activity, and the third closes the host activity.
 */
package com.calvivio.hospital.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.calvivio.hospital.R;
import com.calvivio.hospital.activity.AddRecordActivitv;
import com.calvivio.hospital.activity.RecordListActivitv;

public class OnlineBank extends BaseFragment {

	public static OnlineBank newInstance(Bundle args) {
		OnlineBank f = new OnlineBank();
		f.setArguments(args);
		return f;
	}

	EditText input_bank_num;
	EditText input_pay_pwd;
	EditText input_phone_num;
	EditText input_trends_pwd;

	ImageButton getPwd;
	ImageButton confirm;
	ImageButton back;

	/**
	 * One listener instance serves all three buttons; onClick tells them apart by view id.
	 */
	ll_OnClick click;

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.online_bank, container, false);
		click = new ll_OnClick();
		// findViews must run before setClick, or the buttons passed to it would still be null.
		findViews(v);

		setClick(getPwd, confirm, back);

		return v;
	}

	private void setClick(View... views) {

		// Every view passed in gets the same listener, so each one must exist in the online_bank
		// layout.
		for (View view : views)
			view.setOnClickListener(click);

	}

	private void findViews(View v) {
		input_bank_num = (EditText) v.findViewById(R.id.input_bank_num);
		input_pay_pwd = (EditText) v.findViewById(R.id.input_pay_pwd);
		input_phone_num = (EditText) v.findViewById(R.id.input_phone_num);
		input_trends_pwd = (EditText) v.findViewById(R.id.input_trends_pwd);

		getPwd = (ImageButton) v.findViewById(R.id.prepaid_online_getPwd);
		confirm = (ImageButton) v.findViewById(R.id.prepaid_online_confirm);
		back = (ImageButton) v.findViewById(R.id.prepaid_online_back);

	}

	class ll_OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// getPwd and confirm set the target class; back closes the top-up screen.
			switch (v.getId()) {
			case R.id.prepaid_online_getPwd:
				intent.setClass(getActivity(), AddRecordActivitv.class);
				break;
			case R.id.prepaid_online_confirm:
				intent.setClass(getActivity(), RecordListActivitv.class);
				break;
			case R.id.prepaid_online_back:
				getActivity().finish();
				// Returning here skips startActivity below, because this intent has no target
				// class.
				return;
			}
			startActivity(intent);

		}

	}

}
