/*
 * Checks an outpatient identity with HttpHelper.id_person, sending hisid as chk and phone as num,
 * then fetches pay options for hisid. Options are sent as 0 with a list only when the
 * inhospPatient kind is self-pay or phone is empty. A null options array gives -1, and every other
 * case gives -2.
 */
package com.calvivio.hospital.thread;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPayOptionRunable extends BaseRunnable {
	private String hisid;
	private String phone;

	public GetPayOptionRunable(Handler mHandler, String hisid, String phone) {
		super(mHandler);
		this.hisid = hisid;
		this.phone = phone;
	}

	@Override
	public void run() {
		System.out.println("-------hisid--->>>>" + hisid);
		List<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		postDatas.add(new BasicNameValuePair("hisid", hisid));

		JSONObject inhospPatient = null;
		Gson gson = new Gson();
		JSONObject jsonResult = null;
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		
		postData.add(new BasicNameValuePair("chk", hisid));
		postData.add(new BasicNameValuePair("num", phone));
		postData.add(new BasicNameValuePair("type", "MZ"));

		String result = HttpHelper.id_person(postData);
		try {
			// An unparsable result leaves jsonResult null.
			jsonResult = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		} // 转换为JSONObject

		// && binds before ||, so an empty phone passes even when the identity reply could not be
		// parsed.
		if (jsonResult != null && !jsonResult.equals("") ||phone!=null && phone.equals("")) {
			inhospPatient = jsonResult == null ? null : jsonResult.optJSONObject("inhospPatient");

			// The options request uses only hisid and is made before the kind is checked.
			JSONArray jsonArray = HttpHelper.getPayOptions(postDatas);

			Map<String, Object> patient = inhospPatient == null ? null : gson.fromJson(inhospPatient.toString(),
					new TypeToken<Map<String, Object>>() {
					}.getType());
			// Example: kind "自费" passes, while any other kind with a non-empty phone gives -2.
			if (patient != null && patient.get("kind") != null && patient.get("kind").equals("自费")||phone!=null && phone.equals("")) {
				System.out.println("-------getPayOptions--->>>>" + jsonArray);
				if (jsonArray != null) {
					List<Map<String, Object>> datalist = gson.fromJson(
							jsonArray.toString(),
							new TypeToken<List<Map<String, Object>>>() {
							}.getType());
					sendMessage(0, datalist);

				} else {
					sendMessage(-1, null);
				}
			} else {
				sendMessage(-2, null);

			}

		} else {
			sendMessage(-2, null);
		}

	}

}
