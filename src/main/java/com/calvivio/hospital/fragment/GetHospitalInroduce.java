/*
 * Background task that fetches one record over HTTP. It sends 0 with the response's data string
 * when its code is 1, and otherwise sends -1 with the server message or a fixed error text.
 */
package com.calvivio.hospital.fragment;

import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.utils.HttpHelper;

import org.json.JSONObject;

class GetHospitalInroduce extends BaseRunnable {

	public GetHospitalInroduce(Handler mHandler){
		super(mHandler);
	}
	
	@Override
	public void run() {
		 // Always requests id 1.
		 JSONObject jsonObj = HttpHelper.getjyznbyid(1);
		if (jsonObj != null) {
			// A response without a code reads as -1, so it counts as a failure.
			int result = jsonObj.optInt("code", -1);
			String msg = jsonObj.optString("msg");
			if (result == 1) {
				String data = jsonObj.optString("data");
				sendMessage(0, data);
				
			} else {
				sendMessage(-1, msg);
			}
		} else {
			sendMessage(-1, "未获取到相应数据");
		}
	}
}
