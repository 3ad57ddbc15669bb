/*
 * A doctor search screen backed by a local database cursor. A search key from the arguments
 * becomes a WHERE clause that matches name, description or speciality. The adapter is built with
 * that clause. Tapping the search icon rebuilds the clause from the text box, hands it to the
 * adapter, and runs a background query whose cursor replaces the adapter's. Tapping a row opens
 * the detail activity with the row's position and the current clause. buildLoader gives a second,
 * loader-based query path over the content provider with the same clause.
 */
package com.calvivio.hospital.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleCursorAdapter;
import com.calvivio.hospital.DoctorParticularActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.adapter.BaseViewBinder;
import com.calvivio.hospital.adapter.DoctorListCursorAdapter;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.dao.DoctorContentProvider;
import com.calvivio.hospital.dao.DoctorDataBase;

public class LookForADoctorFragment extends BaseListFragment {
	
	public static LookForADoctorFragment newInstance(Bundle bundle) {
		LookForADoctorFragment f = new LookForADoctorFragment();
		f.setArguments(bundle);
		
		return f;
	}
	
	@Override
	protected BaseViewBinder initViewBinder() {
		return super.initViewBinder();
	}
	
	
	EditText edilook;
	ImageView imglook;

	protected int showType = 1;
	protected String key = "";
	String sql = "";

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lookforadoctor_list, container, false);
		
		mListView = (ListView) v.findViewById(android.R.id.list);
		
		imglook = (ImageView) v.findViewById(R.id.imgdoctor);
		// Requires arguments. A missing key gives null, which leaves sql empty and shows an empty
		// text box.
		key = getArguments().getString("key");
		edilook = (EditText) v.findViewById(R.id.editdoctor);
		edilook.setText(key);
        if(key!=null&&key!=""){
          // 转义单引号，避免拼接出的查询条件出错
          String safeKey = key.replace("'", "''");
          // For the key O'Neil the clause becomes name like '%O''Neil%' or description like
          // '%O''Neil%' or speciality like '%O''Neil%', which matches the text anywhere in any of
          // the three columns.
          sql = "name like '%" + safeKey + "%' or description  like '%"+ safeKey + "%' or speciality like '%"+safeKey+"%' ";
        }
        isRefresh = true;
        mListView.setOnItemClickListener(listItemClick);
        emptyView = v.findViewById(android.R.id.empty);
        mListView.setEmptyView(emptyView);
        
        if (needFootView()) {
			mFootView = inflater.inflate(R.layout.custom_column_btn_layout, null);
			mListView.addFooterView(mFootView);
			
			mRefreshButton = (Button) mFootView.findViewById(R.id.custom_btn);
			
			mRefreshButton.setText(R.string.get_10_more);
			mRefreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPageIndex++;
					
					mRefreshButton.setText(R.string.loading);
					
					loadData();
				}
			});
		}
        // The adapter is built only after sql is set, so it receives the starting clause.
        mSimpleAdapter = initAdapter();
        mSimpleAdapter.setViewBinder(mListViewBinder);
       
        mLoadError = (LinearLayout)v.findViewById(R.id.original_netease_bg);
        
  
        mLoadError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadError.setVisibility(View.GONE);
				loadData();
			}
		});
        imglook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clause is rebuilt from the current text each time the icon is tapped.
				key = edilook.getText().toString();
				if(key!=null&&key!=""){
				String safeKey = key.replace("'", "''");
				sql = " name like '%" + safeKey + "%' or description  like '%"+ safeKey + "%' or speciality like '%"+safeKey+"%' ";
				
				}
				// The rows' details buttons open the doctor at their position in this search.
				((DoctorListCursorAdapter) mSimpleAdapter).sql = sql;
				// The query runs off the main thread, and its cursor reaches the adapter in
				// onPostExecute.
				new WeatherUpdateTask().execute(0);
			}
		});
        
		return v;
	}
	
	@Override
	protected ECFSimpleCursorAdapter initAdapter() {
		// The adapter starts with no cursor, so rows appear only once one is swapped in. It maps
		// the photo, name, qualification and speciality columns to the four row views, in that
		// order.
		return new DoctorListCursorAdapter(
				getActivity(), R.layout.doctor_listitem, null, new String[] {
						"photo", "name", "qualification","speciality" }, new int[] { R.id.img, R.id.title,
						R.id.desc_title, R.id.comment_count }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
				HospitalContant.CachePath, true, getArguments().getInt("type"), "搜索", getArguments().getString("officeid"),sql,1);
	}

	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			itemClick(parent, view, position, id);
		}
	};
	
	@Override
	protected void loadData() {
		mListView.setDivider(null);

		// The first call attaches the adapter, and later calls only ask the list to redraw.
		if(mListView.getAdapter() == null) {
			mListView.setAdapter(mSimpleAdapter);
		} else {
			mSimpleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean needFootView() {
		
		return false;
	}

	@Override
	protected void buildLoader() {
		// initLoader reuses a loader already registered under id 1 on the activity, so that loader
		// keeps the clause it was created with.
		getActivity().getSupportLoaderManager().initLoader(1, null,
				new LoaderManager.LoaderCallbacks<Cursor>() {

					@Override
					public Loader<Cursor> onCreateLoader(int id, Bundle args) {
						Uri table = DoctorContentProvider.DOCTOR_CONTENT_URI;

						return new CursorLoader(
								getActivity(), table, null, sql, null, null);
					}

					@Override
					public void onLoadFinished(Loader<Cursor> loader,
							Cursor cursor) {
						mSimpleAdapter.swapCursor(cursor);
						mSimpleAdapter.notifyDataSetChanged();
					}

					@Override
					public void onLoaderReset(Loader<Cursor> loader) {
						// Drops the adapter's cursor when the loader's data is reset.
						mSimpleAdapter.swapCursor(null);
					}
				});
	}

	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), DoctorParticularActivity.class);
		Bundle bundle = new Bundle();
		// Passes the row's list position, not its database id, together with the clause that
		// produced the list.
		bundle.putInt("id", position);
		bundle.putInt("type", 1);
		bundle.putString("sql",sql);
		bundle.putString("name","搜索");
		bundle.putString("classid","");
		intent.putExtras(bundle);

		// A negative request code means no result comes back to this fragment.
		getActivity().startActivityFromFragment(mFragment, intent, -1);
	}

	

	/**
	 * Queries the doctor table with the current clause on a worker thread.
	 */
	class WeatherUpdateTask extends AsyncTask<Integer, Integer, Cursor> {
		String msg = null;

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// Runs on the main thread, so the adapter can be changed here.
			mSimpleAdapter.swapCursor(result);
			mSimpleAdapter.notifyDataSetChanged();
			
			super.onPostExecute(result);
		}

		@Override
		protected Cursor doInBackground(Integer... params) {
			
		    DoctorDataBase db = DoctorDataBase
					.getInstance(LookForADoctorFragment.this.getActivity());
			
			return db.query(DoctorDataBase.DoctorTableName, null, sql, null, null);
		}

	}
}
