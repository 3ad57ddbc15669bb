/*
 * Asks the server to delete a person's record by card id. It reports the parsed reply as a string
 * map with code 0, or code 1 when no JSON came back.
 */
package com.calvivio.hospital.thread;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tools.android.BaseRunnable;
import com.calbedor.tools.android.MyLog;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 删除人员信息
 */
public class deleteRunnable extends BaseRunnable{
	String cardid;
	public deleteRunnable(Handler mHandler,String cardid) {
		super(mHandler);
		this.cardid=cardid;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("cardid", cardid));
		MyLog.d("删除身份证号"+ cardid);
		Gson gson = new Gson();
		JSONObject jsonObject = HttpHelper.Deletepersoninfo(postData);
		if (jsonObject != null) {
		    // Parsing into Map<String, String> expects flat fields in the reply; a nested object
		    // or array as a value makes Gson throw.
		    Map<String, String> datalist = gson.fromJson(jsonObject.toString(),
				new TypeToken<Map<String, String>>() {
				}.getType());
			sendMessage(0, datalist);
		} else {
			sendMessage(1, null);

		}
	   }

}
