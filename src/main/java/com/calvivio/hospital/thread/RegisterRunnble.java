/*
 * Registers an account on a worker thread after checking the card with the server. run first posts
 * cid, type "MZ" and name to HttpHelper.idPerson_new. Only when that reply's code is "0" does it
 * read the inpatient's patientId from date.inhospPatient and post the registration form to
 * HttpHelper.register. The handler receives 0 with the parsed reply, 1 when the reply is null, and
 * -1 with a message when the card check fails.
 */
package com.calvivio.hospital.thread;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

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

public class RegisterRunnble extends BaseRunnable {
	String phone;
	String pass;
	String name;
	String sex;
	String cardid;
	String cid;
	String age;
	String topcardid;
	int type;
	String code;
	PersonDataBase db;
	Context mct;
	public RegisterRunnble(Handler mHandler,Context ct,String phone,String pass,String name,
	String sex,String cardid, String cid, String age,String topcardid,int type,String code	) {
		super(mHandler);
		this.phone = phone;
		this.pass = pass;
		this.name = name;
		this.sex = sex;
		this.cardid = cardid;
		this.cid = cid;
		this.age = age;
		this.topcardid = topcardid;
		this.type = type;
		this.code = code;
		mct=ct;
	}

	@Override
	public void run() {
		db = PersonDataBase.getInstance(mct);
		Gson gson = new Gson();
		JSONObject dateObject =null;
		JSONObject jsonResult = null;
		List<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		
			// The card check sends cid as chk, together with the name being registered.
			postDatas.add(new BasicNameValuePair("chk", cid));
			postDatas.add(new BasicNameValuePair("type", "MZ"));
			postDatas.add(new BasicNameValuePair("name", name));
			String result = HttpHelper.idPerson_new(postDatas);
			// A null or empty reply skips everything else and sends -1 with the fixed text.
			if (result != null && !result.equals("")) {
				
				try {
					jsonResult = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An unparseable reply is logged and leaves jsonResult null, so resultMap is null
				// and the fixed -1 text is sent.
				Map<String, Object> resultMap = jsonResult == null ? null : gson.fromJson(jsonResult.toString(),
						new TypeToken<Map<String, Object>>() {
						}.getType());
				if(resultMap!=null && resultMap.size()>0){
				// Only the JSON string "0" matches, because Gson reads a JSON number into a
				// Double, which never equals a String.
				if(resultMap.get("code").equals("0")){
					dateObject =jsonResult.optJSONObject("date");
					Map<String, Object> patient = gson.fromJson(dateObject.optJSONObject("inhospPatient").toString(),
							new TypeToken<Map<String, Object>>() {
							}.getType());
	     	List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// The device id from TelephonyManager is sent as imei with the form.
		String imei = ((TelephonyManager) mct.getSystemService(mct.TELEPHONY_SERVICE)).getDeviceId();
		postData.add(new BasicNameValuePair("realname", name));
		postData.add(new BasicNameValuePair("password", pass));
		postData.add(new BasicNameValuePair("age", age));
		postData.add(new BasicNameValuePair("sex", sex));
		postData.add(new BasicNameValuePair("mobilephonenum", phone));
		postData.add(new BasicNameValuePair("cardid", cardid));
		postData.add(new BasicNameValuePair("code", code));
		postData.add(new BasicNameValuePair("cid", cid));
		postData.add(new BasicNameValuePair("imei", imei));
		// sid is the text of patientId, or empty when the key is absent or null, so both branches
		// below post that same value.
		String sid=patient.get("patientId")==null?"":patient.get("patientId").toString();
		if(patient.get("patientId")!=null){
			postData.add(new BasicNameValuePair("sid", patient
					.get("patientId").toString()));
		}else {
			postData.add(new BasicNameValuePair("sid", sid));
		}

		postData.add(new BasicNameValuePair("topcardid", topcardid));
		JSONObject jsonObject = HttpHelper
				.register(postData);
		if (jsonObject != null) {
			Map<String, Object> datalist = gson.fromJson(jsonObject.toString(),
					new TypeToken<Map<String, Object>>() {
					}.getType());
			sendMessage(0, datalist);
		} else {
			sendMessage(1, null);
		}
				}else{
					// Passes on the server's msg for any code other than "0".
					sendMessage(-1, resultMap.get("msg"));
				}
		}else{
			sendMessage(-1, "请输入正确就诊卡号");
		}				
			}else{
				sendMessage(-1, "请输入正确就诊卡号");
			}
		}
}
