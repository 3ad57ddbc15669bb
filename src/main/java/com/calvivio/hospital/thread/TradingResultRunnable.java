/*
 * Queries a trading result for a his id and tn, and prints the reply and the posted values to
 * standard output. Only whether a JSON object came back matters: any non-null reply gives code 0,
 * and a null reply gives code 1.
 */
package com.calvivio.hospital.thread;

import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TradingResultRunnable extends BaseRunnable{
	private String hisid;
	private String as_xmdhs;
	private String as_cfdhs;
	private String tn;
	public TradingResultRunnable(Handler mHandler,String hisid,String tn) {
		super(mHandler);
		this.hisid=hisid;
		this.tn=tn;
	}
	@Override
	public void run() {
				
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		List<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		postDatas.add(new BasicNameValuePair("hisid", hisid));
		postDatas.add(new BasicNameValuePair("as_xmdhs", as_xmdhs));
		postDatas.add(new BasicNameValuePair("as_cfdhs", as_cfdhs));
		postDatas.add(new BasicNameValuePair("tn", tn));
		
		 //查询交易结果
		
		 JSONObject jsonObject= HttpHelper.getTradingResult(postDatas);
		 System.out.println("--------getTradingResult---->>>>"+jsonObject);
		 System.out.println("--------hisid---->>>>"+hisid);
		 System.out.println("--------as_xmdhs---->>>>"+as_xmdhs);
		 System.out.println("--------as_cfdhs---->>>>"+as_cfdhs);
		 System.out.println("--------tn---->>>>"+tn);
			if (jsonObject!=null){
				// The payload is the empty list built above; nothing from jsonObject is passed on.
				sendMessage(0, list);
			}else {
				sendMessage(1, null);
			}		
			
		}
		 }
