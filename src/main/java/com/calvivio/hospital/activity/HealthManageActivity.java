/*
 * Shows a two-page swipeable tab screen, one page per fragment class in classlist, labelled by the
 * matching entry of titles. onCreate attaches a FragmentPagerAdapter to the ViewPager and the
 * TabPageIndicator to the pager. It then builds one argument Bundle per page holding the saved
 * card id. The adapter reads titles, classlist and bundles by the same position, so the three must
 * keep the same length and order.
 */
package com.calvivio.hospital.activity;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.calbedor.widget.viewpagerindicator.TabPageIndicator;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.fragment.DiabetesMellitusFragment;
import com.calvivio.hospital.fragment.HypertensionFragment;

public class HealthManageActivity extends BaseActivity {
	final static String[] titles = new String[] {
			"糖尿病", "高血压"
	};
	/**
	 * bundles is sized from this array but filled by fixed index in onCreate, so adding a page
	 * also needs its own bundle filled there.
	 */
	final static Class<?> classlist[] = {DiabetesMellitusFragment.class, HypertensionFragment.class};
	
	TabsFragmentPagerAdapter mAdapter;
	ViewPager mPager;
	TabPageIndicator mIndicator;
	LinearLayout l_yzm;
	
	Cursor mCursor;
	Bundle[] bundles = null;  
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.healthinfo_tabs_layout);

        this.initCommonCtrl(true);
        
        mTop_main_text.setText("健康管理");
        
        mAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager());

        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        
        l_yzm = (LinearLayout)findViewById(R.id.l_yzm);
        l_yzm.setVisibility(View.GONE);
        
        mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        // The indicator builds its tabs from the pager's adapter, so setAdapter has to come first.
        mIndicator.setViewPager(mPager);
        
        // A card id missing from the "dl" preferences is passed as "".
        SharedPreferences settings = getSharedPreferences("dl", MODE_PRIVATE);
        bundles = new  Bundle[classlist.length];
        
        bundles[0] = new Bundle();
        bundles[0].putString("cardid", settings.getString("cardid", ""));
        
        bundles[1] = new Bundle();
        bundles[1].putString("cardid", settings.getString("cardid", ""));
    }
    

    private class TabsFragmentPagerAdapter extends FragmentPagerAdapter {
        public TabsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
        	// Creates the page by class name with bundles[position] as its arguments. This runs
        	// only when the FragmentManager holds no fragment for that position yet, and bundles
        	// must be filled before the first call.
        	return Fragment.instantiate(mContext, classlist[position].getName(), bundles[position]);
        }

        @Override
        public int getCount() {
            // The count comes from titles, not classlist, so a title without a matching class
            // would fail in getItem.
            return titles.length;
        }
        
        @Override 
        public CharSequence getPageTitle(int position) {
        	return titles[position];
        }
    }
    
}
