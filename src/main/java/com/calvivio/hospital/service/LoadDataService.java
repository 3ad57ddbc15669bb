/*
 * Refreshes local database tables from the server, one job per incoming intent, chosen by its
 * integer "cmd" extra. Column categories are rebuilt on every request. Drug and project tables are
 * rebuilt only when their stored timestamp is seven or more days old or the table is empty.
 * Doctor-side tables are rebuilt only for the sections the server reports as changed since their
 * saved times. Each refill deletes the old rows and then inserts the downloaded maps field by
 * field; the doctor path ends by notifying content observers.
 */
package com.calvivio.hospital.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.calbedor.tools.CommonUtility;
import com.calbedor.tools.android.SharePreferenceHelper;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.dao.DoctorContentProvider;
import com.calvivio.hospital.dao.DoctorDataBase;
import com.calvivio.hospital.dao.HospitalDataBase;
import com.calvivio.hospital.dao.MedicinesDataBase;
import com.calvivio.hospital.dao.ProjectDataBase;
import com.calvivio.hospital.exception.NoColumnException;
import com.calvivio.hospital.utils.HttpHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载各种基础数据
 */
public class LoadDataService extends IntentService {
	static String name = "LoadDataService";

	/**
	 * Values for the "cmd" extra that onHandleIntent switches on; an intent without the extra
	 * reads 0, matches no case and does nothing.
	 */
	public static final int CMD_COLUMNLIST = 1; // 获取分类列表
	public static final int CMD_BOOKREGISTER = 2; // 获取医生列表
	public static final int CMD_DRUGINFO = 3; // 获取药品目录
	public static final int CMD_Project = 4; // 获取项目信息
	/** Held around each column refill (here and HospitalAppRunOnceInit), so one never runs inside the other. */
	public static final Object COLUMNS_LOCK = new Object();
	
	public LoadDataService(){
		super(name);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		int cmd = intent.getIntExtra("cmd", 0);
		// Every branch swallows its exception, so a failed download or database error ends the job
		// silently and keeps whatever the method had already written.
		switch (cmd) {
		case CMD_COLUMNLIST:
			try {
				synchronized (COLUMNS_LOCK) { initColumnList(this); }
			} catch (Exception e) {
			}
			break;
		case CMD_BOOKREGISTER:
			try {
				initDoctorDb(this);
			} catch (Exception e) {
			}
			break;
		case CMD_DRUGINFO:
			// 获取药品目录
			try {
				getMedicinesData(this);
			} catch (Exception e) {
			}
			break;
		case CMD_Project:
			// 获取项目信息
			try {
				getProjectData(this);
			} catch (Exception e) {
			}
			
		}
	}
	
