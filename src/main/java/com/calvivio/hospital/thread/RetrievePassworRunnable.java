package com.calvivio.hospital.thread;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tools.android.BaseRunnable;
import com.calbedor.tools.android.MyLog;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePassworRunnable extends BaseRunnable {
	String cardid;
	String mobilephonenum;
	String cid;
	String v_code;
	Context mct;
	PersonDataBase db;
	String name;
	public RetrievePassworRunnable(Handler mHandler,Context ct,String cardid,String cid,String v_code,
			String mobilephonenum,String name) {
		super(mHandler);
		this.cardid = cardid;
		this.name = name;
		mct=ct;
		this.cid = cid;
		this.v_code = v_code;
		this.mobilephonenum = mobilephonenum;
	}

	@Override
	public void run() {
		// Built first but posted only after the card check passes.
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("cardid", cardid));
		postData.add(new BasicNameValuePair("cid", cid));
		postData.add(new BasicNameValuePair("v_code", v_code));
		postData.add(new BasicNameValuePair("mobilephonenum", mobilephonenum));
		Gson gson = new Gson();
		JSONObject jsonResult =null;
		List<NameValuePair> postDatas = new ArrayList<NameValuePair>();
			// The card check sends cid as chk, together with the given name.
			postDatas.add(new BasicNameValuePair("chk", cid));
			postDatas.add(new BasicNameValuePair("type", "MZ"));
			postDatas.add(new BasicNameValuePair("name", name));
			String result = HttpHelper.idPerson_new(postDatas);
		
			// A reply that is not valid JSON is logged and leaves jsonResult null, which leads to
			// -1 with the fixed text.
			try {
				jsonResult = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, Object> resultMap = jsonResult == null ? null : gson.fromJson(jsonResult.toString(),
					new TypeToken<Map<String, Object>>() {
					}.getType());
			if(resultMap!=null && resultMap.size()>0){
			// Only the JSON string "0" matches, because Gson reads a JSON number into a Double.
			if(resultMap.get("code").equals("0")){
		JSONObject jsonObject = HttpHelper
				.RetrievePassword(postData);
		if (jsonObject != null) {			
			Map<String, Object> datalist = gson.fromJson(jsonObject.toString(),
					new TypeToken<Map<String, Object>>() {
					}.getType());
			MyLog.d("datalist","datalist"+datalist);
			sendMessage(0, datalist);
		} else {
			sendMessage(1, null);
		}
			}else{
				// Passes on the server's msg for any other code.
				sendMessage(-1, resultMap.get("msg"));
			}
	}else{
		// Sent when the card check's reply could not be read as a non-empty map.
		sendMessage(-1, "请输入正确就诊卡号");
	}
	}
}
