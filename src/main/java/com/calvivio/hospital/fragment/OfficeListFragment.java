/*
 * Builds a two-level office list from the local doctor database: top-level offices as groups and
 * their sub-offices as children. A "type" argument picks which table or view is read and what a
 * child tap does. A content observer, registered in onCreate and removed in onDestroy, reloads the
 * list whenever doctor data at DOCTOR_CONTENT_URI changes.
 */
package com.calvivio.hospital.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleExpandableListAdapter;
import com.calvivio.hospital.AppointmentRegisterActivity;
import com.calvivio.hospital.DoctorListActivity;
import com.calvivio.hospital.OfficeInfoDetailActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.dao.DoctorContentProvider;
import com.calvivio.hospital.dao.DoctorDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfficeListFragment extends ExpandListFragment {
	/**
	 * 2专家门诊
	 * 3网络预约挂号选择科室
	 * 其他科室信息
	 */
	protected int itemClicktype = 1;
	/**
	 * It is created with a Handler made on the main thread, so onChange, and the loadData() call
	 * inside it, run on the main thread.
	 */
	DoctorContentObserver mDoctorContentObserver = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDoctorContentObserver = new DoctorContentObserver(new Handler());
		getActivity().getContentResolver().registerContentObserver(DoctorContentProvider.DOCTOR_CONTENT_URI, true, mDoctorContentObserver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This matches the registration in onCreate. Without it, the resolver would keep calling
		// loadData() after the fragment is gone.
		getActivity().getContentResolver().unregisterContentObserver(mDoctorContentObserver);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.office_listview_layout;
	}
	
	@Override
	protected ECFSimpleExpandableListAdapter initAdapter() {
		return new ECFSimpleExpandableListAdapter(
				getActivity(),
				mGroupData,
				R.layout.office_groupitem,
				new String[]{"name"},
				new int[]{R.id.office_grouptitle},
				mChildData,
				R.layout.office_childitem,
				new String[]{"name"},
				new int[]{R.id.office_childtitle},
				HospitalContant.CachePath,
				R.id.imageView1,
				new int[]{R.drawable.office_group_coll,R.drawable.office_group_expand}
				);
	}

	@Override
	protected void loadArguments() {
		if (getArguments() != null) {
        	itemClicktype = getArguments().getInt("type");
        }
	}

	@Override
	protected void loadData() {
		// Both lists are rebuilt from scratch. mChildData.get(i) must stay the children of
		// mGroupData.get(i), because itemClick indexes both by groupPosition.
		mGroupData.clear();
		mChildData.clear();
		String table;
		// 3 reads the appointment office view, 2 reads the view of offices that have doctors, and
		// any other value reads the plain office table.
		if (itemClicktype == 3) {
			table = DoctorDataBase.OfficeViewName;
		}
		else if(itemClicktype == 2){
			table = DoctorDataBase.OfficeForDoctorViewName;
		}
		else {
			table = DoctorDataBase.OfficeTableName;
		}
		DoctorDataBase db = DoctorDataBase.getInstance(getActivity());
		// Groups are rows whose fatherofficeuuid is "0".
		Cursor groupCursor = db.query(table, null, "fatherofficeuuid = ?", new String[]{String.valueOf(0)}, null);
		
		if (groupCursor != null && groupCursor.moveToFirst()) {
			while(!groupCursor.isAfterLast()){
				Map<String, Object> group = new HashMap<String, Object>();
				group.put("officeuuid", String.valueOf(groupCursor.getInt(groupCursor.getColumnIndex("officeuuid"))));
				group.put("name", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("name"))));
				mGroupData.add(group);
				// For a group with officeuuid 5, this selects rows with fatherofficeuuid = "5", in
				// ascending officeuuid order.
				Cursor childCursor = db.query(table, null, "fatherofficeuuid = ?", new String[]{String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("officeuuid")))}, "officeuuid asc");
				List<Map<String, Object>> childlist = new ArrayList<Map<String, Object>>();
				if (childCursor != null && childCursor.moveToFirst()) {
					while(!childCursor.isAfterLast()){
						Map<String, Object> child = new HashMap<String, Object>();
						child.put("officeuuid", String.valueOf(childCursor.getString(groupCursor.getColumnIndex("officeuuid"))));
						child.put("name", String.valueOf(childCursor.getString(groupCursor.getColumnIndex("name"))));
						child.put("description", String.valueOf(childCursor.getString(groupCursor.getColumnIndex("description"))));
						childlist.add(child);
						childCursor.moveToNext();
					}
					childCursor.close();
				}
				// An empty child list is added even when the query returns no rows, so group and
				// child indices stay aligned.
				mChildData.add(childlist);
				
				groupCursor.moveToNext();
			}
			groupCursor.close();
		}
		db.close();
		
		// The first load attaches the adapter. Later loads only tell it the shared lists changed.
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(mSimpleAdapter);
		}
		else {
			mSimpleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void itemClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Intent intent = null;
		// Opens the doctor list for the tapped sub-office, passing its name and officeuuid.
		if (itemClicktype == 2) { //门诊专家
			intent = new Intent(getActivity(), DoctorListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", mChildData.get(groupPosition).get(childPosition).get("name").toString());
			bundle.putString("officeid", mChildData.get(groupPosition).get(childPosition).get("officeuuid").toString());
			intent.putExtras(bundle);
			getActivity().startActivityFromFragment(mFragment, intent, -1);
		} else if (itemClicktype == 3) { //网络预约挂号
			intent = new Intent(getActivity(), AppointmentRegisterActivity.class);
			intent.putExtra("title", mChildData.get(groupPosition).get(childPosition).get("name").toString());
			intent.putExtra("officeid", mChildData.get(groupPosition).get(childPosition).get("officeuuid").toString());
			// Result code 100 hands the chosen office back to the activity that started this one,
			// and finish() returns to it.
			getActivity().setResult(100, intent);
			getActivity().finish();
		}
		else {// 科室介绍
			// The office description is passed as the detail screen's content.
			intent = new Intent(getActivity(), OfficeInfoDetailActivity.class);
			intent.putExtra("title", mChildData.get(groupPosition).get(childPosition).get("name").toString());
			intent.putExtra("content", mChildData.get(groupPosition).get(childPosition).get("description").toString());
			getActivity().startActivityFromFragment(mFragment, intent, -1);
		}
	}
	
	class DoctorContentObserver extends ContentObserver{

		public DoctorContentObserver(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			loadData();
		}
		
		
	}
}
