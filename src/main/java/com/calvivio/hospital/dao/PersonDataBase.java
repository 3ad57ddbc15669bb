/*
 * Keeps one shared, reference-counted helper for person.db and defines its single person table.
 * Each getInstance adds a holder and each close removes one. The helper is closed and the instance
 * cleared only when the count returns to zero. An upgrade drops the table if present and recreates
 * it, so all stored rows are lost.
 */
package com.calvivio.hospital.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonDataBase extends BaseSqlHelper {
    private static final String DATABASE_NAME = "person.db";
    private static final int DATABASE_VERSION = 10;
    public static String PersonTableName = "person";
    private static PersonDataBase mPersonDataBase = null;
    private static int objectCount = 0;
    List<Map<String, Object>> mReusterData = new ArrayList<Map<String, Object>>();

    public static synchronized PersonDataBase getInstance(Context context) {
        objectCount++;
        if (mPersonDataBase == null) {
            synchronized (PersonDataBase.class) {
                if (mPersonDataBase == null) {
                    PersonDataBase temp = new PersonDataBase(context);
                    mPersonDataBase = temp;
                }
            }
        }
        return mPersonDataBase;
    }

    public void close() {
        synchronized (PersonDataBase.class) {
            objectCount--;
            if (objectCount == 0) {
                super.close();
                mPersonDataBase = null;
            }
        }
    }

    private PersonDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // cid and hospita default to an empty string and istop defaults to 0, so rows inserted
        // without these columns read back those values instead of null.
        String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
                + PersonTableName
                + " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,[realname] ntEXT,"
                + "   [ID] NTEXT,"
                + " [cid] ntEXT  DEFAULT '', "
                + " [mobilephonenum] ntEXT, "
                + " [sex] ntEXT, "
                + " [email] ntEXT, "
                + " [istop] INTEGER DEFAULT 0, "
                + " [createtime] INTEGER,"
                + " [age] int,"
                + "[password] ntEXT,"
                + "[seeadoctorid] ntEXT,"
                + "[hospita] ntEXT  DEFAULT '' );";
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // "if exists" lets the upgrade go ahead even when the table was never created.
        String sql = "drop table if exists " + PersonTableName + ";";
        db.execSQL(sql);

        onCreate(db);
    }

}
