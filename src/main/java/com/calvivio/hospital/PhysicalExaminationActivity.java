/*
 * Shows one swipeable tab per stored person, titled with that person's real name, and each tab
 * hosts a PhysicalFragment built from the person's fields. onResume reloads the people into titles
 * in istop-descending order, then creates a fresh pager adapter and binds it to the ViewPager and
 * the TabPageIndicator. When the types extra equals "1", it jumps to the last tab. The adapter
 * reads titles by position, so it has to be rebuilt after each loadData.
 */
package com.calvivio.hospital;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.calbedor.widget.viewpagerindicator.TabPageIndicator;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.fragment.PhysicalFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 体检滑动界面
 *
 */
public class PhysicalExaminationActivity  extends BaseActivity {
	/**
	 * Every page uses this single fragment class; only the arguments differ.
	 */
	static final Class<?>[] classlist = new Class[]{PhysicalFragment.class};
	
	protected List<Map<String, Object>> titles;//标题
	TabPageIndicator mIndicator;
	Cursor mCursor;
    ViewPager  mPager;
    TabsFragmentPagerAdapter mAdapter;
    
    PersonDataBase db = null;
    /**
     * Overwritten on each getItem call, so it only holds the arguments of the page created most
     * recently.
     */
    Bundle bundles = null;
    String types;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.physical);//界面布局
        initCommonCtrl(true);
        
		// 获取数据库
        db = PersonDataBase.getInstance(this);
        mTop_main_text.setText("体检数据");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁
        if(db!=null){
        	db.close();
        }		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh list on each resume keeps the new adapter from sharing rows with the previous
		// one.
		titles = new ArrayList<Map<String, Object>>();
		//加载数据
		loadData();
		//Activity界面滑动
		mAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager());
		//VIew滑动
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        
        mAdapter.notifyDataSetChanged();
        mIndicator.notifyDataSetChanged();
        //查看是否跳转
        types=getIntent().getExtras().getString("types");
        // With types equal to "1", the pager moves to the last tab, for example index 2 when three
        // people are stored.
        if (types!=null) {
        	if (types.equals("1")) {
        		mPager.setCurrentItem(titles.size()-1);
			}
		}
	}
	/*
	 * 加载数据 数据库
	 */
	protected void loadData() {
		titles.clear();//清除
		// The same istop-descending order as the person list, so tabs appear in the same order as
		// the list rows.
		Cursor groupCursor = db.query(PersonDataBase.PersonTableName, null, null, null, "istop desc");
		if (groupCursor != null && groupCursor.moveToFirst()) {
			while (groupCursor.isAfterLast() == false) {
				Map<String,Object> group=new HashMap<String, Object>();
				group.put("_id",String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("_id"))));
				// Masks the last four characters for the tab arguments; an ID shorter than four
				// characters makes substring throw.
				String idPrefix = groupCursor.getString(groupCursor.getColumnIndex("ID")).substring(0, groupCursor.getString(groupCursor.getColumnIndex("ID")).length()-4);
				group.put("ID", idPrefix+"****");
				// The unmasked ID goes to the fragment under carid, next to the masked one under
				// ID.
				group.put("carid",groupCursor.getString(groupCursor.getColumnIndex("ID")));
				group.put("realname", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("realname"))));
				group.put("realname", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("realname"))));
				group.put("mobilephonenum", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("mobilephonenum"))));
				group.put("sex", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("sex"))));
				group.put("email", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("email"))));
				group.put("istop", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("istop"))));
				titles.add(group);
				groupCursor.moveToNext();
			}
		}
		db.close();
	}
	
	/*
	 * Activity滑动实现
	 */
	private class TabsFragmentPagerAdapter extends FragmentPagerAdapter {

    	public TabsFragmentPagerAdapter(FragmentManager fm) {
    		super(fm);
    		
    	}  

        @Override
        public Fragment getItem(int position)//填充数据
        {
        	bundles=new Bundle();
        	// These keys are read straight from the row map, so each key used here must have been
        	// filled in by loadData.
        	bundles.putString("_id", titles.get(position).get("_id").toString());
        	bundles.putString("realname", titles.get(position).get("realname").toString());
        	bundles.putString("ID", titles.get(position).get("ID").toString());
        	bundles.putString("carid", titles.get(position).get("carid").toString());
        	bundles.putString("mobilephonenum", titles.get(position).get("mobilephonenum").toString());
        	bundles.putString("sex", titles.get(position).get("sex").toString());
     
        	// The arguments are attached when the fragment is created; a fragment that is already
        	// kept is reused by the pager without calling getItem again.
        	return Fragment.instantiate(mContext, classlist[0].getName(), bundles);
        }

        /**
         * The fragment kept at a position from an earlier adapter shows the person it was made
         * for; it is dropped when another person has come to that position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	// This check has to run before super.instantiateItem, which would otherwise return the
        	// kept fragment for this position without checking which person it was made for.
        	dropKeptPage(container, position, titles.get(position).get("_id"));
        	return super.instantiateItem(container, position);
        }

        @Override
        public int getCount()//数目
        {
        return titles.size();
    }
        
        /*
         * 每个界面的标题
         */
        @Override
        public CharSequence getPageTitle(int position)
        {
			// The tab title is the person's real name from the same row that fills the page.
			return (CharSequence) titles.get(position).get("realname");
        }
    }
}
