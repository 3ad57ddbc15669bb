/*
 * Hosts DoctorListFragment, titles the screen with the "title" extra and passes all intent extras
 * to the fragment.
 */
package com.calvivio.hospital;

import android.os.Bundle;

import com.calvivio.hospital.fragment.DoctorListFragment;

public class DoctorListActivity extends BaseActivity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorlist_layout);
		initCommonCtrl(true);
		mTop_main_text.setText("预约挂号");
		Bundle bundle = this.getIntent().getExtras();
		// This replaces the fixed text set just above.
		mTop_main_text.setText(bundle.getString("title"));
		initFragment(DoctorListFragment.newInstance(bundle));
	}
}
