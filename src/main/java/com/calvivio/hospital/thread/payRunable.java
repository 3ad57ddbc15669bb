/*
 * Posts an order's transaction and billing fields to the payment endpoint and extracts the
 * returned transaction number. Success requires code "0" and a non-empty "tn" inside the "date"
 * object; the handler then gets what 0 with tn. Every other outcome sends what -1 with a message
 * that depends on which step failed.
 */
package com.calvivio.hospital.thread;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class payRunable extends BaseRunnable {
	String orderDescription;
	String transType;
	String orderCurrency;
	String reqReserved;
	String orderAmount;
	String test;
	String as_xmdhs;
	String as_cfdhs;
	String as_ysje;
	String hisid;

	/**
	 * The cid argument becomes hisid; xmdhs, cfdhs and ysje are stored under as_-prefixed names
	 * and posted under those same keys.
	 */
	public payRunable(Handler mHandler, String mtransType,
			String morderDescription, String morderAmount,
			String morderCurrency, String mreqReserved, String mtest,
			String xmdhs, String cfdhs, String ysje, String cid) {
		super(mHandler);
		this.transType = mtransType;
		this.orderDescription = morderDescription;
		this.orderAmount = morderAmount;
		this.orderCurrency = morderCurrency;
		this.reqReserved = mreqReserved;
		this.test = mtest;
		this.as_xmdhs = xmdhs;
		this.as_cfdhs = cfdhs;
		this.as_ysje = ysje;
		this.hisid = cid;
	}

	@Override
	public void run() {
		List<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		postDatas.add(new BasicNameValuePair("transType", transType));
		postDatas.add(new BasicNameValuePair("orderDescription",
				orderDescription));
		// orderAmount is already a String, so valueOf passes it through unchanged.
		postDatas.add(new BasicNameValuePair("orderAmount", String
				.valueOf(orderAmount)));
		postDatas.add(new BasicNameValuePair("orderCurrency", orderCurrency));
		postDatas.add(new BasicNameValuePair("reqReserved", reqReserved));
		postDatas.add(new BasicNameValuePair("test", test));
		postDatas.add(new BasicNameValuePair("as_xmdhs", as_xmdhs));
		postDatas.add(new BasicNameValuePair("as_cfdhs", as_cfdhs));
		postDatas.add(new BasicNameValuePair("as_ysje", as_ysje));
		postDatas.add(new BasicNameValuePair("hisid", hisid));
		// A null response from yl leads to the last error branch.
		JSONObject jsonRoot = HttpHelper.yl(postDatas);
		if(jsonRoot != null){
			System.out.println("----JSONObject--->" + jsonRoot);
			String code = jsonRoot.optString("code");
			// The payload is read from the key "date", not "data" as in the login response.
			JSONObject dateObject = jsonRoot.optJSONObject("date");
			if (code.equals("0")) {
				Gson gson = new Gson();
				// A success code with no "date" object leaves dateObject null, and toString then
				// throws before any message is sent.
				Map<String, Object> datalist = gson.fromJson(dateObject.toString(),
						new TypeToken<Map<String, Object>>() {
						}.getType());
				System.out.println("--------datalist---->>>" + datalist);
				if (datalist != null) {
					// A missing or empty tn is treated as failure even though the request itself
					// succeeded.
					if (datalist.get("tn") != null && !datalist.get("tn").toString().equals("")) {
						String tn = datalist.get("tn").toString();
						sendMessage(0, tn);
					}else{
						sendMessage(-1, "单号有误！");
					}
				} else {
					sendMessage(-1, "获取账号失败！");
				}
			} else {
				sendMessage(-1, "传入数据失败！");
			}
		}else{
			sendMessage(-1, "获取数据失败！");
		}

	}
}
