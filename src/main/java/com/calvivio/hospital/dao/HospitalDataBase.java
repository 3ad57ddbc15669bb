/*
 * Keeps the single shared helper for hospital.db, which holds the news column list, cached news
 * pages, read marks and favorites. A static counter set by getInstance and close decides when the
 * connection is really closed. The news methods get a database, call waitLock on it, then query,
 * insert or delete directly; HospitalContentProvider reaches the same tables through this helper
 * too. News rows are keyed by column id and an isfirst flag, and read and favorite marks by
 * article and column id.
 */
package com.calvivio.hospital.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.tools.CommonUtility;
import com.calbedor.tools.android.MyLog;

import java.util.List;
import java.util.Map;

public class HospitalDataBase extends BaseSqlHelper {

	private static final String DATABASE_NAME = "hospital.db";
	private static final int DATABASE_VERSION = 1;

	public static String NewsTableName = "news_list";
	public static String ColumnsTableName = "top_columns";
	public static String NewsReadStatusTableName = "news_read_status";
	public static String NewsFavoriteTableName = "news_favorite";

	private static HospitalDataBase mHospitalDataBase = null;

	/**
	 * Raises objectCount on every call, whether or not a new helper is built; each call needs a
	 * matching close.
	 */
	public static synchronized HospitalDataBase getInstance(Context context) {
		objectCount++;
		if (mHospitalDataBase == null) {
			synchronized (HospitalDataBase.class) {
				if (mHospitalDataBase == null) {
					HospitalDataBase temp = new HospitalDataBase(context);
					mHospitalDataBase = temp;
				}
			}
		}
		return mHospitalDataBase;
	}

	private static int objectCount = 0;

	/**
	 * Closes and clears the singleton only when the count reaches zero, logging the count on each
	 * call.
	 */
	@Override
	public void close() {
		synchronized (HospitalDataBase.class) {
			objectCount--;

			MyLog.d("tag", "objectCount=" + objectCount);
			if (objectCount == 0) {
				super.close();
				mHospitalDataBase = null;
			}
		}
	}

	/**
	 * Public, so code can build a helper outside getInstance; such a helper is not counted by
	 * objectCount and is not the shared instance.
	 */
	public HospitalDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String top_columns = "CREATE TABLE IF NOT EXISTS "
				+ ColumnsTableName
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"tname NTEXT,tid NTEXT,cid NTEXT,description ntext,cost float," +
						"logo ntext,fid ntext,classtype ntext);";
		
