/*
 * Posts the two given codes to the server through HttpHelper.getUnPayOption on a worker thread and
 * reports back to the handler through sendMessage. It sends what 0 with a map holding the xmdh and
 * cfdh read from the reply's date object, or -1 when the reply is missing or its code is not "1".
 */
package com.calvivio.hospital.thread;

import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CanPayOptionRunnable extends BaseRunnable {

	
	private String as_xmdh;
	
	private String as_cfdh;
	
	
	public CanPayOptionRunnable(Handler mHandler,String as_xmdh,String as_cfdh) {		
		super(mHandler);
		this.as_cfdh=as_cfdh;
		this.as_xmdh=as_xmdh;
	}

		
	@Override
	public void run() {
		List<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		postDatas.add(new BasicNameValuePair("xmdh", as_xmdh));
		postDatas.add(new BasicNameValuePair("cfdh", as_cfdh));
		JSONObject jsonObject = HttpHelper.getUnPayOption(postDatas);
		System.out.println("------------as_xmdhs-------->" + as_xmdh);
		System.out.println("------------as_cfdh-------->" + as_cfdh);
		System.out.println("------------jsonObject-------->" + jsonObject);
		// The return below keeps a non-null reply from also reaching the final -1; a JSONException
		// on a reply with code "1" sends no message at all.
		if (jsonObject!=null) {
			String code = jsonObject.optString("code");
			if ("1".equals(code))
			{
				 try {
					 JSONObject jo = jsonObject.getJSONObject("date");
					 String xmdh=jo.optString("xmdh");
					 String cfdh=jo.optString("cfdh");
					 Map map = new HashMap();
					 map.put("xmdh", xmdh);
					 map.put("cfdh", cfdh);					 
					 sendMessage(0,map);	
					 
				} catch (JSONException e) {
					e.printStackTrace();
				}					
			}
			else
			{
				sendMessage(-1,null);
			}
			return;
		}
		sendMessage(-1,null);
	}

}
