/*
 * Host screen that copies classid and name from its intent into a new bundle, sets the title from
 * name and installs CommonSenseFragment with initFragment.
 */
package com.calvivio.hospital.activity;

import android.os.Bundle;

import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.fragment.CommonSenseFragment;

/**
 * 血压常识 / 血糖常识: the news list of one class. Extras "classid" and "name" (the title), from
 * HypertensionFragment and DiabetesMellitusFragment, are handed to CommonSenseFragment.
 */
public class CommonSenseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorlist_layout);
		initCommonCtrl(true);
		String name = getIntent().getStringExtra("name");
		mTop_main_text.setText(name);
		// Only these two extras are forwarded; nothing else on the intent reaches the fragment.
		Bundle bundle = new Bundle();
		bundle.putString("classid", getIntent().getStringExtra("classid"));
		bundle.putString("name", name);
		initFragment(CommonSenseFragment.newInstance(bundle));
	}
}
