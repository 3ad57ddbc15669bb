/*
 * Supplies one shared, reference-counted helper for consult.db, which has a single consult table;
 * schema version 2 adds the isallow column. getInstance and close pair up the same way as in the
 * other database classes in this package.
 */
package com.calvivio.hospital.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ConsultDataBase extends BaseSqlHelper {
	private static ConsultDataBase mConsultDataBase = null;

	private static final String DATABASE_NAME = "consult.db";
	private static final int DATABASE_VERSION = 2;
	private static int objectCount = 0;

	public static String ConsultTableName = "consult";
	
	public static synchronized ConsultDataBase getInstance(Context context) {
		objectCount++;
		if (mConsultDataBase == null) {
			synchronized (ConsultDataBase.class) {
				if (mConsultDataBase == null) {
					ConsultDataBase temp = new ConsultDataBase(
							context);
					mConsultDataBase = temp;
				}
			}
		}
		return mConsultDataBase;
	}
	
	Context ct;
	private ConsultDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		ct = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The trailing numbers are column positions from 0 to 16, so a SELECT * cursor can be read
		// by index; for example, content is column 7.
		String consult = "CREATE TABLE IF NOT EXISTS " + ConsultTableName
				+ " ([_id] integer PRIMARY KEY AUTOINCREMENT," + //0
				" [remoteid] INTEGER," +//1
				"[consultid] NTEXT," +//2
				"[personid] NTEXT," +//3
				"[personname] NTEXT," +//4
				"[personimage] NTEXT," +//5
				"[departmentname] NTEXT," +//6
				"[content] NTEXT,"+//7
				"[duration] INT64,"+//8
				"[sendtime] INT64," +//9
				"[restype] INTEGER," +//10
				"[sendstatus] INTEGER," +//11
				"[status] INTEGER," +//12
				"[direct] INTEGER, " +//13
				"[isfirst] INTEGER," +//14
				"[ispublic] INTEGER default 0," +//15
				"[isallow] INTEGER default 0)"//16
				;
				
		db.execSQL(consult);
	}

	/**
	 * Runs only when an existing file has an older version; a fresh install already gets isallow
	 * from onCreate and skips this. Moving from 1 to 2 adds the column with default 0, so existing
	 * rows read as 0.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String allow = "ALTER TABLE " + ConsultTableName + " ADD [isallow] INTEGER default 0";
        db.execSQL(allow);

	}


	@Override
	public void close() {
		synchronized (ConsultDataBase.class) {
			objectCount--;
			if (objectCount == 0) {
				super.close();
				mConsultDataBase = null;
			}
		}
	}

}
