/*
 * Queries the payment detail lines for a patient ID and transaction number, and reshapes each
 * returned record into a map with lowercase keys. The handler gets what 0 with the list when any
 * lines come back. It gets what -1 when the array is empty, and what 1 when the request returned
 * null.
 */
package com.calvivio.hospital.thread;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class paymxRunnable extends BaseRunnable {
	private String hisid;
	private String tn;

	public paymxRunnable(Handler mHandler, String hisid, String tn) {
		super(mHandler);
		this.hisid = hisid;
		this.tn = tn;
	}

	@Override
	public void run() {
		// The list is declared outside the branch so the final size log also runs on the null
		// path, where it prints 0.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Gson gson = new Gson();
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("hisid", hisid));
		postData.add(new BasicNameValuePair("tn", tn));
		System.out.println("--------hisid---->>>>" + hisid);
		System.out.println("--------tn---->>>>" + tn);
		JSONArray jsonArray = HttpHelper.payid(postData);
		System.out.println("--------jsonArray---->>>>" + jsonArray);
		if (jsonArray != null) {
			List<Map<String, Object>> datalist = gson.fromJson(
					jsonArray.toString(),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			System.out.println("--------listsize---->>>>" + datalist.size());
			// Each element must carry all seven keys; a missing one makes toString throw before
			// any message is sent.
			for (int i = 0; i < datalist.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Numeric JSON values arrive from Gson as Double, so a Totalmoney of 12 becomes
				// "12.0".
				String number = datalist.get(i).get("Number").toString();
				String itemtype = datalist.get(i).get("Itemtype").toString();
				String totalmoney = datalist.get(i).get("Totalmoney")
						.toString();
				String itemname = datalist.get(i).get("Itemname").toString();
				String trading_result = datalist.get(i)
						.get("Trading_result").toString();
				String qn = datalist.get(i).get("Qn").toString();
				String fph = datalist.get(i).get("Fph").toString();
				System.out.println("--------number---->>>>" + number);
				System.out.println("--------itemtype---->>>>" + itemtype);
				System.out.println("--------totalmoney---->>>>" + totalmoney);
				System.out.println("--------itemname---->>>>" + itemname);
				System.out.println("--------tn---->>>>" + tn);
				System.out.println("--------qn---->>>>" + qn);
				System.out.println("--------fph---->>>>" + fph);
				System.out.println("--------trading_result---->>>>" + trading_result);
				map.put("number", number); // 项目订单号或处方订单号
				map.put("itemtype", itemtype);
				map.put("totalmoney", totalmoney); // 项目金额
				map.put("itemname", itemname); // 项目名称
				// pay_tn is the number this runnable was given, copied onto every line rather than
				// read from the server.
				map.put("pay_tn", tn); // 传入单号
				map.put("qn", qn);
				map.put("fph", fph);
				map.put("trading_result", trading_result);
				list.add(map);
			}
			// The list is never null here, so an empty server array is what reaches the what -1
			// branch.
			if (list != null && list.size() > 0) {
				sendMessage(0, list);
			} else {
				sendMessage(-1, null);
			}
		} else {
			sendMessage(1, null);
		}
		System.out.println("--------listsize---->>>>" + list.size());
	}
}
