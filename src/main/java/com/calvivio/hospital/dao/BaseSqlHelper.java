/*
 * Extends SQLiteOpenHelper with one-call helpers. Each helper fetches a readable or writable
 * database, blocks in waitLock while another thread holds the database lock, and then runs a
 * single statement or query. onCreate and onUpgrade are empty here, so the schema comes from
 * subclasses. Only doSql and the five-argument query are synchronized on the helper instance, so
 * the other helpers can run at the same time.
 */
package com.calvivio.hospital.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbedor.tools.android.MyLog;

public class BaseSqlHelper extends SQLiteOpenHelper{

	public BaseSqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Polls every 10 ms while SQLite reports the database locked by another thread; a lock the
	 * caller holds (its own transaction) does not wait. An interrupt is only logged, and polling
	 * continues.
	 */
	public void waitLock(SQLiteDatabase db)
	{
		while(db.isDbLockedByOtherThreads()){
			MyLog.d("BaseSqlHelper", "insert === db is locked by other or current threads!");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs a statement that returns no rows; SQL errors thrown by execSQL reach the caller.
	 */
	public synchronized void doSql(String sql)
	{
		// The first call on a helper creates or opens the file, and that is when a subclass's
		// onCreate or onUpgrade runs.
		SQLiteDatabase db = this.getWritableDatabase();
		waitLock(db);
		db.execSQL(sql);
	}
	
	public synchronized void doSql(String sql,Object []args)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		waitLock(db);
		db.execSQL(sql,args);
	}
	
	/**
	 * Grouping and having are passed as null; the caller owns the returned cursor and must close
	 * it.
	 */
	public synchronized Cursor query(String table, String[] columns,
            String selection, String[] selectionArgs,String orderBy)
	{
		SQLiteDatabase db = this.getReadableDatabase();
        waitLock(db);
        return db.query(table, columns, selection, selectionArgs,
        		null, null, orderBy);
	}
	/**
	 * Works like the query above but takes a row limit such as "10", and it is not synchronized.
	 */
	public Cursor query(String table, String[] columns,
            String selection, String[] selectionArgs,String orderBy,
            String limit)
	{
		SQLiteDatabase db = this.getReadableDatabase();
        waitLock(db);
        return db.query(table, columns, selection, selectionArgs,
        		null, null, orderBy,limit);
	}
	
	public Cursor query(String sql)
	{
		SQLiteDatabase db = this.getReadableDatabase();
        waitLock(db);
        return db.rawQuery(sql, null);
	}
	
	public int delete(String table, String whereClause, String[] whereArgs)
	{
		SQLiteDatabase db = this.getWritableDatabase();
        waitLock(db);
        return db.delete(table, whereClause, whereArgs);
	}
	
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs)
	{
		SQLiteDatabase db = this.getWritableDatabase();
        waitLock(db);
        return db.update(table, values, whereClause, whereArgs);
	}
	
	public long insert(String table, ContentValues initialValues)
	{
		SQLiteDatabase db = this.getWritableDatabase();
        waitLock(db);
        // Copying into a fresh ContentValues leaves the caller's object untouched. With null input
        // an empty set is inserted with no null-column hack, so the insert fails, and
        // SQLiteDatabase.insert reports that by returning -1.
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        return db.insert(table, null, values);
	}

}
