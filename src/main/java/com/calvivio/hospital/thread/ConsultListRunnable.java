/*
 * Builds the form for one page of consultations, optionally filtered by department, and posts it
 * through HttpHelper.getConsultList. It then converts the data array with Gson before handing it
 * to the handler inside a Bundle.
 */
package com.calvivio.hospital.thread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tools.android.BaseRunnable;
import com.calbedor.tools.android.CommonHelper;
import com.calvivio.hospital.utils.HttpHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of consultations and reports 0 with a bundle holding "totalpage" and the "data"
 * list, or 1 with null on no response or one without a "data" list.
 */
public class ConsultListRunnable extends BaseRunnable {

	Context mContext;
	/**
	 * Page number and page size are passed to the server unchanged as pageindex and pagesize.
	 */
	int pageIndex, pageSize;
	String department;

	public ConsultListRunnable(String department, int pageindex, int pagesize, Context ct,
			Handler mHandler) {
		super(mHandler);
		this.department = department;
		pageIndex = pageindex;
		pageSize = pagesize;
		mContext = ct;
	}

	@Override
	public void run() {

		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// A null or empty department adds no department field, so the request carries no
		// department filter.
		if (department != null && department.length() > 0) {
			postData.add(new BasicNameValuePair("department", department));
		}
		postData.add(new BasicNameValuePair("mid", CommonHelper
				.getMidNotSecret(mContext)));

		// The package name here is a fixed string, not one read from the context.
		postData.add(new BasicNameValuePair("packagename", "com.calvivio.hospital"));
		postData.add(new BasicNameValuePair("pageindex", String
				.valueOf(pageIndex)));
		postData
				.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));

		JSONObject jsonObj = HttpHelper.getConsultList(postData);
		if (jsonObj != null && jsonObj.optJSONArray("data") != null) {

			// optInt gives 0 when totalpage is absent or not a number.
			int totalpage = jsonObj.optInt("totalpage");
			JSONArray jsonArray = jsonObj.optJSONArray("data");
			Bundle bundle = new Bundle();
			bundle.putInt("totalpage", totalpage);
			Gson gson = new Gson();
			// Gson builds an ArrayList for the List type, so the cast to Serializable holds when
			// the list goes into the bundle.
			bundle.putSerializable("data", (Serializable) gson.fromJson(
					jsonArray.toString(),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType()));
			sendMessage(0, bundle);
		} else {

			sendMessage(1, null);
		}
	}

}