		String news_list = "CREATE TABLE "
				+ NewsTableName
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "[news_doc_uuid] NTEXT,[news_doc_title] NTEXT,[news_doc_createtime] NTEXT,news_is_first ntext,content ntext,[author] NTEXT,[smalllogo] NTEXT,[description] NTEXT,news_col_id ntext,number ntext);";
		String news_read_status = "CREATE TABLE IF NOT EXISTS "
				+ NewsReadStatusTableName
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, [news_doc_uuid] NTEXT,news_col_id ntext,[news_is_read] NTEXT,[news_doc_createtime] NTEXT);";
		// Same columns as news_list, so a news row's values fit this table unchanged.
		String news_favorite = "CREATE TABLE "
				+ NewsFavoriteTableName
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "[news_doc_uuid] NTEXT,[news_doc_title] NTEXT,[news_doc_createtime] NTEXT,news_is_first ntext,content ntext,[author] NTEXT,[smalllogo] NTEXT,[description] NTEXT,news_col_id ntext,number ntext);";

		db.execSQL(top_columns);
		db.execSQL(news_list);
		db.execSQL(news_read_status);
		db.execSQL(news_favorite);
	}

	/**
	 * Empty: raising DATABASE_VERSION without code here leaves existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Each map needs non-null subid, name, datetime, author, smalllogo, description and content. A
	 * missing one throws, the exception is only printed, and the transaction ends without the
	 * page's rows. number is optional and stored as "" when absent. Existing rows are kept, so
	 * reloading a column without deleteNewsList adds duplicates.
	 */
	public void addNewsList(List<Map<String, Object>> datas, String class_id,
			String isfirst) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			waitLock(db);
			// All rows of the page go in one transaction, committed only after every map has been
			// converted.
			db.beginTransaction();
			for (int i = 0; i < datas.size(); i++) {
				Map<String, Object> d = datas.get(i);
				ContentValues cv = new ContentValues();
				cv.put("news_doc_uuid", d.get("subid").toString());
				cv.put("news_doc_title", d.get("name").toString());
				cv.put("news_doc_createtime", d.get("datetime").toString());
				cv.put("author", d.get("author").toString());
				cv.put("smalllogo", d.get("smalllogo").toString());
				cv.put("description", d.get("description").toString());
				// String concatenation turns a null class_id into the text "null" instead of a SQL
				// NULL.
				cv.put("news_col_id", class_id+"");
				cv.put("news_is_first", isfirst);
				cv.put("content", d.get("content").toString());
				if (d.containsKey("number")) {
					cv.put("number", d.get("number").toString());
				} else {
					cv.put("number", "");
				}
				db.insert(NewsTableName, null, cv);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// inTransaction guards the case where getWritableDatabase, waitLock or
			// beginTransaction threw before a transaction began.
			if (db != null && db.inTransaction())
				db.endTransaction();
		}
	}

	/**
	 * Stores rows with isfirst "0", the only flag value that getNewsListCount counts.
	 */
	public void addNewsList(List<Map<String, Object>> datas, String class_id) {
		addNewsList(datas, class_id, "0");
	}

	/**
	 * Counts rows of one column whose news_is_first is 0, e.g. five rows with flag 0 and two with
	 * flag 1 give 5; no match gives 0.
	 */
	public int getNewsListCount(String d_class_guid) {
		SQLiteDatabase db = getReadableDatabase();
		waitLock(db);
		int ret = 0;
		Cursor cursor = db.query(
				NewsTableName,
				null,
				"news_col_id = ? and news_is_first = 0",
				new String[] { d_class_guid }, null, null, null);
		if (null != cursor && cursor.getCount() > 0) {
			cursor.moveToFirst();
			ret = cursor.getCount();
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns the number of rows removed for that column and flag.
	 */
	public int deleteNewsList(String d_class_guid, String isfirst) {
		SQLiteDatabase db = getWritableDatabase();
		waitLock(db);
		return db.delete(NewsTableName,
				"news_col_id=? and news_is_first = ?", new String[] {
						d_class_guid, isfirst });
	}

	/**
	 * True when at least one favorite row matches both the article and the column id.
	 */
	public boolean getNewsFavoriteState(String data_guid, String class_guid) {
		SQLiteDatabase db = getReadableDatabase();
		waitLock(db);
		boolean ret = false;
		Cursor cursor = db.query(NewsFavoriteTableName,
				new String[] { "news_doc_uuid" },
				"news_doc_uuid=? and news_col_id = ?", new String[] {
						data_guid, class_guid }, null, null, null);
		if (null != cursor && cursor.getCount() > 0) {
			cursor.moveToFirst();
			ret = true;
		}
		cursor.close();
		return ret;
	}

	/**
	 * Inserts a "Y" row only when none exists for the article and column pair, so repeat calls add
	 * nothing; any exception is dropped without a log.
	 */
	public void addNewsReadState(String data_guid, String class_guid) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			waitLock(db);
			Cursor cursor = db.query(NewsReadStatusTableName, null,
					"news_doc_uuid=? and news_col_id=?", new String[] {
							data_guid, class_guid }, null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				cursor.close();
			} else {
				cursor.close();
				ContentValues cv = new ContentValues();
				cv.put("news_is_read", "Y");
				cv.put("news_doc_uuid", data_guid);
				cv.put("news_col_id", class_guid);
				cv.put("news_doc_createtime",
						CommonUtility.getDTCurrentTimeFullString());
				db.insert("news_read_status", null, cv);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns "N" when no row exists, otherwise the stored value, which addNewsReadState always
	 * writes as "Y".
	 */
	public String getNewsReadState(String data_guid, String class_guid) {
		SQLiteDatabase db = getReadableDatabase();
		waitLock(db);
		String ret = "N";
		Cursor cursor = db.query(NewsReadStatusTableName,
				new String[] { "news_is_read" },
				"news_doc_uuid=? and news_col_id = ?", new String[] {
						data_guid, class_guid }, null, null, null);
		if (null != cursor && cursor.getCount() > 0) {
			cursor.moveToFirst();
			ret = cursor.getString(0);
		}
		cursor.close();
		return ret;
	}
}
