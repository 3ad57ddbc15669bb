/*
 * Shows a two-tab screen titled for new rural cooperative medical scheme guidance, built from a
 * ViewPager linked to a TabPageIndicator. The tab titles and fragment classes live in two parallel
 * static arrays, and the private pager adapter reads both by position.
 */
package com.calvivio.hospital;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.calbedor.widget.viewpagerindicator.TabPageIndicator;
import com.calvivio.hospital.fragment.NCMSFragment;
import com.calvivio.hospital.fragment.NCMSPicFrament;

/**
 * 新农合就医指南
 * 
 * 
 */
public class SeekMedicalAdviceActivity extends BaseActivity {
    /**
     * Tab Pager Adapter
     */
    TabsFragmentPagerAdapter mAdapter;
    
    /**
     * ViewPager
     */
    ViewPager mPager;
    
    /**
     * Tab PageIndicator
     */
    TabPageIndicator mIndicator;
    
    /**
     * 数据源
     */
    Cursor mCursor;
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        
        setContentView(R.layout.healthinfo_tabs_layout);
        initCommonCtrl(true);
        mTop_main_text.setText("新农合就医指南");
        
        mAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager());
        
        mPager = (ViewPager) findViewById(R.id.pager);
        // The adapter must be set before setViewPager below, because the indicator builds its tabs
        // from the pager's adapter.
        mPager.setAdapter(mAdapter);
        
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        
    }
    
    static final String[] titles = new String[] {
            "新农合就诊流程", "新农合政策"
    };
    
    /**
     * Index-aligned with titles: position 0 shows NCMSPicFrament under the first title and
     * position 1 shows NCMSFragment under the second.
     */
    static final Class<?>[] classlist = new Class<?>[] {
            NCMSPicFrament.class, NCMSFragment.class
    };
    
    private class TabsFragmentPagerAdapter extends FragmentPagerAdapter {
        
        public TabsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
            
            // Creates the fragment from its class name through its no-argument constructor.
            // FragmentPagerAdapter calls this only when no fragment for the position already
            // exists in the FragmentManager.
            return Fragment.instantiate(mContext, classlist[position].getName());
        }
        
        @Override
        public int getCount() {
            
            // The tab count comes from titles, so titles and classlist must stay the same length.
            return titles.length;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            
            return titles[position];
        }
    }
}
