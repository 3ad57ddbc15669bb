/*
 * Keeps one shared, reference-counted helper for physical.db, which holds two tables, summarizing
 * and particulars, both created in onCreate. getInstance adds a holder on each call and close
 * removes one. The helper is closed and the instance cleared only when no holder remains.
 * onUpgrade changes nothing, so after a version change both tables keep the layout they were
 * created with.
 */
package com.calvivio.hospital.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class PhysicalDataBase extends BaseSqlHelper {
    private static final String DATABASE_NAME = "physical.db";
    private static final int DATABASE_VERSION = 1;
    public static String SummarizingTableName = "summarizing";
    public static String ParticularsTableName = "particulars";
    private static PhysicalDataBase mPhysicalDataBase = null;
    private static int objectCount = 0;

    public static synchronized PhysicalDataBase getInstance(Context context) {
        objectCount++;
        if (mPhysicalDataBase == null) {
            synchronized (PhysicalDataBase.class) {
                if (mPhysicalDataBase == null) {
                    PhysicalDataBase temp = new PhysicalDataBase(context);
                    mPhysicalDataBase = temp;
                }
            }
        }
        return mPhysicalDataBase;
    }

    public void close() {
        synchronized (PhysicalDataBase.class) {
            objectCount--;
            if (objectCount == 0) {
                super.close();
                mPhysicalDataBase = null;
            }
        }
    }

    private PhysicalDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every ntEXT or NTEXT column takes SQLite text affinity, because type names are matched
        // case-insensitively and each contains TEXT; besides _id, createtime is the only integer
        // column.
        String DATABASE_SUMMARIZING = "CREATE TABLE IF NOT EXISTS "
                + SummarizingTableName
                + " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,[id] ntEXT,"
                + "[YGXM] ntEXT,"
                + "[NL] NTEXT,  [ZS] ntEXT,  [JY] ntEXT,  [ZJYS] ntEXT,"
                + "  [ZJRQ] ntEXT,"
                + "[TJRQ] ntEXT,"
                + "[XM] ntEXT,   [XB] ntEXT,  [CSNY] ntEXT,"
                + "[sfzh] ntEXT,"
                + "[YYBH] ntEXT,"
                + "[TJBH] ntEXT,"
                + "[DABH] ntEXT ,"
                + "[PYJM] ntEXT,"
                + "[JDR] ntEXT,"
                + "  [createtime] INTEGER);";

        // Each table has its own AUTOINCREMENT _id next to a separate text id column. SQLite names
        // are case-insensitive, but the underscore keeps these two names distinct.
        String DATABASE_PARTICULARS = "CREATE TABLE IF NOT EXISTS " + ParticularsTableName
                + " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,[id] ntEXT,"
                + "[TJBH] ntEXT,"
                + "[XMBH] NTEXT,  [ZHBH] ntEXT,  [XMMC] ntEXT,  [JG] ntEXT,  [XMDW] ntEXT,"
                + "[CKFW] ntEXT,"
                + "[YCBZ] ntEXT,   "
                + "[YCTS] ntEXT,  [SFZH] ntEXT,[XSSX] ntEXT,"
                + "[KSBM] ntEXT,"
                + "[JCRQ] ntEXT,"
                + "[KSMC] ntEXT,"
                + " [createtime] INTEGER);";

        db.execSQL(DATABASE_SUMMARIZING);
        db.execSQL(DATABASE_PARTICULARS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
