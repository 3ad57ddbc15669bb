/*
 * Shows a physical examination report in two fixed tabs: a summary page and a per-department list.
 * onCreate hides the l_yzm layout, binds the pager adapter to the ViewPager and the indicator,
 * then builds one argument Bundle per tab from the id and TJBH intent extras. titles, classlist
 * and bundles are parallel arrays indexed by page position, so they must keep the same length and
 * order.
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
import com.calvivio.hospital.fragment.ParticularsListFragment;
import com.calvivio.hospital.fragment.SummarizingFragment;

public class PhysicalInDetailActivity extends BaseActivity {
	
	static final String[] titles = new String[] { "总检报告", "分科室报告"};
	static final Class<?>[] classlist = new Class[]{SummarizingFragment.class,ParticularsListFragment.class};
	
	TabPageIndicator mIndicator;
	Cursor mCursor;
    ViewPager  mPager;
    TabsFragmentPagerAdapter mAdapter;
    
    Bundle[] bundles = null;
    LinearLayout l_yzm;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthinfo_tabs_layout);
        initCommonCtrl(true);
        mTop_main_text.setText("体检报告");
        
        l_yzm = (LinearLayout) findViewById(R.id.l_yzm);
        l_yzm.setVisibility(View.GONE);
        
        mAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        
        Bundle bundle = getIntent().getExtras();
		String id=bundle.getString("id");
		String TJBH=bundle.getString("TJBH");//体检编号
       
		// The array length follows classlist, so index 0 carries id for the summary page and index
		// 1 carries TJBH for the department list.
		bundles = new Bundle[classlist.length];
        bundles[0] = new Bundle();
        bundles[0].putString("id", id);
        bundles[1] = new Bundle();
        bundles[1].putString("TJBH", TJBH);    
	}

	private class TabsFragmentPagerAdapter extends FragmentPagerAdapter {


        public TabsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            
        }

        @Override
        public Fragment getItem(int position) 
        {
        	// Uses the fragment class and argument bundle that share this page's position.
        	return Fragment.instantiate(mContext, classlist[position].getName(), bundles[position]);
        }

        @Override
        public int getCount() 
        {
            // The page count comes from titles, so it must match the lengths of classlist and
            // bundles.
            return titles.length;
        }
        
        @Override
        public CharSequence getPageTitle(int position) 
        {
            return titles[position];
        }
    }
}
