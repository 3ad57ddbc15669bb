/*
 * Loads one inpatient's record on a worker thread and stores it in the BeInHospitalDataBase
 * tables, all keyed by the zyno held in id. run either finds a cached patient row or asks
 * HttpHelper for one, and on both paths it calls type and then History, which fetch the fee
 * summary and fee history and write them locally. The three methods share the db field, which only
 * run assigns, so type and History depend on run having started first. Results reach the caller
 * only through sendMessage on the handler given to the constructor.
 */
package com.calvivio.hospital.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.dao.BeInHospitalDataBase;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the inpatient record for zyno `id`, from the local table first and otherwise from the
 * server. Either way the name must be the admission's, and the fee summary and fee history are
 * refreshed (from the server, before the name is checked). Handler codes are 1 for
 * success, -3 for a name mismatch, -1 for a server rejection and 0 for an empty reply.
 */
public class  PatientRunable extends BaseRunnable {
	/**
	 * Zyno of the admission; it is the key for every local query and every server call, and it is
	 * written as the zyno column of each fee row.
	 */
	String id;
	Context mContext;
	String cardid;
	String cid;
	String name;
	/**
	 * Set at the start of run and shared with type and History.
	 */
	BeInHospitalDataBase db;
	PersonDataBase pdb =null; 
	public PatientRunable(Handler mHandler, Context context, String mid,String name,String cardid) {
		super(mHandler);
		this.id = mid;
		this.mContext = context;
		this.cardid = cardid;
		this.name = name;
	}
	@Override
	public void run() {
		// Must come before type and History run, since both use this field.
		db = BeInHospitalDataBase.getInstance(mContext);
		pdb = PersonDataBase.getInstance(mContext);

			Map<String,String> maps =new HashMap<String, String>();
			// A cached row with this zyno is enough to skip getPatientt. As from the server, -3
			// is sent when the name is not the row's; else the fees are refreshed and 1 is sent
			// with a fixed text.
			Cursor groupCursor = db.query(BeInHospitalDataBase.PatientInfoTableName,
					null, "zyno=? ", new String[]{id}, "");
			// An empty cursor makes moveToFirst return false, so both a null cursor and a missing
			// row lead to the server request.
			if (groupCursor != null&& groupCursor.moveToFirst()) {
				if (!name.equals(groupCursor.getString(groupCursor.getColumnIndex("name")))) {
					sendMessage(-3, null);//姓名不符
					return;
				}
				type();
				History();
				sendMessage(1, "成功！");
			}else{
				// A null or empty reply skips every other step, including the fee refresh, and
				// ends with code 0.
				maps = HttpHelper.getPatientt(id);
				if (maps != null && maps.size() > 0) {
					type();
					History();
					String rc = maps.get("rc").toString();
					String ws_message = maps.get("ws_message").toString();
					if (rc != null && rc.equals("0")) {//成功
						// The given name must match the server's trimmed name exactly, case
						// included. Otherwise nothing is bound or stored and -3 is sent.
						if(name.equals((maps.get("name").toString().trim()))){
						// Called with the zyno and the card id only after the name matches, and
						// before the patient row is written.
						HttpHelper.up(id, cardid);
						ContentValues values = new ContentValues();
						values.put("id",maps.get("id").toString().trim());
						values.put("zyno",maps.get("zyno").toString().trim());
						values.put("jzcardno",maps.get("jzcardno").toString().trim());
						values.put("properties",maps.get("properties").toString().trim());
						values.put("idcardno",maps.get("idcardno").toString().trim());
						values.put("name",maps.get("name").toString().trim());
						values.put("sex",maps.get("sex").toString().trim());
						values.put("birthday",maps.get("birthday").toString().trim());
						values.put("deptcode",maps.get("deptcode").toString().trim());
						values.put("deptname",maps.get("deptname").toString().trim());
						values.put("bedno",maps.get("bedno").toString().trim());
						values.put("indate",maps.get("indate").toString().trim());
						values.put("outstate",maps.get("outstate").toString().trim());
						values.put("outdate",maps.get("outdate").toString().trim());
						values.put("balance",maps.get("balance").toString().trim());
						// Stored as milliseconds since the epoch, the same unit the fee and
						// history rows use.
						values.put("createtime", System.currentTimeMillis());
		               // This point is reached only after the zyno query found no row, so the
		               // insert adds the first cached patient row for this zyno.
		               db.insert(BeInHospitalDataBase.PatientInfoTableName,
								values);
					sendMessage(1, ws_message);
				}else{
					sendMessage(-3, null);//姓名不符
					
				}
		}else{
			// Any rc other than "0" sends -1, with the server's own message passed on to the
			// handler.
			sendMessage(-1, ws_message);
		}
		}else{
			sendMessage(0, "数据有误，请检查！");
		}	
		}
	}
	
