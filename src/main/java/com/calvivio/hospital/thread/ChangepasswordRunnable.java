/*
 * Posts a card id and new password to the server through HttpHelper.changepassword and sends the
 * reply to the handler. It sends what 0 with the reply's JSON object converted by Gson into a Map,
 * or 1 when no reply object comes back; the server's own result fields are left for the receiver
 * to read.
 */
package com.calvivio.hospital.thread;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChangepasswordRunnable extends BaseRunnable {
	
	String cardid;//就诊卡id
	String password;
	
	Context mct;
	PersonDataBase db;//数据库操作类
	
	public ChangepasswordRunnable(Handler mHandler,Context ct,String cardid,String password) {		
		super(mHandler);
		this.cardid=cardid;
		this.mct=ct;
		this.password = password;
	}

		
	@Override
	public void run() {
		db=PersonDataBase.getInstance(mct);
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("cardid", cardid));
		postData.add(new BasicNameValuePair("password", password));
		
		Gson gson = new Gson();
		JSONObject jsonData=HttpHelper.changepassword(postData);
		
		if (jsonData!=null) {
			// Nested objects and arrays become nested maps and lists, and JSON numbers become
			// Double.
			Map<String, Object> datalist = gson.fromJson(jsonData.toString(),new TypeToken<Map<String, Object>>() {}.getType());
			sendMessage(0,datalist);
		}else{
			sendMessage(1,null);
		}
	}

}