	/**
	 * 获取分类信息
	 * 
	 * @param context
	 */
	private void initColumnList(Context context) throws NoColumnException {
		HospitalDataBase db = HospitalDataBase.getInstance(context);
		List<Map<String, String>> data = HttpHelper.getColumnsList(HospitalContant.aid);
		// A null first list throws before the delete, so the previous categories stay untouched.
		if (data == null)
			throw new NoColumnException();
		// 取得分类后先删除全部旧分类
		db.delete(HospitalDataBase.ColumnsTableName, null, null);
		for (int i = 0; i < data.size(); i++) {
			Map<String, String> map = data.get(i);
			ContentValues cv = new ContentValues();
			cv.put("tname", map.get("name"));
			cv.put("tid", map.get("classid"));
			// cid is always stored empty, and fid tells the two batches apart: empty for the aid
			// categories here, "1" for the aids categories below.
			cv.put("cid", "");
			cv.put("description", map.get("description"));
			cv.put("logo", map.get("smalllogo"));
			cv.put("fid", "");
			cv.put("classtype", map.get("type"));
			db.insert(HospitalDataBase.ColumnsTableName, cv);// 第一个参数是建立的表的名字。
		}

		// 获取 aids 对应的分类，fid 记为 "1"
		data = HttpHelper.getColumnsList(HospitalContant.aids);
		// A null second list throws after the first batch is already inserted, so the table is
		// left holding only the rows with an empty fid.
		if (data == null)
			throw new NoColumnException();
		for (int i = 0; i < data.size(); i++) {
			Map<String, String> map = data.get(i);
			ContentValues cv = new ContentValues();
			cv.put("tname", map.get("name"));
			cv.put("tid", map.get("classid"));
			cv.put("cid", "");
			cv.put("description", map.get("description"));
			cv.put("logo", map.get("smalllogo"));
			cv.put("fid", "1");
			cv.put("classtype", map.get("type"));
			db.insert(HospitalDataBase.ColumnsTableName, cv);// 第一个参数是建立的表的名字。
		}
		db.close();

	}
	
	
	/**
	 * 获取药品目录信息
	 */
	private void getMedicinesData(Context context){
		MedicinesDataBase db = MedicinesDataBase.getInstance(context);
		SharedPreferences sp = getSharedPreferences("yaopin", MODE_PRIVATE);
		// Days since the last refresh; when no time was stored it stays 7, which forces a
		// download.
		long time = 7;
		String oldTime = sp.getString("time", "");
		if(oldTime == null || oldTime == ""){
			time = 7;
		}else{
			// getDays parses only the leading yyyy-MM-dd of both timestamps, so the hours of the
			// stored time and of now do not count.
			time = getDays(getStringDate(),oldTime);
		}
		Cursor cursor = db.query(MedicinesDataBase.DrugTableName,null,null,null,null);
		// The cache is kept only if fewer than 7 days have passed and the table has rows. A gap of
		// 6 keeps it and a gap of 7 refreshes it; an empty table refreshes at any age.
		if(time < 7 && cursor != null && cursor.getCount() > 0){
			cursor.close();
			db.close();
		}else{
			SharedPreferences.Editor edit = sp.edit();
			// The new time is committed before the download, so a null list leaves an empty table,
			// and the row check above then refetches on the next call.
			edit.putString("time",getStringDate());
			edit.commit();		
			db.delete(MedicinesDataBase.DrugTableName, null, null);
			List<Map<String,String>> list =  HttpHelper.getDrugInfo("1");
			if(list != null){
				list.size();
				for(int i=0; i < list.size(); i++){
					Map<String,String> map = list.get(i);
					ContentValues cv = new ContentValues();
					// The first letter of "py" is upper-cased and put in front of the name, so py
					// "abc" with name "X" stores "AX"; the "py" column keeps only "a". An empty
					// "py" files the drug under "#", so the name keeps the one-character prefix that
					// the drug lists drop.
					String py = (map.get("py") + "#").substring(0, 1);
					cv.put("name",py.toUpperCase() + map.get("name"));
					cv.put("company",map.get("company"));
					cv.put("py", py);
					cv.put("standard", map.get("standard"));
					cv.put("price", map.get("price"));
					cv.put("unit", map.get("unit"));
					cv.put("type", map.get("type"));
					db.insert(MedicinesDataBase.DrugTableName,cv);
				}
			}
			db.close();
		}	
	}
	
	/**
	 *  获取项目信息
	 */
	private void getProjectData(Context context){
		ProjectDataBase db = ProjectDataBase.getInstance(context);
		SharedPreferences sp = getSharedPreferences("xiangmu", MODE_PRIVATE);
		long time = 7;
		String oldTime = sp.getString("time", "");
		if(oldTime == null || oldTime == ""){
			time = 7;
		}else{
			time = getDays(getStringDate(),oldTime);
		}
		Cursor cursor = db.query(ProjectDataBase.ProjectTableName,null,null,null,null);
		// Same seven-day and non-empty test as the drug table, but with its own "xiangmu"
		// preference file.
		if(time < 7 && cursor != null && cursor.getCount() > 0){
			cursor.close();
			db.close();
		}else{
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("time",getStringDate());
			edit.commit();		
			db.delete(ProjectDataBase.ProjectTableName, null, null);
			List<Map<String,String>> list =  HttpHelper.getProject();
			if(list != null){
				list.size();
				for(int i=0; i < list.size(); i++){
					Map<String,String> map = list.get(i);
					ContentValues cv = new ContentValues();
					cv.put("xmbm",map.get("xmbm"));
					cv.put("xmmc",map.get("xmmc"));
					// Only the first character of "dw" is stored; an empty "dw" stays empty.
					cv.put("dw",map.get("dw").substring(0, Math.min(1, map.get("dw").length())));
					cv.put("sfjg", map.get("sfjg"));
					cv.put("sflb", map.get("sflb"));
					cv.put("tybz", map.get("tybz"));
					// createtime is the local insertion time in epoch milliseconds, not a value
					// from the server.
					cv.put("createtime", System.currentTimeMillis());
					db.insert(ProjectDataBase.ProjectTableName,cv);
				}
			}
			db.close();
		}	
	}

