/*
 * Shows a two-tab payment query screen: a ViewPager whose adapter builds each page from the
 * parallel classlist and titles arrays, with a TabPageIndicator bound to the pager to draw the tab
 * strip. Position i always uses classlist[i] for the fragment and titles[i] for the tab label.
 */
package com.calvivio.hospital.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.calbedor.widget.viewpagerindicator.TabPageIndicator;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.fragment.InhospitalPayFragment;
import com.calvivio.hospital.fragment.OutpatientPayFragment;

/**
 * 类名称：PaymentQueryActivity <br>
 * 类描述：缴费查询界面TabPageIndicator显示内容<br>
 */
public class PaymentQueryActivity extends BaseActivity {
    /**
     * classlist and titles are parallel by index, so both must keep the same length: getCount
     * reads titles, while getItem and the bundles array depend on classlist.
     */
    final static Class<?>[] classlist = { OutpatientPayFragment.class,
	    InhospitalPayFragment.class };
    final static String[] titles = { "门诊缴费", "住院缴费" };
    Bundle[] bundles = null;
    ViewPager mPager;
    TabPageIndicator mIndicator;
    TabsFragmentPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_payment_query);

	initCommonCtrl(true);
	// Sized from classlist so getItem can index it by page position; its entries stay null here,
	// so each fragment is created without arguments.
	bundles = new Bundle[classlist.length];
	mTop_main_text.setText("缴费查询");

	mPager = (ViewPager) findViewById(R.id.pager_query);
	mAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager());
	mIndicator = (TabPageIndicator) findViewById(R.id.indicator_query);
	// The indicator reads the pager's adapter to build its tabs, so the adapter is set on the
	// pager before setViewPager is called.
	mPager.setAdapter(mAdapter);
	mIndicator.setViewPager(mPager);

    }

    private class TabsFragmentPagerAdapter extends FragmentPagerAdapter {

	public TabsFragmentPagerAdapter(FragmentManager fm) {
	    super(fm);
	}

	@Override
	public Fragment getItem(int position) {
	    // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
	    // position, so each page class is normally instantiated once.
	    return Fragment.instantiate(mContext, classlist[position].getName(),
		    bundles[position]);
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
