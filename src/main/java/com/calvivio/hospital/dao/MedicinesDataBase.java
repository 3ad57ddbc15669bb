/*
 * Keeps the single shared helper for the medicines database, which holds the one druginfo table;
 * getInstance and close share a static counter, and the connection is only closed when the count
 * drops to zero. The file name has no .db extension, unlike the other helpers here.
 */
package com.calvivio.hospital.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class MedicinesDataBase extends BaseSqlHelper {

	private static final String DATABASE_NAME = "medicines";
	private static final int DATABASE_VERSION = 1;
	public static String DrugTableName = "druginfo";
	private static MedicinesDataBase mMedicinesDataBase = null;

	/**
	 * Raises objectCount on every call, so each call needs one matching close.
	 */
	public static synchronized MedicinesDataBase getInstance(Context context) {
		objectCount++;
		if (mMedicinesDataBase == null) {
			synchronized (MedicinesDataBase.class) {
				if (mMedicinesDataBase == null) {
					MedicinesDataBase temp = new MedicinesDataBase(context);
					mMedicinesDataBase = temp;
				}
			}
		}
		return mMedicinesDataBase;
	}

	private static int objectCount = 0;

	/**
	 * Releases the connection and clears the singleton only once every getInstance call has been
	 * closed.
	 */
	@Override
	public void close() {
		synchronized (MedicinesDataBase.class) {
			objectCount--;
			if (objectCount == 0) {
				super.close();
				mMedicinesDataBase = null;
			}
		}
	}

	private MedicinesDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String druginfo = "CREATE TABLE IF NOT EXISTS " + DrugTableName
				+ " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,  "
				+ "[doctoruuid] NTEXT, [name] NTEXT," + "[company] NTEXT,"
				+ "[py] NTEXT," + "[standard] NTEXT," + "[price] NTEXT,"
				+ "[unit] NTEXT," + "  [type] NTEXT);";
		db.execSQL(druginfo);
	}

	/**
	 * Empty: a higher DATABASE_VERSION would change no tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