	/**
	 * 获取门诊点预约所需基础数据信息
	 */
	private void initDoctorDb(Context context) {
		String departmentupdatetime, doctorupdatetime, relationupdatetime, schedulingtabupdatetime;

		// Each section's last successful update time, defaulting to 1970-01-01 so that a first run
		// asks for everything.
		departmentupdatetime = SharePreferenceHelper.getSharepreferenceString(context, "updatetime",
				HospitalContant.KeyDepartment, "1970-01-01");
		doctorupdatetime = SharePreferenceHelper.getSharepreferenceString(context, "updatetime",
				HospitalContant.KeyDoctor, "1970-01-01");
		relationupdatetime = SharePreferenceHelper.getSharepreferenceString(context, "updatetime",
				HospitalContant.KeyRelation, "1970-01-01");
		schedulingtabupdatetime = SharePreferenceHelper.getSharepreferenceString(context, "updatetime",
				HospitalContant.KeySchedulingTab, "1970-01-01");

		DoctorDataBase db = DoctorDataBase.getInstance(context);
		// The four times are sent together as one JSON object keyed by section name.
		JSONObject updateListJson = new JSONObject();
		try {
			updateListJson.put(HospitalContant.KeyDepartment, departmentupdatetime);
			updateListJson.put(HospitalContant.KeyDoctor, doctorupdatetime);
			updateListJson.put(HospitalContant.KeyRelation, relationupdatetime);
			updateListJson.put(HospitalContant.KeySchedulingTab, schedulingtabupdatetime);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The server answers with the names of sections changed since those times; a null or empty
		// answer skips all updates, but observers are still notified below.
		String[] updatelists = HttpHelper.getUpdateList(updateListJson.toString());
		if (updatelists == null || updatelists.length <= 0) {
			// 不做更新
		} else {
			for (int i = 0; i < updatelists.length; i++) {
				// Entries are matched by substring in department, doctor, relation, scheduling
				// order; an entry containing several keys triggers only the first that matches.
				if (updatelists[i].contains(HospitalContant.KeyDepartment)) {
					// 科室信息
					UpdateDepartment(context, db, departmentupdatetime);

				} else if (updatelists[i].contains(HospitalContant.KeyDoctor)) {
					// 医生信息（含医生和科室的关系）
					UpdateDoctor(context, db, doctorupdatetime);
				} else if (updatelists[i].contains(HospitalContant.KeyRelation)) {
					// 医生从属关系
					UpdateDoctorRelation(context, db, relationupdatetime);

				} else if (updatelists[i].contains(HospitalContant.KeySchedulingTab)) {
					UpateSchedulingTab(context, db, schedulingtabupdatetime);
				}
			}
		}
		db.close();
		// Runs after every job, whether or not any table changed.
		notifyContentUri(context);
	}

	
	/**
	 * Signals the three doctor content URIs so that observers of those queries reload.
	 */
	private void notifyContentUri(Context context) {
		context.getContentResolver().notifyChange(DoctorContentProvider.DOCTOR_CONTENT_URI, null);
		context.getContentResolver().notifyChange(DoctorContentProvider.VDOCTOR_CONTENT_URI, null);
		context.getContentResolver().notifyChange(DoctorContentProvider.VDOCTORLIMIT_CONTENT_URI, null);
	}
	
	// 更新排班信息
	private void UpateSchedulingTab(Context context, DoctorDataBase db, String schedulingtabupdatetime) {
		List<Map<String, String>> list = HttpHelper.getSchedulingtabList(schedulingtabupdatetime);
		// Only a non-null list replaces the table: it is emptied and refilled, and only then is
		// the section stamped with the current time, so a failed fetch leaves the old time for the
		// next run to retry from.
		if (list != null) {
			db.delete(DoctorDataBase.SchedulingtabTableName, null, null);
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				ContentValues cv = new ContentValues();

				cv.put("yyrq", map.get("yyrq")); // 预约日期
				cv.put("gzr", map.get("gzr")); // 工作日
				cv.put("gzsd", map.get("gzsd")); // 工作时段
				cv.put("ksdm", map.get("ksdm")); // 科室代码
				cv.put("ksmc", map.get("ksmc")); // 科室名称
				cv.put("ysbm", map.get("ysbm")); // 医生编码
				cv.put("rymc", map.get("rymc")); // 医生姓名
				cv.put("zbh", map.get("zbh")); // 诊室编号
				cv.put("zbm", map.get("zbm")); // 诊室名
				cv.put("zc", map.get("zc")); // 职称
				cv.put("yysx", map.get("yysx")); // 预约上限
				cv.put("ghf", map.get("ghf")); // 挂号费
				cv.put("zlf", map.get("zlf")); // 诊疗费
				cv.put("yyys", map.get("yyys")); // 预约已结
				cv.put("yybm", map.get("yybm")); // 预约编码
				cv.put("tybz", map.get("tybz")); // 是否停诊
				cv.put("updtime", map.get("updtime")); // 更新日期

				db.insert(DoctorDataBase.SchedulingtabTableName, cv);
			}
			SharePreferenceHelper.setSharepreferenceString(context, "updatetime", HospitalContant.KeySchedulingTab,
					CommonUtility.getDTCurrentTimeString("yyyy-MM-dd HH:mm:ss"));
		}
	}

