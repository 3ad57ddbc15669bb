/*
 * Shows a news list for one class id inside the shared list-fragment base. buildLoader ties the
 * cached rows for that class to the cursor adapter, loadData starts a background
 * GetNewsListRunnable that reports to the base's mListHandler, and itemClick opens the detail
 * screen. Both the class id and the title are read from the fragment arguments, so newInstance
 * must be given a bundle with "classid" and "name".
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

/**新闻列表界面
 *
 */
public class CommonSenseFragment extends BaseListFragment {
	private GetNewsListRunnable mNewsListRunnable;
	
	String name="";
	/**
	 * Arguments are attached before the fragment is added, so loadData and buildLoader can read
	 * them later.
	 */
	public static CommonSenseFragment newInstance(Bundle args){
		CommonSenseFragment f=new CommonSenseFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	protected void loadData(){
		mClassId=getArguments().getString("classid");
		name=getArguments().getString("name");
		((BaseActivity)getActivity()).showProgress();
		// A fetch still held from an earlier call is asked to stop before a new request replaces
		// it in mNewsListRunnable.
		if (mNewsListRunnable!=null)
			mNewsListRunnable.stop();
		// Page index and size come from the base class, so paging is driven there, and results go
		// back through mListHandler.
		mNewsListRunnable=new GetNewsListRunnable(getActivity(),mClassId,mPageIndex,mPageSize,mListHandler);
		new Thread(mNewsListRunnable).start();
	}

	@Override
	protected void buildLoader() {
		mClassId=getArguments().getString("classid");
		initLoader(1,mClassId);
		
	}

	@Override
	protected ECFSimpleCursorAdapter initAdapter() {
		// Only the news_doc_title column is bound, into textView1. The cursor starts as null and
		// is swapped in once the loader delivers rows.
		return new ECFSimpleCursorAdapter(getActivity(), R.layout.ncms, null, 
				new String[]{"news_doc_title"}, new int[]{R.id.textView1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,HospitalContant.CachePath,true);
	}

	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(getActivity(),HealthDetailInfoActivity.class);
		Bundle bundle=new Bundle();
		// The detail screen is told the tapped row by its position in this class's list, not by a
		// row id.
		bundle.putString("title", name);
		bundle.putInt("index", position);
		bundle.putString("first", "0");
		bundle.putString("classid", mClassId);
		intent.putExtras(bundle);
		getActivity().startActivityFromFragment(mFragment, intent, -1);
	}
	 
}
