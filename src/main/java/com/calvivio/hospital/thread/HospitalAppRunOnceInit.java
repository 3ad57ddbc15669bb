/*
 * Runs the startup sequence on a worker thread and reports the result to the handler as
 * BaseRunnable.sendMessage codes. run first checks for a network and then builds the storage
 * directories through createPath. It copies a bundled APK from assets if the APK is absent and
 * fills the record-type and alarm tables when they are empty. It then downloads the column lists
 * when the local table lacks them and marks past appointments as done. Code 4 carries progress
 * text, 3 means no network or a failed column download, and 2 means no SD card; 0 is sent only
 * after every step has passed and a three-second pause.
 */
package com.calvivio.hospital.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.BaseColumns;

import com.calbedor.commonframework.exception.NoSDCardException;
import com.calbedor.commonframework.util.ApplicationOnceRunInit;
import com.calbedor.tools.CommonUtility;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.activity.Contant;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.dao.DoctorDataBase;
import com.calvivio.hospital.dao.HospitalDataBase;
import com.calvivio.hospital.dao.RecordDataBase;
import com.calvivio.hospital.exception.NoColumnException;
import com.calvivio.hospital.service.LoadDataService;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.List;
import java.util.Map;

/**
 * 必须要完成的初始化工作
 */
public class HospitalAppRunOnceInit extends BaseRunnable {
	/**
	 * Context used for the network check, the database singletons and the asset copy.
	 */
	private Context mContext;
	
	public HospitalAppRunOnceInit(Context context, Handler handler) {
		super(handler);
		mContext = context;
	}

	@Override
	public void run() {
		// Without a network the column download cannot run, so the sequence stops here with code 3
		// before storage or databases are touched.
		if (!HttpUtility.isNetwork(mContext)) {
			sendMessage(3, null);
			return;
		}
		
		try {
			// createPath must run first because it fills HospitalContant.DownloadPath, and the APK
			// existence check and the copy below build their target path from it.
			createPath();
			
			// The asset is stored under a name with an extra .n suffix and is copied to the plain
			// name only when the target file does not exist, so an existing copy is left in place.
			if (!FileUtility.fileIsExists(HospitalContant.DownloadPath + "UPPayPluginEx.apk")) {
				FileUtility.copyFileForAssets(mContext, "UPPayPluginEx.apk.n", HospitalContant.DownloadPath + "UPPayPluginEx.apk");
			}
			RecordType(mContext);
		} catch (NoSDCardException e) {
			e.printStackTrace();
			sendMessage(2, null);
			return;
		}
		try {
			showLoadingMsg("准备下载栏目信息...");
			// The column download holds LoadDataService.COLUMNS_LOCK, so it cannot interleave with
			// any other code synchronized on that same lock.
			synchronized (LoadDataService.COLUMNS_LOCK) { initColumnList(); }
		} catch (NoColumnException e) {
			e.printStackTrace();
			sendMessage(3, null);
			return;
		}
		checkBookRegisterState(mContext);
		// Fixed three-second pause on this worker thread before the success message.
		SystemClock.sleep(3000);
		sendMessage(0, null);
	}

