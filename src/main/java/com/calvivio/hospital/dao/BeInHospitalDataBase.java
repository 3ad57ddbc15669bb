/*
 * Supplies one shared, reference-counted helper for beinhospitalizedDataBase.db, whose onCreate
 * builds six tables named by the static fields below. getInstance increments a count on every
 * call. close releases the file only when that count returns to zero, and it then clears the
 * static so a later getInstance starts over. Reads and writes use the inherited BaseSqlHelper
 * methods.
 */
package com.calvivio.hospital.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BeInHospitalDataBase extends BaseSqlHelper{
	private static BeInHospitalDataBase mBeInHospitalDataBase = null;

	private static final String DATABASE_NAME = "beinhospitalizedDataBase.db";
	private static final int DATABASE_VERSION = 1;
	private static int objectCount = 0;

	/**
	 * These are non-final statics that onCreate reads when the file is first created; the table
	 * names on disk stay as they were at that moment.
	 */
	public static String PatientInfoTableName = "Patient";
	public static String ZyFeeCollectInfoTableName = "ZyFeeCollect" ;
	public static String ZyFeeDetailInfoTableName = "ZyFeeDetail" ;
	public static String yEveryDayInventoryInfoTableName = "yEveryDayInventory" ;
	public static String ZyEveryDayInventoryDetailInfoTableName = "ZyEveryDayInventoryDetail" ;

	public static String ZyFeeHistoryInfoTableName = "ZyFeeHistory" ;
	/**
	 * Being static synchronized, this holds the class lock; the count grows on every call,
	 * including calls that reuse the existing instance.
	 */
	public static synchronized BeInHospitalDataBase getInstance(Context context) {
		objectCount++;
		if (mBeInHospitalDataBase == null) {
			synchronized (PhysicalDataBase.class) {
				if (mBeInHospitalDataBase == null) {
					BeInHospitalDataBase temp = new BeInHospitalDataBase(
							context);
					mBeInHospitalDataBase = temp;
				}
			}
		}
		return mBeInHospitalDataBase;
	}

	@Override
	public void close() {
		// The decrement runs under the same class lock that getInstance holds, so a close and a
		// getInstance cannot interleave.
		synchronized (BeInHospitalDataBase.class) {
			objectCount--;
			if (objectCount == 0) {
				super.close();
				mBeInHospitalDataBase = null;
			}
		}
	}

	private BeInHospitalDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
        // Despite its variable name this builds the Patient table. A missing space, as in
        // [id]ntEXT, still parses because the closing bracket ends the name.
        String EssentialInformation = "CREATE TABLE IF NOT EXISTS " + PatientInfoTableName
		+ " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"+
        		"[id]ntEXT,"+
			"[zyno] ntEXT,"
			+"[jzcardno] ntEXT,"
			+ "[properties] NTEXT,"
			+ "  [idcardno] ntEXT,"
			+ "  [name] ntEXT,"
			+ "  [sex] ntEXT,"
			+ "  [birthday] ntEXT,"
			+ "[deptcode] ntEXT," 
			+ "[deptname] ntEXT,"
			+ "   [bedno] ntEXT,"
			+ "[indate]ntEXT," 
			+ "[outstate]ntEXT,"
			+ " [outdate]ntEXT,"
			+ " [balance]ntEXT,"
			+ "  [createtime] INTEGER" 
			+ ");";
// ExpenseDetail builds the ZyFeeCollect table, whose amount columns are stored as text like the
// rest.
String ExpenseDetail = "CREATE TABLE IF NOT EXISTS " + ZyFeeCollectInfoTableName
		+ " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"+
			"[zyno] ntEXT,"+
			"[name] ntEXT,"+
			"[deptname] ntEXT,"+
		"[gftype] NTEXT,"
		+ "  [indate] ntEXT,"
		+ "  [outdate] ntEXT,"
		+ "  [totalfee] ntEXT,"
		+ "  [balance] ntEXT,"
		+ "[zyfee] ntEXT,"
		+ "[ypfee] ntEXT,"
		+ "   [jcfee] ntEXT,"
		+ "  [hlandhzfee] ntEXT,"
		+ "[generalfee] ntEXT," 
		+ "[majorfee] ntEXT,"
		+ "[disposablefee] ntEXT,"
		+ "[sxfee] ntEXT,"
		+ " [babyfee] ntEXT," 
		+ "  [preliminaryfee] ntEXT,"
		+ "[createtime] INTEGER" 
		+ ");";	
// Unlike its neighbours this table has no zyno or name column, so the schema itself gives its rows
// no link to a patient record.
String ZyFeeDetailOutInfo = "CREATE TABLE IF NOT EXISTS " + ZyFeeDetailInfoTableName
		+ " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ "[ypname] ntEXT,"
        + "[jzdate] ntEXT,"
        + "[standard] NTEXT,"
        + "  [unit] ntEXT,"
        + "  [price] ntEXT,"
        + "  [account] ntEXT,"
		+ "  [money] ntEXT,"
			+ "[createtime] INTEGER" 
			+ ");";
String yEveryDayInventory = "CREATE TABLE IF NOT EXISTS " + yEveryDayInventoryInfoTableName
		+ " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"+
	 "[zyno] ntEXT,"+
	 "[name] ntEXT,"+
		"[jfdate] NTEXT,"
		+ "  [daytotalfee] ntEXT,"
		+ "  [zftotaltee] ntEXT,"
		+ "  [daydalance] ntEXT,"
		+ "  [preliminaryfee] ntEXT,"
		+ "[totalfee] ntEXT,"
		+ "[createtime] INTEGER" 
		+ ");";
// Holds the lines of the daily statement, keyed by zyno like the summary table built just above.
String ZyEveryDayInventoryDetailInfo = "CREATE TABLE IF NOT EXISTS " + ZyEveryDayInventoryDetailInfoTableName
		+ " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"+
		  "[zyno] ntEXT,"+
		"[feetype] ntEXT,"+
		"[feename] ntEXT,"+
		"[jzdate] NTEXT,"
		+ "  [standard] ntEXT,"
		+ "  [unit] ntEXT,"
		+ "  [price] ntEXT,"
		+ "  [account] ntEXT,"
		+ "[money] ntEXT,"
		+ "[separator] ntEXT,"
		+ "[createtime] INTEGER" 
		+ ");";
String ZyFeeHistoryInfo = "CREATE TABLE IF NOT EXISTS " + ZyFeeHistoryInfoTableName
		+ " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"+
		   "[zyno] ntEXT,"+
		    "[name] ntEXT,"+
		    "[cardno] ntEXT,"+
			"[jydate] NTEXT,"
			+ "  [lx] ntEXT,"
			+ "  [money] ntEXT,"
			+ "[lsh] ntEXT,"
			+ "[createtime] INTEGER"
			+ ");";
// No table references another, so the creation order here does not matter.
db.execSQL(EssentialInformation);
db.execSQL(ExpenseDetail);
db.execSQL(ZyFeeDetailOutInfo);
db.execSQL(ZyFeeHistoryInfo);
db.execSQL(ZyEveryDayInventoryDetailInfo);
db.execSQL(yEveryDayInventory);
	}

	/**
	 * With the version fixed at 1, this never runs, so schema changes here reach only new
	 * installs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