	// 更新医生从属关系
	private void UpdateDoctorRelation(Context context, DoctorDataBase db, String relationupdatetime) {
		List<Map<String, String>> list = HttpHelper.getRelationList(relationupdatetime);
		// Same replace-then-stamp pattern as the scheduling table, for doctor-to-department links.
		if (list != null) {
			db.delete(DoctorDataBase.RelationTableName, null, null);
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				ContentValues cv = new ContentValues();

				cv.put("ysbm", map.get("ysbm")); // 医生编码
				cv.put("ksbm", map.get("ksbm")); // 科室编码

				db.insert(DoctorDataBase.RelationTableName, cv);
			}
			SharePreferenceHelper.setSharepreferenceString(context, "updatetime", HospitalContant.KeyRelation,
					CommonUtility.getDTCurrentTimeString("yyyy-MM-dd HH:mm:ss"));
		}
	}

	// 更新医生信息
	private void UpdateDoctor(Context context, DoctorDataBase db, String doctorupdatetime) {
		List<Map<String, String>> list = HttpHelper.getDoctorList(doctorupdatetime);
		// Same replace-then-stamp pattern; each doctor row carries its officeuuid.
		if (list != null) {
			db.delete(DoctorDataBase.DoctorTableName, null, null);
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				ContentValues cv = new ContentValues();

				cv.put("doctoruuid", map.get("doctoruuid"));
				cv.put("name", map.get("name"));
				cv.put("qualification", map.get("qualification"));
				cv.put("description", map.get("description"));
				cv.put("speciality", map.get("speciality"));
				cv.put("officeuuid", map.get("officeuuid"));
				cv.put("canregister", map.get("canregister"));
				cv.put("photo", map.get("photo"));

				db.insert(DoctorDataBase.DoctorTableName, cv);
			}
			SharePreferenceHelper.setSharepreferenceString(context, "updatetime", HospitalContant.KeyDoctor,
					CommonUtility.getDTCurrentTimeString("yyyy-MM-dd HH:mm:ss"));
		}
	}

	// 更新科室信息
	private void UpdateDepartment(Context context, DoctorDataBase db, String departmentupdatetime) {
		List<Map<String, String>> list = HttpHelper.getDepartmentList(departmentupdatetime);
		// Same replace-then-stamp pattern for departments; fatherofficeuuid links each one to a
		// parent department.
		if (list != null) {
			db.delete(DoctorDataBase.OfficeTableName, null, null);
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				ContentValues cv = new ContentValues();
				cv.put("officeuuid", map.get("officeuuid"));
				cv.put("name", map.get("name"));
				cv.put("description", map.get("description"));
				cv.put("doctorcount", map.get("doctorcount"));
				cv.put("fatherofficeuuid", map.get("fatherofficeuuid"));
				db.insert(DoctorDataBase.OfficeTableName, cv);// 第一个参数是建立的表的名字。
			}
			SharePreferenceHelper.setSharepreferenceString(context, "updatetime", HospitalContant.KeyDepartment,
					CommonUtility.getDTCurrentTimeString("yyyy-MM-dd HH:mm:ss"));
			list.clear();
		}
	}

	/**
	 * 计算date1和date2相差的天数
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static long getDays(String date1, String date2) {
		// Returns date1 minus date2 in whole days, truncated toward zero; a null or empty argument
		// gives 0. Only the yyyy-MM-dd prefix is parsed and trailing time text is ignored, so a
		// seven-day gap between the day parts gives 7 whatever the hours.
		if (date1 == null || date1.equals(""))
			return 0;
		if (date2 == null || date2.equals(""))
			return 0;
		// 转换为标准时间
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		Date mydate = null;
		try {
			date = myFormatter.parse(date1);
			mydate = myFormatter.parse(date2);
		} catch (Exception e) {
		}
		long day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		return day;
	}

	/**
	 * 得到格式化的当前日期
	 * 
	 * @return 当前日期(yyyy-MM-dd HH:mm:ss)
	 */
	public static String getStringDate() {
		// Local date and time to the second, used as the stored refresh time; getDays reads only
		// its date part.
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

}