	/**
	 * Fetches the fee summary for the zyno and keeps a single row for it: the existing row is
	 * updated, and a new one is inserted only when none exists. A null or empty reply writes
	 * nothing.
	 */
	public void type(){
		Map<String,String> maps =new HashMap<String, String>();
		maps = HttpHelper.getZyFeeCollect(id);
		if (maps != null && maps.size() > 0) {
			String rc = maps.get("rc").toString();
			String ws_message = maps.get("ws_message").toString();
			// When ws_message contains this fixed text, nothing is written, whatever rc holds, and
			// db is not closed here.
			if(ws_message.contains("未找到记录")){
				
			}else
			if (rc != null && rc.equals("0")) {//成功
				ContentValues values = new ContentValues();
				values.put("zyno",id);
				values.put("name",maps.get("name").toString().trim());
				values.put("deptname",maps.get("deptname").toString().trim());
				values.put("gftype",maps.get("gftype").toString().trim());
				values.put("indate",maps.get("indate").toString().trim());
				values.put("outdate",maps.get("outdate").toString().trim());
				values.put("totalfee",maps.get("totalfee").toString().trim());
				values.put("balance",maps.get("balance").toString().trim());
				values.put("zyfee",maps.get("zyfee").toString().trim());
				values.put("ypfee",maps.get("ypfee").toString().trim());
				values.put("jcfee",maps.get("jcfee").toString().trim());
				values.put("hlandhzfee",maps.get("hlandhzfee").toString().trim());
				values.put("generalfee",maps.get("generalfee").toString().trim());
				values.put("majorfee",maps.get("majorfee").toString().trim());
				values.put("disposablefee",maps.get("disposablefee").toString().trim());
				values.put("sxfee",maps.get("sxfee").toString().trim());
				values.put("babyfee",maps.get("babyfee").toString().trim());
				values.put("preliminaryfee",maps.get("preliminaryfee").toString());
				values.put("createtime", System.currentTimeMillis());
				
				Cursor groupCursor = db.query(BeInHospitalDataBase.ZyFeeCollectInfoTableName,
						null, "zyno=?", new String[]{id}, "");
				// For example, a second refresh for the same zyno finds the first row and
				// overwrites its fees and createtime, so the table still holds one row for that
				// zyno.
				if (groupCursor != null&& groupCursor.moveToFirst()) {
					int i = db.update(
							BeInHospitalDataBase.ZyFeeCollectInfoTableName,
							values, "zyno=?", new String[]{id});
				}else{
					long i = db.insert(BeInHospitalDataBase.ZyFeeCollectInfoTableName,
							values);
				}
				// Runs only after a summary has been written; the reply paths that write nothing
				// skip it.
				db.close();
			}
		}
	}
	
	/**
	 * Fetches the fee history list for the zyno and inserts each entry whose lsh is not already
	 * stored. Existing rows are never updated.
	 */
	public void History(){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list = HttpHelper.getZyFeeHistory(id);
		
		if (list!= null && list.size() > 0) {
		for(int i=0;i<list.size();i++){
			ContentValues values = new ContentValues();
			values.put("zyno",id);
			values.put("cardno",list.get(i).get("cardno").toString().trim());
			values.put("jydate",list.get(i).get("jydate").toString().trim());
			values.put("lsh",list.get(i).get("lsh").toString().trim());
			values.put("lx",list.get(i).get("lx").toString().trim());
			values.put("money",list.get(i).get("money").toString().trim());
			values.put("name",list.get(i).get("name").toString().trim());
			values.put("createtime", System.currentTimeMillis());
			// The duplicate check matches on lsh alone, in any zyno. For example, if the list
			// holds entries with lsh A, B and A, the first A and B are inserted and the second A
			// finds the first A and is skipped.
			Cursor groupCursor = db.query(BeInHospitalDataBase.ZyFeeHistoryInfoTableName,
					null, "lsh=?", new String[]{list.get(i).get("lsh").toString().trim()}	, "");
			if (groupCursor == null|| !groupCursor.moveToFirst()) {
				db.insert(
						BeInHospitalDataBase.ZyFeeHistoryInfoTableName,
						values);
			}
			// Runs once for each list entry, after that entry's lookup and any insert.
			db.close();
		}
		}
	}
	
}
