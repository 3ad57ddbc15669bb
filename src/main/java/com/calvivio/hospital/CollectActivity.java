/*
 * Opens the favourites screen: it sets the list layout and title, then passes the launching
 * intent's extras to a CollectFragment shown through initFragment.
 */
package com.calvivio.hospital;

import android.os.Bundle;

import com.calvivio.hospital.fragment.CollectFragment;

public class CollectActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorlist_layout);
		initCommonCtrl(true);// 初始化页面元素
		mTop_main_text.setText("我的收藏");
		Bundle bundle = getIntent().getExtras();
		initFragment(CollectFragment.newInstance(bundle));
	}
}
