/*
 * Builds an expandable two-level list of physical examination details for one checkup number,
 * which loadArguments takes from the arguments. loadData reads the ParticularsTableName rows whose
 * TJBH matches. Rows with SFZH "1" become groups ordered by ZHBH, and for each group the rows with
 * SFZH "0" and the same ZHBH become its children. Each child carries a combined text of item,
 * result and reference range, plus an abnormal marker, which initAdapter binds to the child
 * layout.
 */
package com.calvivio.hospital.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleExpandableListAdapter;
import com.calvivio.hospital.R;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.dao.PhysicalDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParticularsListFragment extends ExpandListFragment {
	protected String checkupNo = "";

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.particulars_listview_layout;
	}

	@Override
	protected void itemClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

	}

	@Override
	protected ECFSimpleExpandableListAdapter initAdapter() {
		return new ECFSimpleExpandableListAdapter(getActivity(), mGroupData,
				R.layout.particulars_groupiten, new String[] { "KSMC" },
				new int[] { R.id.office_grouptitle }, mChildData,
				R.layout.particulars_childtitle, new String[] { "XMMC", "yc" },
				new int[] { R.id.office_childtitle, R.id.office_yc },
				HospitalContant.CachePath, R.id.imageView1, new int[] {
						R.drawable.go, R.drawable.go });
	}

	@Override
	protected void loadArguments() {
		if (getArguments() != null) {
			// Without arguments, checkupNo stays "", and the queries then match only rows with
			// TJBH "".
			checkupNo = getArguments().getString("TJBH");
		}
	}

	@Override
	protected void loadData() {
		mGroupData.clear();
		mChildData.clear();
		PhysicalDataBase db = PhysicalDataBase.getInstance(getActivity());
		// SFZH 1 flags group rows and SFZH 0 flags child rows; the child query reuses the group's
		// ZHBH to link the two.
		Cursor groupCursor = db.query(PhysicalDataBase.ParticularsTableName,
				null, "SFZH = ? and TJBH=?", new String[] { String.valueOf(1),
						checkupNo }, "ZHBH asc");
		if (groupCursor != null && groupCursor.moveToFirst()) {
			while (!groupCursor.isAfterLast()) {
				Map<String, Object> group = new HashMap<String, Object>();
				group.put("ZHBH", String.valueOf(groupCursor.getInt(groupCursor
						.getColumnIndex("ZHBH"))));
				group.put("KSMC", String.valueOf(groupCursor
						.getString(groupCursor.getColumnIndex("KSMC"))));
				mGroupData.add(group);
				Cursor childCursor = db.query(
						PhysicalDataBase.ParticularsTableName,
						null,
						"ZHBH = ? and SFZH = ? and TJBH=?",
						new String[] {
								String.valueOf(groupCursor.getString(groupCursor
										.getColumnIndex("ZHBH"))), "0",
								checkupNo }, "ZHBH asc");
				List<Map<String, Object>> childlist = new ArrayList<Map<String, Object>>();
				if (childCursor != null && childCursor.moveToFirst()) {
					while (!childCursor.isAfterLast()) {
						Map<String, Object> child = new HashMap<String, Object>();
						// Column indexes come from groupCursor. Both cursors query the same table
						// with every column, so the positions match.
						child.put("ZHBH", String.valueOf(childCursor
								.getString(groupCursor
										.getColumnIndex("ZHBH"))));
						String yc = String.valueOf(childCursor
								.getString(groupCursor.getColumnIndex("YCBZ")));
						String ycts = String.valueOf(childCursor
								.getString(groupCursor.getColumnIndex("YCTS")));
						// A YCBZ of "1" marks an abnormal result, and the marker becomes "异常"
						// followed by YCTS; any other value leaves the marker empty.
						if (yc.equals("1")) {
							ycts = "异常" + ycts;
						} else {
							ycts = "";
						}

						String ckfw = String.valueOf(childCursor
								.getString(groupCursor.getColumnIndex("CKFW")));
						// String.valueOf turns a null CKFW into "null", so only an empty string
						// skips the reference line. Otherwise a new line holding the range and its
						// unit XMDW is added.
						if (ckfw == null || ckfw.equals("")) {
							ckfw = "";
						} else {
							ckfw = "\n正常值："
									+ ckfw
									+ childCursor.getString(groupCursor
											.getColumnIndex("XMDW"));
						}

						// With XMMC "A", JG "5", XMDW "g" and an empty CKFW, the text is
						// "检查项：A\n结果：5g".
						String name = "检查项："
								+ childCursor.getString(groupCursor
										.getColumnIndex("XMMC")) + "\n结果："
								+ childCursor.getString(groupCursor
										.getColumnIndex("JG"))
								+ childCursor.getString(groupCursor
										.getColumnIndex("XMDW"))

								+ ckfw;
						child.put("XMMC", name);
						child.put("yc", ycts);
						childlist.add(child);
						childCursor.moveToNext();
					}
					childCursor.close();
				}
				// A group with no child rows gets an empty list, so mChildData stays in step with
				// mGroupData.
				mChildData.add(childlist);
				groupCursor.moveToNext();
			}
			groupCursor.close();
		}
		db.close();
		// The adapter is set and every group is expanded only on the first load. Later calls
		// refill the same lists without expanding the groups again.
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(mSimpleAdapter);
			int groupCount = mListView.getCount();
			for (int i = 0; i < groupCount; i++) {
				mListView.expandGroup(i);// 关键步骤1,初始化时，将ExpandableListView以展开的方式呈现
			}
		}

	}
}
