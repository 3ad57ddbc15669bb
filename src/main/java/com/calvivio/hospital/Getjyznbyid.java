/*
 * A background job that fetches the entries for one column id over HTTP and turns the JSON reply
 * into a list of maps. It reports back through the handler it was given. It sends what 0 with the
 * list on success, or what -1 with a message when there is no reply or the reply code is not 1.
 */
package com.calvivio.hospital;

import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据栏目ID查询栏目列表
 * 
 */
class Getjyznbyid extends BaseRunnable {

	private int columnid;

	public Getjyznbyid(Handler mHandler, int columnid) {
		super(mHandler);
		this.columnid = columnid;
	}

	@Override
	public void run() {
		JSONObject result = HttpHelper.getjyznbyid(columnid);
		List<Map<String, Object>> slist = new ArrayList<Map<String, Object>>();

		if (result != null) {
			// A missing "code" reads as -1, so an incomplete reply takes the error branch.
			int code = result.optInt("code", -1);
			String msg = result.optString("msg");
			if (code == 1) {
				JSONArray array = result.optJSONArray("data");

				// On success, "data" must be a JSON array; each element becomes one map with the
				// six fields copied below.
				for (int i = 0; i < array.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject object = array.optJSONObject(i);

					// Only columnid is read as an int; the other fields are stored as strings, and
					// absent ones become empty strings through optString.
					map.put("columnid", object.optInt("columnid"));
					map.put("column", object.optString("column"));
					map.put("fatherid", object.optString("fatherid"));
					map.put("desc", object.optString("desc"));
					map.put("name", object.optString("name"));
					map.put("type", object.optString("type"));

					slist.add(map);
				}

				// The list is sent even when empty, so a receiver should handle a success with
				// zero entries.
				sendMessage(0, slist);
			} else {
				sendMessage(-1, msg);
			}
		} else {
			sendMessage(-1, "未获取到相应数据");
		}
	}

}
