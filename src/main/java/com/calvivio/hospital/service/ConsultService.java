/*
 * Runs consultation sync work on the IntentService worker thread, chosen by the integer cmd extra:
 * 1 uploads one local consult row, 2 polls the server for replies and closures, and 3 closes a
 * consult. Each task reads or writes the consult table through the ContentResolver and makes its
 * network call through HttpHelper, so results are written back to local rows rather than returned.
 * A send stores sendstatus 1 and the server's remoteid on success, or -1 otherwise. When the
 * isallow extra is 1, a successful send then uploads the person's outpatient and physical-exam
 * records for the same consult.
 */
package com.calvivio.hospital.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.calbedor.component.push.OliveNotification;
import com.calbedor.tools.android.CommonHelper;
import com.calbedor.tools.android.MyLog;
import com.calvivio.hospital.R;
import com.calvivio.hospital.activity.MyConsults;
import com.calvivio.hospital.dao.OutpatientsDataBase;
import com.calvivio.hospital.dao.PersonContentProvider;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.dao.PhysicalDataBase;
import com.calvivio.hospital.utils.HttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultService extends IntentService {
	public static final String TAG = ConsultService.class.getName();
	
	/**
	 * Values of the cmd extra handled in onHandleIntent; any other value, including the default
	 * -1, does nothing.
	 */
	public static final int CMD_SEND = 1;
	public static final int CMD_RECEIVE = 2;
	public static final int CMD_CLOSE = 3;
	public Context mContext;

	public ConsultService() {
		super("ConsultService");
		// The service is its own context, so every handler uses its ContentResolver and package
		// name.
		mContext = this;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int cmd = intent.getIntExtra("cmd", -1);
		switch(cmd){
			case CMD_SEND: //发送会诊
				sendConsult(intent);
				break;
			case CMD_RECEIVE: //接收会诊
				receiveConsult(intent);
				break;
			case CMD_CLOSE:
				closeConsult(intent);
				break;
		}
	}

	/*发送会诊*/
	private void sendConsult(Intent intent) {
		// dataUri names the consult row to upload; only the cursor's first row is read.
		Cursor cursor = mContext.getContentResolver().query(
				(Uri) intent.getParcelableExtra("dataUri"), null, null, null, null);
		// The isallow extra decides whether addallow runs, while the isallow field sent to the
		// server comes from the row's own column.
		int isallow=intent.getIntExtra("isallow", 0);
		if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
			
			int resType = cursor.getInt(cursor.getColumnIndex("restype"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			
			Map<String, String> texts = new HashMap<String, String>();
			texts.put("_id", cursor.getInt(cursor.getColumnIndex("_id"))
					+ "");
			texts.put("consultid",
					cursor.getString(cursor.getColumnIndex("consultid")));
			texts.put("personid",
					cursor.getString(cursor.getColumnIndex("personid")));
			texts.put("personname",
					cursor.getString(cursor.getColumnIndex("personname")));
			texts.put("personimage",
					cursor.getString(cursor.getColumnIndex("personimage")));
			texts.put("departmentname",
					cursor.getString(cursor.getColumnIndex("departmentname")));
			texts.put("restype", resType + "");
			// Numeric columns are sent as decimal strings, and the package name and the device id
			// from CommonHelper go with the row fields.
			texts.put("sendtime", cursor.getLong(cursor.getColumnIndex("sendtime")) + "");
			texts.put("duration", cursor.getLong(cursor.getColumnIndex("duration")) + "");
			texts.put("packagename", mContext.getPackageName());
			texts.put("mid", CommonHelper.getMidNotSecret(mContext));
			texts.put("ispublic", cursor.getString(cursor.getColumnIndex("ispublic")));
			texts.put("isallow", cursor.getString(cursor.getColumnIndex("isallow")));
			Map<String, File> files = null;

			// restype 0 is text, so content goes as a form field; any other restype treats content
			// as a local file path and uploads that file under the same key, with files left null
			// for text.
			if (resType == 0) {
				texts.put("content", content);
			} else {
				files = new HashMap<String, File>();
				files.put("content", new File(content));
			}

			JSONObject jsonResult = HttpHelper.sendConsult(texts, files);

			ContentValues values = new ContentValues();

			MyLog.d(TAG, "sendConsult:" + jsonResult);
			// Success is judged only by remoteid being present in the reply; a null reply or one
			// without it marks the row with sendstatus -1.
			if (jsonResult != null && jsonResult.has("remoteid")) {
				values.put("sendstatus", 1);
				try {
					values.put("remoteid", jsonResult.getString("remoteid"));
					
					mContext.getContentResolver()
							.update((Uri) intent.getParcelableExtra("dataUri"), values, null,
									null);
					//发送成功后立即注册部分
					if(isallow==1)
						addallow(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				values.put("sendstatus", -1);
				MyLog.d(TAG, "sendConsult:发送失败");
			}
			// Writes sendstatus, plus remoteid on success, to the row in both outcomes.
			mContext.getContentResolver()
			.update((Uri) intent.getParcelableExtra("dataUri"), values, null,
					null);
			cursor.close();
		}
	}
	
	/*接收会诊*/
	private void receiveConsult(Intent intent){
		// Gathers every distinct consultid whose status is not -1, so consults closed through
		// closeConsult are no longer polled.
		Cursor cursor = mContext.getContentResolver().query(PersonContentProvider.CONSULT_CONTENT_URI,
				new String[]{"distinct consultid"}, "status<>?", new String[]{"-1"}, null);
				
		if (cursor != null && cursor.moveToFirst() && cursor.getCount() != 0) {
			
			// Ids are joined with '|' and the trailing separator is cut off; for example ids 7 and
			// 9 build "7|9|", which becomes "7|9". The cursor check above ensures at least one id,
			// so the substring length never goes below zero.
			StringBuilder sb = new StringBuilder();
			
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				sb.append(cursor.getString(cursor
						.getColumnIndex("consultid")) + "|");
				cursor.moveToNext();
			}
			cursor.close();
			pairs.add(new BasicNameValuePair("consultides", sb.toString().substring(
					0, sb.length() - 1)));
			pairs.add(new BasicNameValuePair("mid", CommonHelper.getMidNotSecret(mContext)));
			pairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
			
			JSONObject json = HttpHelper.receiveConsult(pairs);
			// Only a reply whose code is "0" is applied: data entries become new incoming rows and
			// close entries update stored statuses.
			if(json != null && json.has("code")){
				MyLog.d(TAG, "receiveConsult=" + json.toString());
				try {
					if(json.getString("code").equals("0")){
						//接收最新会诊信息
						JSONArray array = json.getJSONArray("data");
						if(array != null && array.length()>0){
							// The notification opens MyConsults and is shown before the new rows
							// are inserted.
							showNotification();
							addConsults(array);
						}
						//接收已经结束的会诊
						JSONArray closedArray = json.getJSONArray("close");
						if(closedArray != null && closedArray.length() >0){
							UpdateConsults(closedArray);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void showNotification(){
		OliveNotification alert = new OliveNotification(mContext);
		alert.showNotification(1001, R.drawable.ic_launcher, MyConsults.class
				, "您有新的回复！", "您有新的回复！", "您有新的回复！");
	}
	
	/**
	 * Maps each server object to an incoming row with sendstatus 1, status 1, direct 1 and isfirst
	 * 0, and duration defaults to "0" when absent. Any other missing field throws and is caught,
	 * leaving that slot of rows null, and a non-object entry also leaves its slot null.
	 */
	private void addConsults(JSONArray datas){
		if(datas == null || datas.length() == 0){
			return;
		}
		ContentValues[] rows = new ContentValues[datas.length()];
		for(int i=0;i<datas.length();i++){
			JSONObject jsonObj = datas.optJSONObject(i);
			try {
				if (jsonObj != null) {
					ContentValues value = new ContentValues();
					value.put("remoteid", jsonObj.getString("remoteid"));
					value.put("consultid", jsonObj.getString("consultid"));
					value.put("personid", jsonObj.getString("personid"));
					value.put("personname",jsonObj.getString("personname"));
					value.put("personimage",jsonObj.getString("personimage"));
					value.put("departmentname", jsonObj.getString("departmentname"));
					value.put("content", jsonObj.getString("content"));
					value.put("sendtime", jsonObj.getString("sendtime"));
					value.put("restype", jsonObj.getString("restype"));
					value.put("duration", jsonObj.has("duration")?jsonObj.getString("duration"):"0");
					value.put("sendstatus",1);
					value.put("status",1);
					value.put("direct", 1);
					value.put("isfirst", 0);
					rows[i] = value;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		// Inserts all rows in one bulkInsert call on the consult table.
		getContentResolver().bulkInsert(PersonContentProvider.CONSULT_CONTENT_URI, rows);
		
	}
	
	/**
	 * Each close entry sets the status of the local row whose _id equals the entry's _id; entries
	 * that are not objects or that lack a field are skipped.
	 */
	private void UpdateConsults(JSONArray datas){
		for(int i=0;i<datas.length();i++){
			JSONObject jsonObj = datas.optJSONObject(i);
			if (jsonObj != null) {
				try {
					ContentValues values = new ContentValues();
					values.put("status", jsonObj.getString("status"));
					getContentResolver().update(PersonContentProvider.CONSULT_CONTENT_URI, values, "_id=?", 
							new String[]{jsonObj.getString("_id")});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Asks the server to close consultId. Only when the reply code is "0" are all local rows with
	 * that consultid set to status -1, which removes them from the ids that receiveConsult polls.
	 */
	private void closeConsult(Intent intent){
		String consultId = intent.getStringExtra("consultId");
		JSONObject jsonObj = HttpHelper.closeConsult(consultId);
		if(jsonObj != null && jsonObj.has("code"))
		{
			try {
				if(jsonObj.getString("code").equals("0")){
					ContentValues values = new ContentValues();
					values.put("status", -1);
					getContentResolver().update(PersonContentProvider.CONSULT_CONTENT_URI, 
							values, "consultid=?", new String[]{consultId});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/*单独注册*/
	private void addallow(Intent intent){
		// For the card id in the carid extra, finds the person row, then sends one Addallow
		// request for each outpatient summary row and each physical-exam summary row whose id
		// equals the person's _id, each tagged with the consultid of the row at dataUri.
		PhysicalDataBase pdb=PhysicalDataBase.getInstance(mContext);
		OutpatientsDataBase odb=OutpatientsDataBase.getInstance(mContext);
		PersonDataBase udb= PersonDataBase.getInstance(mContext);
		Cursor cursor = mContext.getContentResolver().query(
				(Uri) intent.getParcelableExtra("dataUri"), null, null, null, null);
		Cursor ucursor=udb.query(PersonDataBase.PersonTableName, null, "ID=?", new String[]{intent.getStringExtra("carid")}, null);
		// Nothing is sent unless both the consult row and the person row are found.
		if(cursor!=null && cursor.moveToFirst() && cursor.getCount()>0&& ucursor!=null && ucursor.moveToFirst() && ucursor.getCount()>0)
		{
			String id=ucursor.getString(ucursor.getColumnIndex("_id"));//用户id
			Cursor ocursor=odb.query(OutpatientsDataBase.SummarizingTableName, null, "id=?", new String[]{id}, null);
			Cursor pcursor=pdb.query(PhysicalDataBase.SummarizingTableName, null, "id=?", new String[]{id}, null);
			if(ocursor!=null && ocursor.moveToFirst() && ocursor.getCount()>0)
			{
				while(!ocursor.isAfterLast())
				{
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("consultid", cursor.getString(cursor
							.getColumnIndex("consultid"))));
					pairs.add(new BasicNameValuePair("cardid",ucursor.getString(ucursor
							.getColumnIndex("ID"))));
					pairs.add(new BasicNameValuePair("name",ucursor.getString(ucursor
							.getColumnIndex("realname"))));
					pairs.add(new BasicNameValuePair("phone",ucursor.getString(ucursor
							.getColumnIndex("mobilephonenum"))));

					// Outpatient requests leave physicalid empty and send the jyrq date as both
					// sdt and edt, with each 'T' replaced by a space.
					pairs.add(new BasicNameValuePair("physicalid", ""));
					pairs.add(new BasicNameValuePair("outpatientid", ocursor.getString(ocursor
							.getColumnIndex("bgdh"))));
					pairs.add(new BasicNameValuePair("outpatientname", ocursor.getString(ocursor
							.getColumnIndex("combinename"))));

					pairs.add(new BasicNameValuePair("sdt", ocursor.getString(ocursor
							.getColumnIndex("jyrq")).replace("T", " ")));
					pairs.add(new BasicNameValuePair("edt", ocursor.getString(ocursor
							.getColumnIndex("jyrq")).replace("T", " ")));
					HttpHelper.Addallow(pairs);
					ocursor.moveToNext();
				}
			}
			// Both summary cursors are queried before either loop runs, and each summary database
			// is closed once its loop is done.
			ocursor.close();
			odb.close();
			if(pcursor!=null && pcursor.moveToFirst() && pcursor.getCount()>0)
			{
				while(!pcursor.isAfterLast())
				{
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("consultid", cursor.getString(cursor
							.getColumnIndex("consultid"))));
					pairs.add(new BasicNameValuePair("cardid",ucursor.getString(ucursor
							.getColumnIndex("ID"))));
					pairs.add(new BasicNameValuePair("name",ucursor.getString(ucursor
							.getColumnIndex("realname"))));
					pairs.add(new BasicNameValuePair("phone",ucursor.getString(ucursor
							.getColumnIndex("mobilephonenum"))));

					pairs.add(new BasicNameValuePair("physicalid", pcursor.getString(pcursor
							.getColumnIndex("TJBH"))));
					// Physical-exam requests swap the roles: TJBH is the physicalid, the
					// outpatient fields are empty, TJRQ is sent unchanged as sdt, and edt is
					// empty.
					pairs.add(new BasicNameValuePair("outpatientid", ""));
					pairs.add(new BasicNameValuePair("outpatientname",""));

					pairs.add(new BasicNameValuePair("sdt", pcursor.getString(pcursor
							.getColumnIndex("TJRQ"))));
					pairs.add(new BasicNameValuePair("edt", ""));
					HttpHelper.Addallow(pairs);
					pcursor.moveToNext();
				}
			}
			pcursor.close();
			pdb.close();
		}
		cursor.close();
	}
}
