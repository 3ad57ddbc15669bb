/*
 * Fetches the same column reply as the list job, but passes the raw "data" value on as one string.
 * It sends what 0 with that string, or what -1 with an error message.
 */
package com.calvivio.hospital;

import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.utils.HttpHelper;

import org.json.JSONObject;

/**
 * 根据栏目ID查询详情内容
 * 
 */
class GetjyznbyidDetail extends BaseRunnable {

	private int columnid;

	public GetjyznbyidDetail(Handler mHandler, int columnid) {
		super(mHandler);
		this.columnid = columnid;
	}

	@Override
	public void run() {
		JSONObject result = HttpHelper.getjyznbyid(columnid);

		if (result != null) {
			int code = result.optInt("code", -1);
			String msg = result.optString("msg");
			if (code == 1) {
				// optString returns the value's text form, so an array or object under "data"
				// arrives as its JSON text.
				String info = result.optString("data");

				sendMessage(0, info);
			} else {
				sendMessage(-1, msg);
			}
		} else {
			sendMessage(-1, "未获取到相应数据");
		}
	}

}
