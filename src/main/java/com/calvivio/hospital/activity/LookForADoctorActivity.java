/*
 * Shows the search screen by passing the intent extras to LookForADoctorFragment.newInstance and
 * placing the result with initFragment.
 */
package com.calvivio.hospital.activity;

import android.os.Bundle;

import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.fragment.LookForADoctorFragment;

/**
 * 搜索页面
 * 
 */
public class LookForADoctorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorlist_layout);
		initCommonCtrl(true);
		mTop_main_text.setText("搜索");

		Bundle bundle = getIntent().getExtras();
		initFragment(LookForADoctorFragment.newInstance(bundle));
	}
}
