/*
 * Keeps one shared helper for project.db with a single project table. It counts holders, so only
 * the close that brings the count back to zero closes the helper and lets the next getInstance
 * build a new one. onUpgrade is empty, so the table keeps the layout it was created with.
 */
package com.calvivio.hospital.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ProjectDataBase extends BaseSqlHelper {
    private static final String DATABASE_NAME = "project.db";
    private static final int DATABASE_VERSION = 1;
    public static String ProjectTableName = "project";
    private static ProjectDataBase mProjectDataBase = null;
    private static int objectCount = 0;

    /**
     * Each call adds one holder. The count and the instance are kept under this class's lock,
     * which close() takes too.
     */
    public static synchronized ProjectDataBase getInstance(Context context) {
        objectCount++;
        if (mProjectDataBase == null) {
            synchronized (PhysicalDataBase.class) {
                if (mProjectDataBase == null) {
                    ProjectDataBase temp = new ProjectDataBase(context);
                    mProjectDataBase = temp;
                }
            }
        }
        return mProjectDataBase;
    }

    /**
     * Example: after three getInstance calls the count is 3. Two closes leave it at 1 with the
     * helper still open; the third close closes the helper and sets the instance to null.
     */
    public void close() {
        synchronized (ProjectDataBase.class) {
            objectCount--;
            if (objectCount == 0) {
                super.close();
                mProjectDataBase = null;
            }
        }
    }

    private ProjectDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Apart from _id and createtime, every column here is text.
        String DATABASE_SUMMARIZING = "CREATE TABLE IF NOT EXISTS " + ProjectTableName
                + " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,[xmbm] ntEXT,"
                + "[xmmc] NTEXT,  [dw] ntEXT,  [sfjg] ntEXT,  [sflb] ntEXT,"
                + "[tybz] ntEXT," + "[createtime] INTEGER);";

        db.execSQL(DATABASE_SUMMARIZING);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
