/*
 * Shows a paged list of news items for class id "87", each showing only its title. loadData()
 * fetches pages on a background thread and reports to mListHandler, while buildLoader() starts
 * loader 1 for the same class. A tap opens HealthDetailInfoActivity at the tapped position.
 */
package com.calvivio.hospital.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.calbedor.commonframework.view.adapter.ECFSimpleCursorAdapter;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.HealthDetailInfoActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.thread.GetNewsListRunnable;

public class NCMSFragment extends BaseListFragment {
	
	private GetNewsListRunnable mNewsListRunnable;
	
	public static NCMSFragment newInstance(Bundle args) {
		NCMSFragment f = new NCMSFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	protected void loadData() {
		// The class id is set here as well as in buildLoader(), so loadData() never depends on the
		// order the base class calls the two methods.
		mClassId = "87";
        ((BaseActivity)getActivity()).showProgress();        
        // Any earlier fetch is asked to stop first, so two runnables do not both report to
        // mListHandler.
        if (mNewsListRunnable != null)
        {
        	mNewsListRunnable.stop();
        }
        
        mNewsListRunnable = new GetNewsListRunnable(getActivity(),
        		mClassId,
        		mPageIndex,
        		mPageSize,
        		mListHandler);
        new Thread(mNewsListRunnable).start();
	}
	
	@Override
	protected void buildLoader() {
		mClassId = "87";
		// Loader id 1 is tied to class id "87"; the list's cursor comes from this loader.
		initLoader(1,mClassId);
	}
	
	@Override
	protected ECFSimpleCursorAdapter initAdapter() {
		// The adapter starts with a null cursor and binds only the "news_doc_title" column to
		// textView1.
		return new ECFSimpleCursorAdapter(
				getActivity(),
				R.layout.ncms, 
				null, 
				new String[]{"news_doc_title"}, 
				new int[]{R.id.textView1}, 
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
				HospitalContant.CachePath,
				true
				);
	}

	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), HealthDetailInfoActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("title", "新农合就医指南");
    	bundle.putInt("index", position);//index从0开始
    	bundle.putString("first", "0");
		bundle.putString("classid",mClassId );
		intent.putExtras(bundle);
		// A request code of -1 means no result is expected back.
		getActivity().startActivityFromFragment(mFragment, intent, -1);		
	}
}
