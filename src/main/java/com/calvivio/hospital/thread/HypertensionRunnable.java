/*
 * Stores one hypertension reading (SBP, DBP and heart rate), passed in as a map, first in the
 * local hypertension table and then on the server, and reports the result through handler codes.
 * The local row's _id is sent along with the reading. Code 0 carries the server's JSON parsed into
 * a map, 1 means the server call returned null, and -1 means no local row id was found.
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

/**
 * 高血压
 */
public class HypertensionRunnable extends BaseRunnable {

	/**
	 * Reading values keyed by column name; every key read in run must be present, because each
	 * value is converted with toString.
	 */
	Map<String, Object> map = null;
	RecordDataBase db;
	Context context;
	public HypertensionRunnable(Handler mHandler, Context ct, Map<String, Object> mmap) {
		super(mHandler);
		map = mmap;
		context = ct;
	}
	
	@Override
	public void run() {
		// The same map values go into the local row and, below, into the server request; each of
		// the two takes its own createtime.
		db = RecordDataBase.getInstance(context);
		ContentValues values = new ContentValues();
		values.put("rq", map.get("rq").toString());
		values.put("cardid", map.get("cardid").toString());
		values.put("time", map.get("time").toString());
		values.put("heartRate", map.get("heartRate").toString());
		values.put("DBP", map.get("DBP").toString());
		values.put("SBP", map.get("SBP").toString());
		values.put("desc", map.get("desc").toString());
		values.put("type", map.get("type").toString());
		values.put("cardid", map.get("cardid").toString());
		values.put("createtime", System.currentTimeMillis());
		db.insert(RecordDataBase.HypertensionTableName, values);
		// The row with the highest _id is taken as the one just inserted, and its _id goes to the
		// server. If no row is found, id stays "0" and the upload is skipped with code -1.
		Cursor commentCursor = db.query(
				RecordDataBase.HypertensionTableName,
				null, null, 
				null, "_id desc");//倒序
		String id = "0";
		if (commentCursor != null) {
			if(commentCursor.moveToPosition(0))
				id = String.valueOf(commentCursor.getString(commentCursor.getColumnIndex("_id")));
		}
		if (!id.equals("0")) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("_id", id));
			list.add(new BasicNameValuePair("rq", map.get("rq").toString()));
			list.add(new BasicNameValuePair("cardid", map.get("cardid").toString()));
			list.add(new BasicNameValuePair("time", map.get("time").toString()));
			list.add(new BasicNameValuePair("DBP", map.get("DBP").toString()));
			list.add(new BasicNameValuePair("SBP", map.get("SBP").toString()));
			list.add(new BasicNameValuePair("heartRate", map.get("heartRate").toString()));
			list.add(new BasicNameValuePair("desc", map.get("desc").toString()));
			list.add(new BasicNameValuePair("type", map.get("type").toString()));
			list.add(new BasicNameValuePair("cardid", map.get("cardid").toString()));
			list.add(new BasicNameValuePair("createtime", String.valueOf(System.currentTimeMillis())));
			JSONObject js = HttpHelper.hypertension(list);
			if (js != null) {
				Gson gson = new Gson();
				// Gson turns the response into a generic map, so nested objects become maps and
				// numbers become Double values.
				Map<String,Object> datalist = gson.fromJson(js.toString(), new TypeToken<Map<String,Object>>(){}.getType()); 
				sendMessage(0, datalist);
			} else {
				sendMessage(1, null);
			}
		}else{
			sendMessage(-1, null);
		}
		
	}

}
