/*
 * List fragment fixed to news class "9" and loader id 1, whatever the arguments hold; it shows
 * titles only and opens items under a fixed title.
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

public class CharacteristicFragment extends BaseListFragment 
{
    /**
     * Separate from the base class's private runnable, so loadData here stops only fetches it
     * started itself.
     */
    private GetNewsListRunnable mNewsListRunnable;
    
    public static CharacteristicFragment newInstance(Bundle args)
    {
    	CharacteristicFragment f = new CharacteristicFragment();
    	f.setArguments(args);
    	return f;
    }
	
	protected void loadData()
	{
		// Reset before each fetch, so the class stays 9 even if other code changed mClassId.
		mClassId="9";
		((BaseActivity)this.getActivity()).showProgress();
		
		if(mNewsListRunnable != null)
			mNewsListRunnable.stop();
		
		mNewsListRunnable = new GetNewsListRunnable(this.getActivity(), mClassId, mPageIndex, mPageSize, mListHandler);

		new Thread(mNewsListRunnable).start();
	}
	
	protected void buildLoader()
	{
		mClassId = "9";
		// Loader id 1 with class 9; the base version would read both from the arguments.
		initLoader(1, mClassId);
	}
	
	protected ECFSimpleCursorAdapter initAdapter()
	{
		return new ECFSimpleCursorAdapter(this.getActivity(),R.layout.ncms, null,
				new String[]{  "news_doc_title"},
				new int[]{ R.id.textView1},
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, HospitalContant.CachePath, true);
	}
	
	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Same as the base itemClick, except the title is a literal rather than the classname
		// argument.
		Intent intent = new Intent(this.getActivity(), HealthDetailInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", "特色医疗");
		bundle.putInt("index", position);
		bundle.putString("first", "0");
		bundle.putString("classid",mClassId);
		intent.putExtras(bundle);
		this.getActivity().startActivityFromFragment(mFragment, intent, -1);
	}
}
