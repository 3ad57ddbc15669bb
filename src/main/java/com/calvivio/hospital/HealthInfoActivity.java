/*
 * Builds the health-news screen as one tab per row of a column cursor read from the content
 * provider. Each tab is a HealthInfoListFragment whose arguments come from that row: the tab
 * position, the "tid" id and the "tname" name. The adapter reads the cursor's count, titles and
 * fragment arguments directly, repositioning the shared cursor on every call.
 */
package com.calvivio.hospital;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.calbedor.widget.viewpagerindicator.TabPageIndicator;
import com.calvivio.hospital.dao.HospitalContentProvider;
import com.calvivio.hospital.fragment.HealthInfoListFragment;

/**
 * 健康资讯主页
 * 
 */
public class HealthInfoActivity extends BaseActivity {
	TabPageIndicator mIndicator;
	ViewPager mPager;
	TabsFragmentPagerAdapter mAdapter;
	Cursor mCursor;
	LinearLayout l_yzm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthinfo_tabs_layout);
		initCommonCtrl(true);
		mTop_main_text.setText("健康资讯");
		// Rows matching the fid argument become the tabs, and their order sets the tab order.
		mCursor = getContentResolver().query(
				HospitalContentProvider.COLUMNS_CONTENT_URI, null,
				"fid=?", new String[] { "" }, null);

		mAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager());
		l_yzm = (LinearLayout)findViewById(R.id.l_yzm);
		// This layout also contains a view the drug screen uses, which this screen hides.
		l_yzm.setVisibility(View.GONE);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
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
			Fragment f = null;
			// A position outside the cursor's rows yields a null fragment.
			if (mCursor.moveToPosition(position)) {
				Bundle b = new Bundle();
				String classid = mCursor.getString(mCursor
						.getColumnIndex("tid"));
				// "loadid" is the tab position, and "classid" and "classname" come from the tid
				// and tname columns.
				b.putInt("loadid", position);
				b.putString("classid", classid);
				b.putString(
						"classname",
						mCursor.getString(mCursor
								.getColumnIndex("tname")));

				f = HealthInfoListFragment.newInstance(b);
			}
			return f;
		}

		@Override
		public int getCount() {
			// moveToFirst is false for an empty cursor, so there are 0 tabs in that case.
			return mCursor.moveToFirst() ? mCursor.getCount() : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title is null when the position has no matching row.
			return mCursor.moveToPosition(position) ? mCursor
					.getString(mCursor
							.getColumnIndex("tname")) : null;
		}
	}
}
