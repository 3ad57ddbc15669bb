/*
 * Lists the entries of the bundled asset physicalexamination.json, read as UTF-8 and turned into
 * maps by json.noticeJson. Each row shows the map's "time" value in the ncms layout, and tapping a
 * row does nothing.
 */
package com.calvivio.hospital.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.StringUtility;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.json;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 体检项目
 *
 */
public class PhysicalExaminationFragment extends BaseFragment {

	protected ListView mListView;
	List<Map<String, Object>> mylist = null;

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.physicalexaminationlist, container,
				false);
		// The list is looked up by the platform id android.R.id.list within the inflated layout.
		mListView = (ListView) v.findViewById(android.R.id.list);
		addlist();
		return v;
	}

	private void addlist() {
		// Only UnsupportedEncodingException is caught; when it occurs, the list is left without an
		// adapter.
		try {
			String str = StringUtility
					.getString(FileUtility.getAssetsFileStream(getActivity(),
							"physicalexamination.json"), "utf-8");
			mylist = new ArrayList<Map<String, Object>>();
			// The parser's result replaces the empty list created on the line above.
			mylist = json.noticeJson(str);
			ECFSimpleAdapter adapter = new ECFSimpleAdapter(getActivity(),
					mylist, R.layout.ncms, new String[] { "time" }, new int[] {
							R.id.textView1}, null);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

				}
			});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
