/*
 * Card top-up screen: it inflates the card form, looks up five input fields and three image
 * buttons, and routes all three buttons through one shared click listener. findViews must run
 * before setClick, because setClick registers the listener on the button fields that findViews
 * fills. The listener's onClick chooses where to go by the clicked view's id.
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

public class MasterCard extends BaseFragment{
	EditText input_bank_num;
	EditText input_card_indate;
	EditText input_cvn;
	EditText input_phone_num;
	EditText input_trends_pwd;
	ImageButton getPwd;
	ImageButton confirm;
	ImageButton back;
	/**
	 * One listener instance serves every button. It is created before setClick, which registers
	 * whatever this field holds at that moment.
	 */
	ll_OnClick click;
	public static MasterCard newInstance(Bundle args) {
		MasterCard f = new MasterCard();
		f.setArguments(args);
		return f;
	}
	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mastercard, container, false);
		click=new ll_OnClick();
		// This must come before setClick; otherwise the button fields are still null and setClick
		// throws when it registers the listener.
		findViews(v);
		setClick(getPwd,confirm,back);
		return v;
	}
	private void setClick(View...views){//使用省略号传入NN多个参数  
		for (View view:views) {  
			view.setOnClickListener(click);
		}  
	}
	class ll_OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			// getPwd and confirm choose the target activity by button id; back closes the top-up
			// screen.
			switch (v.getId()) {
			case R.id.prepaid_master_getPwd:
				intent.setClass(getActivity(),AddRecordActivitv.class);
				break;
				
				case R.id.prepaid_master_confirm:
				intent.setClass(getActivity(),RecordListActivitv.class);
			
				break;	
				case R.id.prepaid_master_back:
				getActivity().finish();
				// This returns here so the intent, which has no target class in this case, is
				// never started.
				return;
			}
			startActivity(intent);
		}
		
	}
	/**
	 * Each id must exist in the mastercard layout. A missing button id leaves its field null, and
	 * setClick then fails on it.
	 */
	private void findViews(View v) {
		input_bank_num=(EditText) v.findViewById(R.id.input_bank_num);
		input_card_indate=(EditText) v.findViewById(R.id.input_card_indate);
		input_cvn=(EditText) v.findViewById(R.id.input_cvn);
		input_phone_num=(EditText) v.findViewById(R.id.input_phone_num);
		input_trends_pwd=(EditText) v.findViewById(R.id.input_trends_pwd);
		getPwd=(ImageButton) v.findViewById(R.id.prepaid_master_getPwd);
		confirm=(ImageButton) v.findViewById(R.id.prepaid_master_confirm);
		back=(ImageButton) v.findViewById(R.id.prepaid_master_back);
	}
}
