/*
 * Opens the examination-data screen with one PhysicalExaminationFragment and a fixed title. It
 * hands the fragment to initFragment instead of putting it in a pager.
 */
package com.calvivio.hospital;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.calbedor.widget.viewpagerindicator.TabPageIndicator;
import com.calvivio.hospital.fragment.PhysicalExaminationFragment;

/**
 * 健康自检主页
 * 
 */
public class HealthActivity extends BaseActivity {
	TabPageIndicator mIndicator;
	ViewPager mPager;
	/**
	 * titles and classlist feed only the pager adapter below, and no pager is set up in onCreate.
	 */
	static final String[] titles = { "体检数据", "门诊检查数据" };
	static final Class<?>[] classlist = { PhysicalExaminationFragment.class,
			PhysicalExaminationFragment.class };

	TabsFragmentPagerAdapter mAdapter;
	Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorlist_layout);
		initCommonCtrl(true);
		mTop_main_text.setText("门诊检查数据");
		// The fragment is created without arguments, so it gets no type or id from this activity.
		initFragment(Fragment.instantiate(mContext,
				PhysicalExaminationFragment.class.getName()));
	}

	/**
	 * FragmentAdapter
	 * 
	 */
	private class TabsFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Unlike the drug tabs, no bundle is passed, so both positions would build identical
			// fragments.
			return Fragment.instantiate(mContext,
					classlist[position].getName());
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
