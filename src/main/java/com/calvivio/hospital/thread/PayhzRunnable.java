/*
 * Gathers payment records for every saved person on a worker thread. run walks the PersonDataBase
 * person table, posts each row's cid as hisid to HttpHelper.pay, and flattens each returned record
 * into one map that carries the person's realname and cid. All maps go back in a single message,
 * with code 0 when at least one was collected and -1 otherwise.
 */
package com.calvivio.hospital.thread;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class PayhzRunnable  extends BaseRunnable {
	PersonDataBase db =null;
	Context mct;
	public PayhzRunnable(Handler mHandler,Context ct) {
		super(mHandler);
		mct=ct;
	}

	@Override
	public void run() {
		db = PersonDataBase.getInstance(mct);	
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Rows with the highest istop come first, and the output list keeps that order, with each
		// person's records in the order the server sent them.
		Cursor groupCursor = db.query(PersonDataBase.PersonTableName, null,
				null, null, "istop desc");
		if (groupCursor != null && groupCursor.moveToFirst()) {
			while (!groupCursor.isAfterLast()) {
			// String.valueOf turns a null column into the text "null", which passes the check
			// below and is posted as a hisid.
			String cid = String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("cid")));
				if (cid != null && !cid.equals("")) {
					List<NameValuePair> postData = new ArrayList<NameValuePair>();
					postData.add(new BasicNameValuePair("hisid", cid));					
					// A null array skips this person only; the loop moves on to the next row.
					JSONArray jsonArray = HttpHelper.pay(postData);
					if (jsonArray != null) {		
						Gson gson = new Gson();					 
						List<Map<String, Object>> datalist = gson.fromJson(
								jsonArray.toString(),
								new TypeToken<List<Map<String, Object>>>() {
								}.getType());
						for (int i = 0; i < datalist.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							// Read again for each record, so every map from one person carries the
							// same realname.
							String realname = String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("realname")));
							String pay_money = datalist.get(i).get("Selfmoney").toString();
							String pay_time = datalist.get(i).get("OrderTime").toString();
							String pay_tn = datalist.get(i).get("Tn").toString();
							String pay_result = datalist.get(i).get("As_zt").toString();
							map.put("realname",realname);
							map.put("pay_money",pay_money);
							map.put("pay_time",pay_time);
							map.put("pay_tn",pay_tn);
							map.put("pay_result",pay_result);
							map.put("cid",cid);
							list.add(map);
						}
					}
				}
				groupCursor.moveToNext();
			}			
		}
		// Code 0 means success here. For example, two people with three and zero records give one
		// message with three maps, while no records at all give -1.
		if (list != null && list.size() > 0) {
			sendMessage(0, list);
		} else {
			sendMessage(-1, null);
		}
	}
}
