/*
 * Shows a drug-price lookup screen with three tabbed lists and a search box. Each tab is the same
 * list fragment, told apart only by the "type" number in its arguments bundle. A non-empty search
 * term opens a separate results activity with the term passed as the "key" extra.
 */
package com.calvivio.hospital;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.calbedor.widget.viewpagerindicator.TabPageIndicator;
import com.calvivio.hospital.activity.LookDrugActivity;
import com.calvivio.hospital.fragment.DrugInfoListFragment;

/**
 * 药品信息主页
 * 
 */
public class DrugInfoActivity extends BaseActivity {
	TabPageIndicator mIndicator;
	ViewPager mPager;
	/**
	 * Parallel to classlist: index i gives the tab title and the fragment class for page i, and
	 * getCount uses this array's length.
	 */
	static final String[] titles = { "西药", "中药", "中成药" };
	static final Class<?>[] classlist = { DrugInfoListFragment.class,
			DrugInfoListFragment.class, DrugInfoListFragment.class };

	TabsFragmentPagerAdapter mAdapter;
	Cursor mCursor;
	EditText edilook;
	ImageView imglook;
	String key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthinfo_tabs_layout);
		initCommonCtrl(true);
		mTop_main_text.setText("药价查询");
		mAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		imglook = (ImageView) findViewById(R.id.imgdoctor);
		edilook = (EditText) findViewById(R.id.editdoctor);
		imglook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getText().toString() never yields null here, so the empty-string check is the
				// test that matters.
				key = edilook.getText().toString();
				if (key == null || key.equals("")) {
					showToast("请填写您要查找的信息！");
				} else {
					// The term is handed on as the "key" extra; the lookup happens in the started
					// activity, not on this screen.
					Intent intent = new Intent(mContext, LookDrugActivity.class);
					intent.putExtra("key", key);
					startActivity(intent);
				}

			}
		});
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// The bundles are filled after the adapter is attached. getItem reads bundles[position]
		// only when a page is first built, so the array must be complete before the pager creates
		// its pages.
		bundles = new Bundle[classlist.length];
		bundles[0] = new Bundle();
		// Tabs 0, 1 and 2 get type 1, 2 and 3, so the tab at index i carries the number i + 1.
		bundles[0].putInt("type", 1);
		bundles[1] = new Bundle();
		bundles[1].putInt("type", 2);
		bundles[2] = new Bundle();
		bundles[2].putInt("type", 3);
	}

	Bundle[] bundles = null;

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
			// The same fragment class is used for every tab. The per-position bundle is the only
			// thing that makes the tabs differ.
			return Fragment.instantiate(mContext,
					classlist[position].getName(), bundles[position]);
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
