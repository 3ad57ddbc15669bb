/*
 * Lists the doctors of one office through a CursorLoader on the doctor content provider, feeding a
 * DoctorListCursorAdapter. The "type" argument decides both the source and the tap action. With
 * type 2, the limited view is queried and a tap returns the choice to the caller with result code
 * 200 and finishes. Any other type queries the full view and opens the doctor detail screen. The
 * office id, title and type must be present in the arguments before the adapter and loader are
 * built.
 */
package com.calvivio.hospital.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.calbedor.commonframework.view.adapter.ECFSimpleCursorAdapter;
import com.calvivio.hospital.AppointmentRegisterActivity;
import com.calvivio.hospital.DoctorParticularActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.adapter.BaseViewBinder;
import com.calvivio.hospital.adapter.DoctorListCursorAdapter;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.dao.DoctorContentProvider;

/**医生列表.
 *type为2时点击item返回预约挂号界面,
 *否则点击item去专家介绍界面
 *
 */
public class DoctorListFragment extends BaseListFragment {
	
	public static DoctorListFragment newInstance(Bundle bundle){
		DoctorListFragment f=new DoctorListFragment();
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	protected BaseViewBinder initViewBinder(){
		return super.initViewBinder();
	}

	@Override
	protected ECFSimpleCursorAdapter initAdapter() {
		// Besides the four bound columns, the adapter receives the type, title and office id taken
		// from the arguments.
		return new DoctorListCursorAdapter(getActivity(), R.layout.doctor_listitem, null, 
				new String[]{"photo","name","qualification","speciality"}, 
				new int[]{R.id.img,R.id.title,R.id.desc_title,R.id.comment_count}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,HospitalContant.CachePath,true,
				getArguments().getInt("type"),getArguments().getString("title"),
				getArguments().getString("officeid"),"",-1);
	}

	@Override
	protected void loadData() {
		// Nothing is fetched here, because rows arrive through the loader callbacks. This only
		// attaches the adapter once or asks it to redraw.
		mListView.setDivider(null);
		if (mListView.getAdapter()==null)
			mListView.setAdapter(mSimpleAdapter);
		else
			mSimpleAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected boolean needFootView(){
		return false;
	}

	protected int showType=1;
	@Override
	protected void buildLoader() {
		mClassId=getArguments().getString("officeid");
		showType=getArguments().getInt("type");
		// Loader id 1 lives on the activity's loader manager, so an existing loader with that id
		// there is reused rather than recreated.
		getActivity().getSupportLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<Cursor>(){

			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				Uri table=null;
				// showType is read when the loader is created, so it has to be set before
				// initLoader, as done above.
				if (showType==2)
					table=DoctorContentProvider.VDOCTORLIMIT_CONTENT_URI;
				else table=DoctorContentProvider.VDOCTOR_CONTENT_URI;
				return new CursorLoader(getActivity(), table, 
						null, "officeuuid=?", new String[]{mClassId}, null);
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor cursor ) {
				cursor.getCount();
				
				// swapCursor hands the new cursor to the adapter without closing the old one,
				// leaving cursor lifetime to the loader.
				mSimpleAdapter.swapCursor(cursor);
				mSimpleAdapter.notifyDataSetChanged();
				
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {
				// Dropping the cursor on reset keeps the adapter from reading a cursor the loader
				// is releasing.
				mSimpleAdapter.swapCursor(null);
				
			}
			
		});
		
	}

	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (getArguments().getInt("type")==2) {
			Intent intent=new Intent(getActivity(),AppointmentRegisterActivity.class);
            // The list position, not a row id, identifies the chosen doctor within this office's
            // query result.
            intent.putExtra("id", position);
            intent.putExtra("title",getArguments().getString("title"));
            intent.putExtra("classid", mClassId);
            intent.putExtra("type", showType);
            getActivity().setResult(200, intent);
            getActivity().finish();
		}else{
			Intent intent=new Intent(getActivity(),DoctorParticularActivity.class);
			Bundle bundle=new Bundle();
            bundle.putInt("id", position);
            bundle.putString("name", getArguments().getString("title"));
            bundle.putString("classid", mClassId);
            bundle.putInt("type", showType);
	        intent.putExtras(bundle);
	        getActivity().startActivityFromFragment(mFragment, intent, -1);
		}
	}
		
}
