/*
 * Keeps the single shared helper for outpatients.db, which holds the summarizing and particulars
 * tables. getInstance raises a static counter on every call and close lowers it; the real close
 * and the reset of the singleton happen only at zero. Both tables carry id, bgdh and bgrq text
 * columns alongside their own fields, plus an integer createtime and an autoincrement _id.
 */
package com.calvivio.hospital.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class OutpatientsDataBase extends BaseSqlHelper {

    private static final String DATABASE_NAME = "outpatients.db";
    private static final int DATABASE_VERSION = 1;

    public static String SummarizingTableName = "summarizing";
    public static String ParticularsTableName = "particulars";

    private static OutpatientsDataBase mOutpatientsDataBase = null;

    /**
     * Counts every caller, including those that receive an existing instance; unmatched calls keep
     * the connection open.
     */
    public static synchronized OutpatientsDataBase getInstance(Context context) {
        objectCount++;
        if (mOutpatientsDataBase == null) {
            synchronized (OutpatientsDataBase.class) {
                if (mOutpatientsDataBase == null) {
                    OutpatientsDataBase temp = new OutpatientsDataBase(context);
                    mOutpatientsDataBase = temp;
                }
            }
        }
        return mOutpatientsDataBase;
    }

    private static int objectCount = 0;

    /**
     * Two getInstance calls followed by one close leave the count at 1 and the database open; the
     * second close releases it.
     */
    @Override
    public void close() {
        synchronized (OutpatientsDataBase.class) {
            objectCount--;
            if (objectCount == 0) {
                super.close();
                mOutpatientsDataBase = null;
            }
        }
    }

    /**
     * Public, so a helper built here bypasses the counter and the shared instance.
     */
    public OutpatientsDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String summarizing = "CREATE TABLE IF NOT EXISTS " + SummarizingTableName + " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "[id] ntEXT," + "[bgrq] ntEXT," + "[sqksmc] NTEXT,  " + "[combinename] ntEXT,  " + "[bgdh] ntEXT,  "
                + "[brxm] ntEXT,  " + "[jyrq] ntEXT,  "
                + "[createtime] INTEGER);";
        String Particulars = "CREATE TABLE IF NOT EXISTS " + ParticularsTableName + " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "[id] ntEXT,"
                + "[bgdh] ntEXT," + "[bgrq] NTEXT,  "
                + "[jcrgxm] ntEXT,  " + "[shrxm] ntEXT,  " + "[jczbmc] ntEXT,  " + "[jczbjg] ntEXT,"
                + "[ckz] ntEXT," + "[jldw] ntEXT," + "   [ycts] ntEXT,  "
                + "[createtime] INTEGER);";
        db.execSQL(summarizing);
        db.execSQL(Particulars);
    }

    /**
     * Empty: version 1 has no upgrade steps, and raising the version alone alters no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
