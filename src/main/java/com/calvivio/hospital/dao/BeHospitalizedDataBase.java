/*
 * Supplies one shared helper for the behospitalizedDataBase.db file, which holds a
 * basic-information table and a per-item details table. getInstance counts every caller, and close
 * only really closes the database when that count falls back to zero. Each getInstance must
 * therefore be paired with exactly one close.
 */
package com.calvivio.hospital.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BeHospitalizedDataBase extends BaseSqlHelper{
	private static BeHospitalizedDataBase mPBeHospitalizedDataBase = null;

	private static final String DATABASE_NAME = "behospitalizedDataBase.db";
	private static final int DATABASE_VERSION = 1;
	private static int objectCount = 0;

	public static String EssentialInformationTableName = "essential_information";
	public static String ParticularsTableName = "particulars" ;

	public static synchronized BeHospitalizedDataBase getInstance(Context context) {
		// The count rises on every call, not only when the instance is built, so two callers
		// sharing it need two closes.
		objectCount++;
		if (mPBeHospitalizedDataBase == null) {
			synchronized (PhysicalDataBase.class) {
				if (mPBeHospitalizedDataBase == null) {
					BeHospitalizedDataBase temp = new BeHospitalizedDataBase(
							context);
					mPBeHospitalizedDataBase = temp;
				}
			}
		}
		return mPBeHospitalizedDataBase;
	}

	@Override
	public void close() {
		synchronized (BeHospitalizedDataBase.class) {
			objectCount--;
			if (objectCount == 0) {
				// After the real close the static is cleared, so the next getInstance builds a new
				// helper.
				super.close();
				mPBeHospitalizedDataBase = null;
			}
		}
	}

	private BeHospitalizedDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except _id and createtime is declared ntEXT; SQLite gives any type name
		// containing TEXT text affinity, so these columns hold strings.
		String EssentialInformation = "CREATE TABLE IF NOT EXISTS " + EssentialInformationTableName
			+ " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"[id] ntEXT," + 
			"[YGXM] ntEXT,"
			+"[NL] NTEXT,"
			+ "  [ZS] ntEXT,"
			+ "  [JY] ntEXT,"
			+ "  [ZJYS] ntEXT,"
			+ "  [ZJRQ] ntEXT,"
			+ "[TJRQ] ntEXT,"
			+ "[XM] ntEXT," 
			+ "   [XB] ntEXT,"
			+ "  [CSNY] ntEXT,"
			+ "[sfzh] ntEXT," 
			+ "[YYBH] ntEXT,"
			+ "[TJBH] ntEXT,"
			+ "[DABH] ntEXT ," 
			+ "[PYJM] ntEXT,"
			+ "[JDR] ntEXT,"
			+ "  [createtime] INTEGER" 
			+ ");";
String Particulars = "CREATE TABLE IF NOT EXISTS " + ParticularsTableName
		+ " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"+
			"[id] ntEXT," + 
			"[TJBH] ntEXT,"
		+"[XMBH] NTEXT,"
		+ "  [ZHBH] ntEXT,"
		+ "  [XMMC] ntEXT,"
		+ "  [JG] ntEXT,"
		+ "  [XMDW] ntEXT,"
		+ "[CKFW] ntEXT,"
		+ "[YCBZ] ntEXT," 
		+ "   [YCTS] ntEXT,"
		+ "  [SFZH] ntEXT," 
		+ "[XSSX] ntEXT," 
		+ "[KSBM] ntEXT,"
		+ "[JCRQ] ntEXT," 
		+ "[KSMC] ntEXT,"
		+ " [createtime] INTEGER" 
		+ ");";
		db.execSQL(EssentialInformation);
		// IF NOT EXISTS keeps these statements harmless when a table is already present.
		db.execSQL(Particulars);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
