/*
 * Requests one consultation by id and reports 0 with the response array converted to a list of
 * maps. It reports 1 with null when HttpHelper.getConsultByID returns null.
 */
package com.calvivio.hospital.thread;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tools.android.BaseRunnable;
import com.calbedor.tools.android.CommonHelper;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class ConsultByIdRunnable extends BaseRunnable {

	Context mContext;
	String consultid;

	public ConsultByIdRunnable(String consultid, Context ct,
			Handler mHandler) {
		super(mHandler);
		this.consultid = consultid;
		mContext = ct;
	}

	@Override
	public void run() {
		// The request sends the device mid, this app's package name taken from the context, and
		// the consultation id.
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("mid", CommonHelper
				.getMidNotSecret(mContext)));
		postData.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
		postData.add(new BasicNameValuePair("consultid", consultid));

		JSONArray jsonArray = HttpHelper.getConsultByID(postData);
		if (jsonArray != null) {
			Gson gson = new Gson();
			// Gson maps each JSON object to a map, and JSON numbers come back as Double.
			List<Map<String, Object>> datalist = gson.fromJson(
					jsonArray.toString(),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			sendMessage(0, datalist);
		} else {
			sendMessage(1, null);
		}

	}

}
