/*
 * Second step of the account top-up. A ViewPager shows one tab per entry of titles, with a
 * TabPageIndicator bound to it. The adapter builds each page by instantiating the class at the
 * same index in classlist, passing the Bundle at that index in bundles as arguments. The three
 * arrays are read by position, so they must stay the same length and in the same order.
 */
package com.calvivio.hospital.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calbedor.widget.viewpagerindicator.TabPageIndicator;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.fragment.MasterCard;
import com.calvivio.hospital.fragment.OnlineBank;

/**
 * 账户充值下一步
 * 
 */
public class Account_prepaid_next extends BaseActivity {

	// 标题
	static final String[] titles = new String[] {"网上银行","信用卡"};

	// 片段
	static final Class<?>[] classlist = new Class<?>[] { OnlineBank.class,
		MasterCard.class};

	TabsFragmentPagerAdapter mAdapter;
	ViewPager mPager;
	TabPageIndicator mIndicator;

	Cursor mCursor;

	Bundle[] bundles = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthinfo_tabs_layout);
		initCommonCtrl(true);// 初始化共通控件

		mTop_main_text.setText("就诊账号充值");
		// The shared tab layout contains an l_yzm view that this screen hides.
		findViewById(R.id.l_yzm).setVisibility(View.GONE);
		// fregmant的片段管理器
		mAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);// 设置适配器

		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// One Bundle per fragment class. getItem reads this array, so it must be filled before the
		// pager requests its first page.
		bundles = new Bundle[classlist.length];
		bundles[0] = new Bundle();
		bundles[1] = new Bundle();
	}

	private class TabsFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Creates the fragment from its class name, with the matching Bundle as arguments.
			// position runs from 0 to getCount() - 1, which indexes both classlist and bundles.
			return Fragment.instantiate(mContext, classlist[position].getName(),
					bundles[position]);
		}

		@Override
		public int getCount() {
			// The page count comes from titles. classlist has the same two entries, so every
			// position is valid in both arrays.
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}
}