	/**
	 * 初始化每日记录类型数据
	 */
	private void RecordType(Context cont) {
		// Each table is seeded only when its query returns a null cursor or no rows; a table that
		// already has rows is left as it is.
		RecordDataBase db = RecordDataBase.getInstance(mContext);
		Cursor commentCursor = db.query(
				RecordDataBase.RecordTypeTableName,
				null, null, null, null);
		// Six record types are inserted, one per meal slot: before and after breakfast, lunch and
		// dinner, each stamped with the current time.
		if (commentCursor == null || commentCursor.getCount() <= 0) {
			db.delete(RecordDataBase.RecordTypeTableName, null, null);
			ContentValues cv = new ContentValues();
			cv.put("name", "早餐前");
			cv.put("createtime", System.currentTimeMillis());
			db.insert(RecordDataBase.RecordTypeTableName, cv);
			
			cv = new ContentValues();
			cv.put("name", "早餐后");
			cv.put("createtime", System.currentTimeMillis());
			db.insert(RecordDataBase.RecordTypeTableName, cv);
			
			// cv is reused rather than recreated; put replaces both name and createtime, so this
			// insert writes a separate row with the new slot name.
			cv.put("name", "午餐前");
			cv.put("createtime", System.currentTimeMillis());
			db.insert(RecordDataBase.RecordTypeTableName, cv);
			
			cv = new ContentValues();
			cv.put("name", "午餐后");
			cv.put("createtime", System.currentTimeMillis());
			db.insert(RecordDataBase.RecordTypeTableName, cv);
			
			cv.put("name", "晚餐前");
			cv.put("createtime", System.currentTimeMillis());
			db.insert(RecordDataBase.RecordTypeTableName, cv);
			
			cv = new ContentValues();
			cv.put("name", "晚餐后");
			cv.put("createtime", System.currentTimeMillis());
			db.insert(RecordDataBase.RecordTypeTableName, cv);
			
			commentCursor.close();
		}
		
		// Seven alarm rows are seeded at 6:00, 8:30, 11:00, 14:00, 18:00, 20:00 and 22:00,
		// labelled with the matching meal slot or bedtime. Each row is created with enabled 0,
		// vibrate 1, an empty alert and the same daysofweek value.
		Cursor mcursor=db.query(RecordDataBase.Alarmclock, null, null, null, null);
		if (mcursor == null || mcursor.getCount() <= 0) {
			db.delete(RecordDataBase.Alarmclock, null, null);
			ContentValues values = new ContentValues();
			values.put("hour", 6);
			values.put("minutes", 0);
			values.put("daysofweek", 127);
			values.put("alarmtime", 0);
			values.put("enabled", 0);
			values.put("vibrate", 1);
			values.put("message", "早餐前");
			values.put("alert", "");
			db.insert(RecordDataBase.Alarmclock, values); 
			
			ContentValues breakfastValues = new ContentValues();
			breakfastValues.put("hour", 8);
			breakfastValues.put("minutes", 30);
			breakfastValues.put("daysofweek", 127);
			breakfastValues.put("alarmtime", 0);
			breakfastValues.put("enabled", 0);
			breakfastValues.put("vibrate", 1);
			breakfastValues.put("message", "早餐后");
			breakfastValues.put("alert", "");
			db.insert(RecordDataBase.Alarmclock, breakfastValues); 
			
			// breakfastValues is reused for the 11:00 row; every key is put again, so nothing from
			// the 8:30 row carries over.
			breakfastValues.put("hour", 11);
			breakfastValues.put("minutes", 0);
			breakfastValues.put("daysofweek", 127);
			breakfastValues.put("alarmtime", 0);
			breakfastValues.put("enabled", 0);
			breakfastValues.put("vibrate", 1);
			breakfastValues.put("message", "午餐前");
			breakfastValues.put("alert", "");
			db.insert(RecordDataBase.Alarmclock, breakfastValues); 
			
			ContentValues lunchValues = new ContentValues();
			lunchValues.put("hour", 14);
			lunchValues.put("minutes", 0);
			lunchValues.put("daysofweek", 127);
			lunchValues.put("alarmtime", 0);
			lunchValues.put("enabled", 0);
			lunchValues.put("vibrate", 1);
			lunchValues.put("message", "午餐后");
			lunchValues.put("alert", "");
			db.insert(RecordDataBase.Alarmclock, lunchValues); 
			
			lunchValues.put("hour", 18);
			lunchValues.put("minutes", 0);
			lunchValues.put("daysofweek", 127);
			lunchValues.put("alarmtime", 0);
			lunchValues.put("enabled", 0);
			lunchValues.put("vibrate", 1);
			lunchValues.put("message", "晚餐前");
			lunchValues.put("alert", "");
			db.insert(RecordDataBase.Alarmclock, lunchValues); 
			
			ContentValues dinnerValues = new ContentValues();
			dinnerValues.put("hour", 20);
			dinnerValues.put("minutes", 0);
			dinnerValues.put("daysofweek", 127);
			dinnerValues.put("alarmtime", 0);
			dinnerValues.put("enabled", 0);
			dinnerValues.put("vibrate", 1);
			dinnerValues.put("message", "晚餐后");
			dinnerValues.put("alert", "");
			db.insert(RecordDataBase.Alarmclock, dinnerValues); 
			
			ContentValues sleepValues = new ContentValues();
			sleepValues.put("hour", 22);
			sleepValues.put("minutes", 0);
			sleepValues.put("daysofweek", 127);
			sleepValues.put("alarmtime", 0);
			sleepValues.put("enabled", 0);
			sleepValues.put("vibrate", 1);
			sleepValues.put("message", "睡觉前");
			sleepValues.put("alert", "");
			db.insert(RecordDataBase.Alarmclock, sleepValues); 
			
			mcursor.close();
		}
		db.close();
	}

