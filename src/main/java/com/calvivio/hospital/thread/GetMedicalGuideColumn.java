/*
 * Fetches the medical guide column list and reports 0 with one map per column. It reports -1 with
 * the server msg when code is not 1, or -1 with a fixed text when there is no response.
 */
package com.calvivio.hospital.thread;

import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMedicalGuideColumn extends BaseRunnable {

	public GetMedicalGuideColumn(Handler mHandler) {
		super(mHandler);
	}

	@Override
	public void run() {
		JSONObject result = HttpHelper
				.getMedicalGuideColumn();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (result != null) {
			// A missing code reads as -1, which takes the msg branch.
			int code = result.optInt("code", -1);
			String msg = result.optString("msg");
			if (code == 1) {
				JSONArray jsonArray = result.optJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					JSONObject json_item = jsonArray.optJSONObject(i);
					// columnid is kept as an int; the other fields are strings, empty when absent.
					item.put("columnid", json_item.optInt("columnid"));
					item.put("column", json_item.optString("column"));
					item.put("fatherid", json_item.optString("fatherid"));
					item.put("desc", json_item.optString("desc"));
					item.put("name", json_item.optString("name"));
					item.put("type", json_item.optString("type"));
					list.add(item);
				}
				sendMessage(0, list);
			} else {
				sendMessage(-1, msg);
			}

		} else {
			sendMessage(-1, "未获取到相应数据");
		}

	}

}
