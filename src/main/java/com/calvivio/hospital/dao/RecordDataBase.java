/*
 * Opens one shared SQLite helper for the record.db file and defines its four tables: diabetes
 * readings, blood-pressure readings, record types and alarm clocks. Callers get the instance
 * through getInstance, which counts each call, and must pair every such call with one close. The
 * helper is closed and the instance dropped only when that count falls back to zero, so the next
 * getInstance builds a fresh one.
 */
package com.calvivio.hospital.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class RecordDataBase extends BaseSqlHelper 
{
	// 数据库版本号
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "record.db";

	public static String DiabetesmellitusTableName = "diabetesmellitus";
	public static String HypertensionTableName = "hypertension";
	public static String Alarmclock = "alarmclock";
	public static String RecordTypeTableName = "recordType";
	private static RecordDataBase mRecordDataBase = null;
	
	/**
	 * Number of getInstance calls not yet matched by close; getInstance raises it even when it
	 * returns the existing instance.
	 */
	private static int objectCount = 0;

	public static synchronized RecordDataBase getInstance(Context context) {
		
		++objectCount;
		
		if (mRecordDataBase == null) {
			synchronized (PhysicalDataBase.class) {
				if(mRecordDataBase == null)//调用close()方法会使mRecordDataBase变为null,所以这里需要双层检查
				{
					RecordDataBase temp = new RecordDataBase(context);
					
					mRecordDataBase = temp;
				}
			}
		}
		return mRecordDataBase;
	}

	public void close() {
		synchronized (RecordDataBase.class) {
			--objectCount;
		
			// Example: two screens call getInstance, giving a count of 2; the first close leaves 1
			// and the helper open, and the second reaches 0 and closes it.
			if(0 == objectCount)
			{
				super.close();
				mRecordDataBase = null;
			}
		}
	}

	private RecordDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The ntEXT and NTEXT column types contain TEXT, so SQLite gives these columns text
		// affinity; only _id and createtime are integers.
		String Diabetesmellitus = "CREATE TABLE IF NOT EXISTS "
				+ DiabetesmellitusTableName + " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT," + "[rq] ntEXT,"
				+ "[time] NTEXT, " + " [diabetesmellitus] ntEXT, "
				+ " [weight] ntEXT, " + " [desc] ntEXT, " + " [type] ntEXT," + "[cardid] ntEXT,[createtime] INTEGER);";
		String Hypertension = "CREATE TABLE IF NOT EXISTS "
				+ HypertensionTableName + " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT," + "[rq] ntEXT," + "[time] ntEXT,"
				+ "[SBP] NTEXT, " + " [DBP] ntEXT, " + " [heartRate] ntEXT, "
				+ " [desc] ntEXT, " + " [type] ntEXT, " + "[cardid] ntEXT,[createtime] INTEGER);";
		String RecordType = "CREATE TABLE IF NOT EXISTS "
				+ RecordTypeTableName + " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT," + "[name] ntEXT," + "[createtime] INTEGER);";

		String Alarmclocks = "CREATE TABLE IF NOT EXISTS "
				+ Alarmclock + " ([_id] INTEGER PRIMARY KEY,"
				+ "[hour] INTEGER, " + " [minutes] INTEGER, "
				+ " [daysofweek] INTEGER, " + " [alarmtime] INTEGER, "
				+ " [enabled] INTEGER, " + " [vibrate] INTEGER, "
				+ " [message] TEXT, " + " [alert] TEXT);";

		db.execSQL(Diabetesmellitus);
		db.execSQL(Hypertension);
		db.execSQL(RecordType);
		db.execSQL(Alarmclocks);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs the same steps whatever oldVersion and newVersion are: it creates the alarm table
		// if absent, then adds a cardid column to both reading tables.
		String Alarmclocks = "CREATE TABLE IF NOT EXISTS "
				+ Alarmclock + " ([_id] INTEGER PRIMARY KEY,"
				+ "[hour] INTEGER, " + " [minutes] INTEGER, "
				+ " [daysofweek] INTEGER, " + " [alarmtime] INTEGER, "
				+ " [enabled] INTEGER, " + " [vibrate] INTEGER, "
				+ " [message] TEXT, " + " [alert] TEXT);";

		db.execSQL(Alarmclocks);
		
		String diabetesAddColumn = "ALTER TABLE " + DiabetesmellitusTableName + " ADD " + "[cardid] ntEXT";
		String hypertensionAddColumn = "ALTER TABLE " + HypertensionTableName + " ADD " + "[cardid] ntEXT";
		
		db.execSQL(diabetesAddColumn);
		db.execSQL(hypertensionAddColumn);
		
	}
	

}