	/**
	 * 更新已完成的预约挂号记录状态
	 */
	private void checkBookRegisterState(Context cont) {
		// Marks appointments dated before today as state 1. The yyrq filter compares strings,
		// which follows date order as long as yyrq is stored in the same zero-padded, year-first
		// yyyy-MM-dd form.
		DoctorDataBase db = DoctorDataBase.getInstance(cont);
		Cursor cursor = db.query(DoctorDataBase.BookRegisterTableName,
				new String[]{BaseColumns._ID}, 
				"yyrq < ?", 
				new String[]{CommonUtility.getDTCurrentTimeString("yyyy-MM-dd")} , 
				null);
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			// Rows are updated one at a time by _id; with no matching rows this branch is skipped
			// and only the database is closed.
			while(!cursor.isAfterLast()){
				ContentValues values = new ContentValues();
				values.put("state", 1);
				db.update(DoctorDataBase.BookRegisterTableName, values, "_id = ?", 
						new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)))});
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
	}

	private void showLoadingMsg(String msg) {
		// Code 4 hands the progress text to the handler as the message object.
		sendMessage(4, msg);
	}
	
	/**
	 * 首次启动软件，初始化栏目信息
	 */
	private void initColumnList() throws NoColumnException {

		// Column rows form two groups by fid: top-level rows with an empty fid, fetched with
		// HospitalContant.aid, and a group with fid "1", fetched with HospitalContant.aids. Each
		// group is downloaded only when the local table holds none of its rows.
		HospitalDataBase db = HospitalDataBase.getInstance(mContext);
		Cursor commentCursor = db.query(
				HospitalDataBase.ColumnsTableName,
				null, "fid = ?", 
				new String[] {""}, null);
		List<Map<String, String>> columnList = null;
		if (commentCursor == null || commentCursor.getCount() == 0) {
			showLoadingMsg("第一次启动客户端，正在初始化栏目信息...");
			// A null list means the download failed, and the method aborts with NoColumnException.
			// An empty list inserts nothing and throws nothing, so the same query finds no rows
			// again on the next launch.
			columnList = HttpHelper.getColumnsList(HospitalContant.aid);
			if (columnList == null)
				throw new NoColumnException();//栏目加载失败异常
			// This delete clears the whole table, including any fid "1" rows, so after a top-level
			// refill the second query below finds nothing and the second group is downloaded again
			// too.
			db.delete(HospitalDataBase.ColumnsTableName, null, null);
			for (int i = 0; i < columnList.size(); i++) {
				Map<String, String> map = columnList.get(i);
				ContentValues cv = new ContentValues();
				// Server keys map to columns: name to tname, classid to tid, smalllogo to logo and
				// type to classtype; cid is left empty.
				cv.put("tname", map.get("name"));
				cv.put("tid", map.get("classid"));
				cv.put("cid", "");
				cv.put("description", map.get("description"));
				cv.put("logo", map.get("smalllogo"));
				cv.put("fid", "");
				cv.put("classtype", map.get("type"));
				db.insert(HospitalDataBase.ColumnsTableName, cv);
			}
		}
		if(commentCursor != null)
			commentCursor.close();
		commentCursor = db.query(HospitalDataBase.ColumnsTableName,
				null, "fid = ?", 
				new String[] {"1"}, null);
		if (commentCursor == null || commentCursor.getCount() == 0) {
			showLoadingMsg("第一次启动客户端，正在初始化栏目信息...");
			//如果从数据库查不到需要的栏目时:
			columnList = HttpHelper.getColumnsList(HospitalContant.aids);
			if (columnList == null)
				throw new NoColumnException();//栏目加载失败异常
			for (int i = 0; i < columnList.size(); i++) {
				Map<String, String> map = columnList.get(i);
				ContentValues cv = new ContentValues();
				cv.put("tname", map.get("name"));
				cv.put("tid", map.get("classid"));
				cv.put("cid", "");
				cv.put("description", map.get("description"));
				cv.put("logo", map.get("smalllogo"));
				cv.put("fid", "1");
				cv.put("classtype", map.get("type"));
				db.insert(HospitalDataBase.ColumnsTableName, cv);
			}
		}
		if(commentCursor != null)
			commentCursor.close();
		db.close();
	}
	/**
	 * Static, so it can be called without an instance. The download and post paths under external
	 * storage are rebuilt on every call, while the HospitalContant paths are set only while
	 * RootPath is still null. For example, an APPPath of /a gives RootPath /a/, CachePath
	 * /a/cache/ and DownloadPath /a/download/.
	 */
	public static void createPath() throws NoSDCardException{
		// An exception from this shared step leaves createPath before any directory below is made.
		ApplicationOnceRunInit.createPath();
		
		Contant.Download = Environment.getExternalStorageDirectory().getAbsolutePath()+"/hospital/download/";
		FileUtility.makeDirs(Contant.Download);
		Contant.PostFilePath = Contant.Download + "postpath/";
		FileUtility.makeDirs(Contant.PostFilePath);

		if (HospitalContant.RootPath == null) {
			HospitalContant.RootPath = com.calbedor.commonframework.contant.Contant.APPPath + "/";
			FileUtility.makeDirs(HospitalContant.RootPath);
			HospitalContant.CachePath = HospitalContant.RootPath + "cache/";
			FileUtility.makeDirs(HospitalContant.CachePath);
			
			HospitalContant.PicPath = HospitalContant.RootPath + "picpath/";
			FileUtility.makeDirs(HospitalContant.PicPath);
			HospitalContant.DownloadPath = HospitalContant.RootPath + "download/";
			FileUtility.makeDirs(HospitalContant.DownloadPath);
		}
	}
}
