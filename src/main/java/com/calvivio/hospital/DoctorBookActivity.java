/*
 * Hosts OfficeListFragment for booking and passes on the "types" intent extra, which defaults to
 * 3, under the key "type".
 */
package com.calvivio.hospital;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calvivio.hospital.fragment.OfficeListFragment;

public class DoctorBookActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorlist_layout);
		initCommonCtrl(true);
		// The extra is read as "types" but given to the fragment as "type".
		int type = this.getIntent().getIntExtra("types", 3);
		mTop_main_text.setText("预约挂号");
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		initFragment(Fragment.instantiate(mContext, OfficeListFragment.class.getName(), bundle));
	}
}
