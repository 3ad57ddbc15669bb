/*
 * Shows the inpatient payments stored locally in ZyFeeHistory, newest first. onCreateView inflates
 * the list and gives it the notdata view as its empty view; onResume builds a new adapter from
 * getList every time the fragment comes to the front, so rows written meanwhile appear on return.
 * getList opens the database, reads every row and closes it.
 */
package com.calvivio.hospital.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.BeInHospitalDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The 住院缴费 tab of PaymentQueryActivity: the inpatient deposit payments stored in the local
 * ZyFeeHistory table, newest first. The notdata view shows when there are none.
 */
public class InhospitalPayFragment extends Fragment {
	private ListView listview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_in_hospital, null);
		listview = (ListView) view.findViewById(R.id.lv_listview);
		// ListView shows this view by itself whenever the adapter has no rows.
		listview.setEmptyView(view.findViewById(R.id.notdata));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Data is reloaded on every resume, as in OutpatientPayFragment.
		List<Map<String, Object>> list = getList();
		// A new adapter replaces the old one on each resume instead of updating it.
		listview.setAdapter(new ECFSimpleAdapter(getActivity(), list,
				R.layout.item_costhistory,
				new String[] { "jydate", "cardno", "lx", "money" },
				new int[] { R.id.pay_date, R.id.pay_card, R.id.pay_type, R.id.pay_price },
				null));
	}

	/**
	 * 返回列表的数据
	 */
	private List<Map<String, Object>> getList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		BeInHospitalDataBase db = BeInHospitalDataBase.getInstance(getActivity());
		Cursor cursor = db.query(BeInHospitalDataBase.ZyFeeHistoryInfoTableName, null,
				null, null, "jydate desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("jydate", String.valueOf(cursor.getString(cursor.getColumnIndex("jydate"))));
				map.put("cardno", String.valueOf(cursor.getString(cursor.getColumnIndex("cardno"))));
				map.put("lx", String.valueOf(cursor.getString(cursor.getColumnIndex("lx"))));
				// 元 is appended to the text, so a null money shows as "null元".
				map.put("money", String.valueOf(cursor.getString(cursor.getColumnIndex("money"))) + "元");
				list.add(map);
			}
			cursor.close();
		}
		// Closed right after the read; each resume opens it again.
		db.close();
		return list;
	}

}
