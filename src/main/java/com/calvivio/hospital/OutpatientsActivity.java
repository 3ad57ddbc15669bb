/*
 * Shows one tab per saved person, each holding an OutpatientsFragment. onCreate only gets the
 * person database. onResume reloads every person row into titles, then builds a fresh pager
 * adapter and indicator over that list, so the tabs follow changes made while the screen was away.
 * Each tab's fragment gets the person's fields as arguments, with the ID shown masked. A "types"
 * extra of "1" opens the last tab.
 */
package com.calvivio.hospital;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbedor.widget.viewpagerindicator.TabPageIndicator;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.fragment.OutpatientsFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**门诊检查数据*/
public class OutpatientsActivity extends BaseActivity {
	TabPageIndicator mIndicator;
	ViewPager mPager;
	protected List<Map<String,Object>> titles;
    static final Class<?>[] classlist = {OutpatientsFragment.class};
    String types ;
    String time ;
    ImageView imageView1;
    Calendar c = null;
    protected int mYear;
    protected int mMonth;
    protected int mDay;
    Cursor mCursor = null;
    PersonDataBase db = null;
    Bundle bundles = null;
    TabsFragmentPagerAdapter mAdapter ;
    AppointmentRegisterActivity.ll_OnClick click ;
    @Override
    protected void onCreate(Bundle arg0) {
    	super.onCreate(arg0);
        setContentView(R.layout.outpatient);
		initCommonCtrl(true);
		mTop_main_text.setText("门诊检查数据"); 
    	 db = PersonDataBase.getInstance(OutpatientsActivity.this);

    	 imageView1 = (ImageView)findViewById(R.id.imageView1);
    	    imageView1.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
    	super.onResume();
        // A new list on each resume, filled before the adapter is created because getCount and
        // getItem read it directly.
        titles = new ArrayList<Map<String,Object>>();
   	 	loadData();
        // A new adapter is made on each resume, but the FragmentManager still holds fragments from
        // the previous one under their position tags.
        mAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
    	mAdapter.notifyDataSetChanged();
    	mIndicator.notifyDataSetChanged();
    	// getExtras() must not be null here, so the activity has to be started with at least one
    	// extra.
    	types = getIntent().getExtras().getString("types");
    	if (types!=null&&types.equals("1")) {
    		types = "0";
    		// Jumps to the last tab, for example index 2 with three people. With no people,
    		// ViewPager does nothing because the adapter is empty.
    		mPager.setCurrentItem(titles.size()-1);
		}
   }
    
    /**加载数据*/
    protected void loadData()
    {
    	titles.clear();
        // Rows come back in the order given by the "istop desc" argument, and that order becomes
        // the tab order.
        Cursor groupCursor = db.query(PersonDataBase.PersonTableName,null,null,null,"istop desc");
        if(groupCursor!=null&&groupCursor.moveToFirst())
        {
            while (!groupCursor.isAfterLast())
            {

                Map<String,Object> group = new HashMap<String,Object>();
                // String.valueOf turns a null column into the text "null", so the toString calls
                // in getItem never meet a null value.
                group.put("_id", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("_id"))));
				// Keeps all but the last four characters and appends four asterisks, so ABCDEFGH
				// becomes ABCD****. ID must be non-null and at least four characters long, or
				// substring throws.
				String idPrefix = groupCursor.getString(groupCursor.getColumnIndex("ID")).substring(0, groupCursor.getString(groupCursor.getColumnIndex("ID")).length()-4);
                group.put("ID", idPrefix+"****");
                group.put("realname", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("realname"))));
                group.put("realname", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("realname"))));
                group.put("mobilephonenum", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("mobilephonenum"))));
                group.put("sex", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("sex"))));
                group.put("email", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("email"))));
                group.put("istop", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("istop"))));
                group.put("cid", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("cid"))));
                
                titles.add(group);
                groupCursor.moveToNext();
            }
        }
        db.close();
    }
    
    private class TabsFragmentPagerAdapter extends FragmentPagerAdapter {

        public TabsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	// The bundle becomes the new fragment's arguments, and the field is replaced on every
        	// call.
        	bundles = new Bundle();
        	bundles.putString("_id", titles.get(position).get("_id").toString());
        	bundles.putString("realname", titles.get(position).get("realname").toString());
        	bundles.putString("ID", titles.get(position).get("ID").toString());
        	bundles.putString("mobilephonenum", titles.get(position).get("mobilephonenum").toString());
        	bundles.putString("sex", titles.get(position).get("sex").toString());
        	bundles.putString("cid", titles.get(position).get("cid").toString());

            // FragmentPagerAdapter calls getItem only for positions with no stored fragment, so an
            // existing tab keeps its first arguments while its person stays at that position.
            return  Fragment.instantiate(mContext, classlist[0].getName(), bundles);  
        }

        /**
         * The fragment kept at a position from an earlier adapter shows the person it was made
         * for; it is dropped when another person has come to that position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Runs before super.instantiateItem, which would otherwise reattach the fragment found
            // under this position's tag.
            dropKeptPage(container, position, titles.get(position).get("_id"));
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position).get("realname");
        }
    }
}
