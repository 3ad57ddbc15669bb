/*
 * Saves one diabetes record from the given map, first locally and then on the server. run inserts
 * the row into RecordDataBase, reads back the highest _id as the new row's id, and posts the same
 * fields with that id through HttpHelper.diabetesmellitus. The handler receives 0 with the parsed
 * reply map, 1 when the post returns nothing, and -1 when no local id could be read.
 */
package com.calvivio.hospital.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.dao.RecordDataBase;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RecordRunnable extends BaseRunnable {
	RecordDataBase db;
	Map<String, Object> map = null;
	Context context;

	public RecordRunnable(Handler mHandler, Context ct, Map<String, Object> mmap) {
		super(mHandler);
		map = mmap;
		context = ct;
	}

	@Override
	public void run() {
		db = RecordDataBase.getInstance(context);
		ContentValues values = new ContentValues();
		// Every key used here, from rq to type, must be present in the map, since each value is
		// read with toString.
		values.put("rq", map.get("rq").toString());
		values.put("cardid", map.get("cardid").toString());
		values.put("time", map.get("time").toString());
		values.put("diabetesmellitus", map.get("diabetesmellitus").toString());
		values.put("weight", map.get("weight").toString());
		values.put("desc", map.get("desc").toString());
		values.put("type", map.get("type").toString());
		// ContentValues keeps a single value per key, so this second cardid put leaves one cardid
		// column.
		values.put("cardid", map.get("cardid").toString());
		values.put("createtime", System.currentTimeMillis());
		db.insert(RecordDataBase.DiabetesmellitusTableName,
				values);
		// Orders the whole table by _id, newest first, so the first row is taken as the one just
		// inserted. For example, with rows 1 to 5 after the insert, id becomes "5".
		Cursor groupCursor = db.query(RecordDataBase.DiabetesmellitusTableName,
				null, null, null, "_id desc");
		// "0" marks that no row was read; it stays "0" when the cursor is null or empty.
		String id = "0";
		if (groupCursor != null && groupCursor.moveToPosition(0)) {
			 id = String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("_id")));	
		}
		
		if(!id.equals("0")){
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(new BasicNameValuePair("_id", id));
			postData.add(new BasicNameValuePair("rq", map.get("rq").toString()));
			postData.add(new BasicNameValuePair("cardid", map.get("cardid").toString()));
			postData.add(new BasicNameValuePair("time", map.get("time").toString()));
			postData.add(new BasicNameValuePair("diabetesmellitus", map.get("diabetesmellitus").toString()));
			postData.add(new BasicNameValuePair("weight", map.get("weight").toString()));
			postData.add(new BasicNameValuePair("desc", map.get("desc").toString()));
			postData.add(new BasicNameValuePair("type", map.get("type").toString()));
			// Unlike ContentValues, the post list keeps both cardid pairs, so the request carries
			// cardid twice.
			postData.add(new BasicNameValuePair("cardid", map.get("cardid").toString()));
			// This is a fresh clock reading, so it can differ from the createtime stored locally.
			postData.add(new BasicNameValuePair("createtime", String.valueOf(System.currentTimeMillis())));
			JSONObject jsonObject = HttpHelper
					.diabetesmellitus(postData);
			if (jsonObject != null) {
				Gson gson = new Gson();
				Map<String, Object> datalist = gson.fromJson(jsonObject.toString(),
						new TypeToken<Map<String, Object>>() {
						}.getType());
				// Gson parses the reply into a map, which is passed on as it is.
				sendMessage(0, datalist);
			} else {
				sendMessage(1, null);
			}
		}else{
			sendMessage(-1, null);
		}
		
		
	}

}
