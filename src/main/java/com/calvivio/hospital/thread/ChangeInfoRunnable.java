/*
 * Updates a patient's details on the server and reports the outcome to the handler. When a card
 * number (cid) is given, it is first checked with HttpHelper.idPerson_new as type MZ together with
 * the name, and the update is posted only if that check returns code "0". Without a cid the update
 * is posted straight away. Replies are turned into a Map by Gson and sent with what 0, a null
 * update reply gives 1, and a failed check gives -1 with a message.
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
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeInfoRunnable extends BaseRunnable {
	
	String phone;//当前客户端手机号		
	String cid;//门诊号
	String sex;//性别
	String cardid;//身份证号
	String age;//年龄
	String code;
	Context mct;
	PersonDataBase db;//数据库操作类
	String name;
	
	
	public ChangeInfoRunnable(Handler mHandler,Context ct,String phone,String sex,String cardid,String age,String cid,String code,String name) {		
		super(mHandler);
		this.phone=phone;	
		this.cid=cid;
		this.sex=sex;
		this.cardid=cardid;
		this.age=age;
		this.mct=ct;
		this.code=code;
		this.name=name;
	}

		
	@Override
	public void run() {
		db=PersonDataBase.getInstance(mct);
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("age", age));
		postData.add(new BasicNameValuePair("sex", sex));
		postData.add(new BasicNameValuePair("mobilephonenum", phone));
		postData.add(new BasicNameValuePair("cardid", cardid));
		postData.add(new BasicNameValuePair("cid", cid));
		postData.add(new BasicNameValuePair("code", code));
		Gson gson = new Gson();
		JSONObject jsonData;
		
		
		if(cid!=null&&!cid.equals("")){
			List<NameValuePair> postDatas = new ArrayList<NameValuePair>();
			postDatas.add(new BasicNameValuePair("chk", cid));
			postDatas.add(new BasicNameValuePair("type", "MZ"));
			postDatas.add(new BasicNameValuePair("name", name));
			
			String result=HttpHelper.idPerson_new(postDatas);
			JSONObject jsonResult=null;
			try {
				// A reply that is not valid JSON leaves jsonResult null, so resultMap is null and
				// the fixed prompt below is sent with -1.
				jsonResult=new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, Object> resultMap = jsonResult == null ? null : gson.fromJson(jsonResult.toString(),new TypeToken<Map<String, Object>>() {}.getType());
			if(resultMap!=null&&resultMap.size()>0){
				// Gson reads JSON numbers as Double, so only a string "0" in code passes; any
				// other value sends the server's msg with -1.
				if(resultMap.get("code").equals("0")){
					jsonData=HttpHelper.ChangeInfo(postData);				
					if (jsonData!=null) {
						// The whole update reply is handed on as a map with what 0, whatever its
						// own code field says.
						Map<String, Object> datalist = gson.fromJson(jsonData.toString(),new TypeToken<Map<String, Object>>() {}.getType());
						sendMessage(0,datalist);
					}else{
						sendMessage(1,null);
					}
				}else{								
					sendMessage(-1, resultMap.get("msg"));
				}				
			}else{
				sendMessage(-1,"请输入正确就诊卡id");
			}			
		}else{
			jsonData=HttpHelper.ChangeInfo(postData);
			
			if (jsonData!=null) {
				Map<String, Object> datalist = gson.fromJson(jsonData.toString(),new TypeToken<Map<String, Object>>() {}.getType());
				sendMessage(0,datalist);
			}else{
				sendMessage(1,null);
			}
		}
		
		
	}

}
