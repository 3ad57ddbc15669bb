/*
 * Keeps one shared, reference-counted helper for publicconsult.db and creates its consult message
 * table. Each getInstance must be balanced by a close before the helper is actually closed and the
 * instance cleared.
 */
package com.calvivio.hospital.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class PublicConsultDataBase extends BaseSqlHelper{

	private static final String DATABASE_NAME = "publicconsult.db";
	private static final int DATABASE_VERSION = 1;
	public static String ConsultTableName = "consult";
	private static PublicConsultDataBase mConsultDataBase=null;
	private static int objectCount=0;
	Context ct;
	public static synchronized PublicConsultDataBase getInstance(Context context){
		objectCount++;
		if (mConsultDataBase == null) {
			synchronized (PublicConsultDataBase.class) {
				if (mConsultDataBase == null) {
					PublicConsultDataBase temp = new PublicConsultDataBase(
							context);
					mConsultDataBase = temp;
				}
			}
		}
		return mConsultDataBase;
	}
	private PublicConsultDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		ct = context;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// duration and sendtime are declared INT64, which SQLite gives integer affinity because
		// the name contains INT; the NTEXT columns get text affinity.
		String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
				+ ConsultTableName
				+ " ([_id] integer PRIMARY KEY AUTOINCREMENT, "
				+ "[remoteid] INTEGER,"
				+ "[consultid] NTEXT,[personid] NTEXT,[personname] NTEXT,[personimage] NTEXT,[departmentname] NTEXT,"
				+ "[content] NTEXT,[duration] INT64,[sendtime] INT64,[restype] INTEGER,[sendstatus] INTEGER,"
				+ "[status] INTEGER,[direct] INTEGER, [isfirst] INTEGER)";
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	/**
	 * Takes the same class lock that the static synchronized getInstance holds, so a count change
	 * here cannot interleave with one there.
	 */
	public void close() {
		synchronized (PublicConsultDataBase.class) {
			objectCount--;
			if (objectCount == 0) {
				super.close();
				mConsultDataBase = null;
			}
		}
	}

}
