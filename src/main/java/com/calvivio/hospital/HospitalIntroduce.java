/*
 * Shows four fragment tabs in a ViewPager bound to a TabPageIndicator, with titles from titles and
 * pages built on demand by TabsFragmentPagerAdapter. The "id" and "type" extras read in onCreate
 * are kept in fields and passed only to the map page through its bundle. When type is 1 the pager
 * starts on that page.
 */
package com.calvivio.hospital;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calbedor.widget.viewpagerindicator.TabPageIndicator;
import com.calvivio.hospital.fragment.DoctorFragment;
import com.calvivio.hospital.fragment.HospitalIntroducedFragment;
import com.calvivio.hospital.fragment.MapFragment;
import com.calvivio.hospital.fragment.TrafficFragment;

/**
 * 医院介绍: tabs for the introduction, the offices, the traffic chart and the map. With extra
 * "type" 1 (from MapSearchActivity, with the chosen plan as "id") it opens on the map tab, which
 * then draws that transit plan.
 */
public class HospitalIntroduce extends BaseActivity {
	/**
	 * Titles and the switch in getItem must stay in the same order; getCount uses the array
	 * length, so an extra title without a case falls into default and builds another map page.
	 */
	static final String[] titles = { "医院介绍", "科室介绍", "交通指南", "地图导航" };
	/** Index of the map tab. */
	static final int MAP_TAB = 3;

	TabPageIndicator mIndicator;
	ViewPager mPager;
	TabsFragmentPagerAdapter mAdapter;
	/** Plan index for the map tab ("id" extra). */
	int mPlan = 0;
	/** 1 when opened from the transit plan list ("type" extra). */
	int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthinfo_tabs_layout);
		initCommonCtrl(true);
		mTop_main_text.setText("医院介绍");
		mPlan = getIntent().getIntExtra("id", 0);
		mType = getIntent().getIntExtra("type", 0);

		// The search bar of the shared tab layout is not used here.
		View search = findViewById(R.id.l_yzm);
		if (search != null) {
			search.setVisibility(View.GONE);
		}

		mAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The pager gets its adapter first, because the indicator reads tab titles from the
		// pager's adapter when it is bound.
		mIndicator.setViewPager(mPager);
		if (mType == 1) {
			// Any other type leaves the pager on the first tab.
			mPager.setCurrentItem(MAP_TAB);
		}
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
			// FragmentPagerAdapter calls getItem only when it holds no fragment for a position, so
			// these arguments are fixed when each page is first built.
			Bundle bundle = new Bundle();
			switch (position) {
			case 0:
				return HospitalIntroducedFragment.newInstance(bundle);
			case 1:
				// Type 1: a tap on an office shows its description.
				bundle.putInt("type", 1);
				return Fragment.instantiate(mContext,
						DoctorFragment.class.getName(), bundle);
			case 2:
				return TrafficFragment.newInstance(bundle);
			default:
				// The map page gets the plan as "po" together with the type; without extras both
				// are 0.
				bundle.putInt("po", mPlan);
				bundle.putInt("type", mType);
				return MapFragment.newInstance(bundle);
			}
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
