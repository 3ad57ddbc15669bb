/*
 * Shows the medicare policy screen by forwarding the columnid intent extra, 0 when absent, to a
 * MedicarePolicyFragment placed in ll_content.
 */
package com.calvivio.hospital.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.fragment.MedicarePolicyFragment;

public class MedicarePolicyActivity extends BaseActivity {
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicare_policy);
		initCommonCtrl(true);
		mTop_main_text.setText("医保政策");
		
		Bundle bundles  = new Bundle();
		
		bundles.putInt("columnid", getIntent().getIntExtra("columnid", 0));
		
		fragment = Fragment.instantiate(getApplicationContext(),
				MedicarePolicyFragment.class.getName(), bundles);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.ll_content, fragment);
		// Because the transaction is on the back stack, a plain back press would pop it and leave
		// ll_content empty. onKeyDown below finishes the activity instead.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
