/*
 * Builds a two-level office list from the local doctor database. Top-level offices, those with
 * fatherofficeuuid 0, become groups, and each group's child offices are queried one by one into
 * mChildData, kept aligned by index with mGroupData. The "type" argument picks both the table or
 * view queried and what a child tap does: open the doctor list, hand the office back to the caller
 * with result code 100, or show the office description. A content observer registered in onCreate
 * and removed in onDestroy reruns loadData whenever data under the doctor URI changes.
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
import com.calvivio.hospital.activity.LookForADoctorActivity;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.dao.DoctorContentProvider;
import com.calvivio.hospital.dao.DoctorDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**科室列表
 *
 */
public class DoctorFragment extends ExpandListFragment {
	String key = "";

	/**
	 * Only the values 2 and 3 are handled specially. Any other value, including the default 1 or a
	 * missing key read as 0, uses the plain office table.
	 */
	protected int itemClicktype = 1;// 决定查询的表以及点击item后的动作

	// 医生信息发生变化后通知接口
	DoctorContentObserver mDoctorContentObserver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册内容观察者
		mDoctorContentObserver = new DoctorContentObserver(new Handler());
		// Passing true includes descendant URIs, so changes below the doctor URI also trigger a
		// reload.
		getActivity().getContentResolver().registerContentObserver(
				DoctorContentProvider.DOCTOR_CONTENT_URI, true,
				mDoctorContentObserver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate. Without it, the observer would keep
		// calling loadData after the fragment is destroyed.
		getActivity().getContentResolver().unregisterContentObserver(
				mDoctorContentObserver);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.doctor_listview_layout;
	}

	@Override
	protected ECFSimpleExpandableListAdapter initAdapter() {
		// Groups and children both display their map's "name" key. imageView1 receives the two
		// office_group drawables for the group states.
		return new ECFSimpleExpandableListAdapter(
				getActivity(), mGroupData, R.layout.office_groupitem,
				new String[] { "name" },
				new int[] { R.id.office_grouptitle }, mChildData,
				R.layout.office_childitem, new String[] { "name" },
				new int[] { R.id.office_childtitle },
				HospitalContant.CachePath, R.id.imageView1, new int[] {
						R.drawable.office_group_coll,
						R.drawable.office_group_expand });
	}

	@Override
	protected void loadArguments() {
		// Without arguments, itemClicktype keeps its default of 1.
		if (getArguments() != null)
			itemClicktype = getArguments().getInt("type");
	}

	@Override
	protected void loadData() {
		// Both lists are cleared first because loadData also runs on every observer callback and
		// would otherwise append duplicate groups.
		mGroupData.clear();
		mChildData.clear();

		/**
		 * 点击搜索栏,跳转到搜索页面LookForADoctorActivity,搜索的关键字用key传递
		 */
		imglook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search text is read at tap time, not when loadData ran, and is passed to the
				// search screen as "key".
				key = edilook.getText().toString();
				Intent intent = new Intent(getActivity(),
						LookForADoctorActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("key", key);
				intent.putExtras(bundle);
				getActivity().startActivityFromFragment(mFragment, intent, -1);
			}
		});

		String table = "";
		if (itemClicktype == 3)// 在预约窗口选择科室
		{
			table = DoctorDataBase.OfficeViewName;
		} else if (itemClicktype == 2)// 在预约挂号选择科室
		{
			table = DoctorDataBase.OfficeForDoctorViewName;
		} else {
			// 默认表
			table = DoctorDataBase.OfficeTableName;
		}
		// 读取本地数据
		DoctorDataBase db = DoctorDataBase.getInstance(getActivity());
		// 读取出所有的父节点
		Cursor cursor = db
				.query(table, null, "fatherofficeuuid = ?",
						new String[] { String.valueOf(0) }, null);

		// Each group row runs its own child query on the same table, so child list i belongs to
		// group i. A group with no children still gets an empty list.
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Map<String, Object> map = new HashMap<String, Object>();
				// The group's officeuuid is read as an int but stored as a string, matching the
				// string ids used for children.
				map.put(
						"officeuuid",
						String.valueOf(cursor.getInt(cursor
								.getColumnIndex("officeuuid"))));
				map.put("name", String.valueOf(cursor.getString(cursor
						.getColumnIndex("name"))));

				mGroupData.add(map);

				// Children are sorted by officeuuid ascending. The top-level query passes no
				// order.
				Cursor childCursor = db
						.query(table,
								null,
								"fatherofficeuuid = ?",
								new String[] { String.valueOf(cursor
										.getString(cursor
												.getColumnIndex("officeuuid"))) },
								"officeuuid asc");
				List<Map<String, Object>> childlist = new ArrayList<Map<String, Object>>();
				if (childCursor != null && childCursor.moveToFirst()) {
					while (!childCursor.isAfterLast()) {
						Map<String, Object> infoMap = new HashMap<String, Object>();
						// String.valueOf on a null column stores the text "null" rather than null,
						// so later toString calls on these values do not fail on null.
						infoMap.put("officeuuid", String.valueOf(childCursor
								.getString(cursor
										.getColumnIndex("officeuuid"))));
						infoMap.put("name", String.valueOf(childCursor
								.getString(cursor.getColumnIndex("name"))));
						infoMap.put("description", String.valueOf(childCursor
								.getString(cursor
										.getColumnIndex("description"))));
						childlist.add(infoMap);
						childCursor.moveToNext();
					}
					childCursor.close();
				}
				mChildData.add(childlist);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		// The adapter is attached on the first load only. Later reloads just notify it, since it
		// wraps the same mGroupData and mChildData lists.
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(mSimpleAdapter);
		} else {
			mSimpleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void itemClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		if (itemClicktype == 2)// 在预约挂号选择科室
		{
			Intent intent = new Intent(getActivity(), DoctorListActivity.class);
			Bundle bundle = new Bundle();
			// Title and office id come from the child map at the tapped positions, so they rely on
			// the group and child alignment built in loadData.
			bundle.putString("title",
					mChildData.get(groupPosition).get(childPosition)
							.get("name").toString());
			bundle.putString(
					"officeid",
					mChildData.get(groupPosition).get(childPosition)
							.get("officeuuid").toString());
			intent.putExtras(bundle);
			getActivity().startActivityFromFragment(mFragment, intent, -1);

		} else if (itemClicktype == 3)// 在预约窗口选择科室
		{
			Intent intent = new Intent(getActivity(),
					AppointmentRegisterActivity.class);
			intent.putExtra("title", mChildData.get(groupPosition)
					.get(childPosition).get("name").toString());
			intent.putExtra("officeid", mChildData.get(groupPosition)
					.get(childPosition).get("officeuuid").toString());
			// Result code 100 hands the chosen office back to the activity that started this
			// screen, which then closes.
			getActivity().setResult(100, intent);
			getActivity().finish();
		} else {
			Intent intent = new Intent(getActivity(),
					OfficeInfoDetailActivity.class);
			intent.putExtra("title", mChildData.get(groupPosition)
					.get(childPosition).get("name").toString());
			intent.putExtra("content", mChildData.get(groupPosition)
					.get(childPosition).get("description").toString());
			getActivity().startActivityFromFragment(mFragment, intent, -1);
		}
	}

	// 医生信息发生变化后通知接口
	class DoctorContentObserver extends ContentObserver {
		public DoctorContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Every change rebuilds the whole list on the looper of the Handler created in
			// onCreate.
			loadData();
		}
	}
}
