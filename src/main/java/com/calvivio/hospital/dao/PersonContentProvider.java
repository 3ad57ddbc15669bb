/*
 * Exposes two helpers, the person database and the consult database, through content URIs under
 * one authority, choosing the helper and table from the UriMatcher code. A path ending in a number
 * addresses one row by _id, and a bare table path applies the caller's selection. Writes that
 * reach a known table call notifyChange with that table's base URI. query registers its cursor for
 * the requested URI. onCreate must run first, because it fills the two static helper fields that
 * every other method uses.
 */
package com.calvivio.hospital.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.calbedor.tools.android.MyLog;

public class PersonContentProvider extends ContentProvider {
	public static final Uri PERSON_CONTENT_URI = Uri.parse("content://"
			+ "com.calvivio.hospital.person" + "/person");
	public static final Uri CONSULT_CONTENT_URI = Uri.parse("content://"
			+ "com.calvivio.hospital.person" + "/consult");

	private static String AUTHORITY = "com.calvivio.hospital.person";
	private static final int PERSON = 1;
	private static final int PERSON_ID = 2;
	private static final int CONSULT = 3;
	private static final int CONSULT_ID = 4;
	/**
	 * The "/#" patterns match only when the second segment is digits, so person/7 gives PERSON_ID,
	 * while person/abc gives NO_MATCH.
	 */
	static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, PersonDataBase.PersonTableName, PERSON);
		sUriMatcher.addURI(AUTHORITY, PersonDataBase.PersonTableName + "/#",
				PERSON_ID);
		sUriMatcher
				.addURI(AUTHORITY, ConsultDataBase.ConsultTableName, CONSULT);
		sUriMatcher.addURI(AUTHORITY, ConsultDataBase.ConsultTableName + "/#",
				CONSULT_ID);
	}
	private static PersonDataBase database;
	private static ConsultDataBase consultdatabase;

	/**
	 * Returns the row count from the helper's delete, or -1 for a URI that matches no code, in
	 * which case nothing is notified.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = sUriMatcher.match(uri);
		BaseSqlHelper db = null;
		String table = null;
		Uri notifyUrl = null;
		String s = null;
		int ret = -1;
		switch (result) {
		case PERSON:
			notifyUrl = PERSON_CONTENT_URI;
			table = PersonDataBase.PersonTableName;
			db = database;
			ret = db.delete(table, selection, selectionArgs);
			break;
		case PERSON_ID:
			notifyUrl = PERSON_CONTENT_URI;
			table = PersonDataBase.PersonTableName;

			db = database;
			// For the path person/7 the segments are person and 7, so the row id is at index 1.
			s = uri.getPathSegments().get(1);
			ret = db.delete(table, "_id=?", new String[] { s });
			break;
		case CONSULT:
			notifyUrl = CONSULT_CONTENT_URI;
			table = ConsultDataBase.ConsultTableName;

			db = consultdatabase;
			ret = db.delete(table, selection, selectionArgs);
			break;

		case CONSULT_ID:
			notifyUrl = CONSULT_CONTENT_URI;
			table = ConsultDataBase.ConsultTableName;

			db = consultdatabase;
			s = uri.getPathSegments().get(1);
			ret = db.delete(table, "_id=?", new String[] { s });
			break;
		default:
			break;
		}
		if (notifyUrl != null)
			this.getContext().getContentResolver().notifyChange(notifyUrl, null);

		return ret;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * All rows are inserted inside one transaction. setTransactionSuccessful is reached only if no
	 * insert throws, and endTransaction in finally then commits, or otherwise rolls back. The
	 * result is the array length, not a count of rows stored.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int result = sUriMatcher.match(uri);
		BaseSqlHelper db = null;
		String table = null;
		int numValues = -1;
		Uri notifyUrl = null;
		switch (result) {
		case PERSON:
			notifyUrl = PERSON_CONTENT_URI;
			table = PersonDataBase.PersonTableName;
			db = database;
			break;
		case CONSULT:
			notifyUrl = CONSULT_CONTENT_URI;
			table = ConsultDataBase.ConsultTableName;
			db = consultdatabase;
			break;
		default:
			break;
		}
		SQLiteDatabase tmpdb = db.getWritableDatabase();
		tmpdb.beginTransaction();
		try {
			numValues = values.length;
			for (int i = 0; i < numValues; i++) {
				MyLog.d("中心医院", "数据库名称：" + table);
				MyLog.d("中心医院", "填写数据：" + values);
				tmpdb.insert(table, null, values[i]);
			}
			tmpdb.setTransactionSuccessful();
		} finally {
			tmpdb.endTransaction();
		}

		this.getContext().getContentResolver().notifyChange(notifyUrl, null);
		return numValues;
	}

	/**
	 * The caller's values are copied, or an empty set is used when null. Only the two bare table
	 * URIs select a table. A returned id of zero or below raises SQLException; otherwise the
	 * result is the base URI with the id appended, for example person/12.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		int result = sUriMatcher.match(uri);
		BaseSqlHelper db = null;
		String table = null;
		Uri notifyUrl = null;
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		switch (result) {
		case PERSON:
			notifyUrl = PERSON_CONTENT_URI;
			table = PersonDataBase.PersonTableName;
			db = database;
			break;
		case CONSULT:
			notifyUrl = CONSULT_CONTENT_URI;
			table = ConsultDataBase.ConsultTableName;
			db = consultdatabase;
			break;
		default:
			break;
		}

		long rowId = db.insert(table, values);
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(notifyUrl, rowId);
			this.getContext().getContentResolver().notifyChange(notifyUrl, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Takes one counted reference on each helper singleton; success is judged by the person helper
	 * alone.
	 */
	@Override
	public boolean onCreate() {
		PersonContentProvider.database = PersonDataBase.getInstance(getContext());

		PersonContentProvider.consultdatabase = ConsultDataBase
				.getInstance(getContext());
		return PersonContentProvider.database == null ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int result = sUriMatcher.match(uri);
		BaseSqlHelper db = null;
		Cursor cursor = null;
		String tableName = null;
		switch (result) {
		case PERSON:
		case PERSON_ID:
			tableName = PersonDataBase.PersonTableName;
			db = database;
			break;
		case CONSULT:
		case CONSULT_ID:
			tableName = ConsultDataBase.ConsultTableName;

			db = consultdatabase;
			break;

		default:
			break;
		}
		// Id URIs ignore the caller's selection and filter on _id alone; either way the cursor is
		// tied to the exact URI that was asked for.
		if (result == PERSON_ID || result == CONSULT_ID) {
			// 如果是根据ID查询
			String rowId = uri.getPathSegments().get(1);
			cursor = db.query(tableName, projection, "_id=?",
					new String[] { rowId }, sortOrder);
		} else {
			cursor = db.query(tableName, projection, selection, selectionArgs,
					sortOrder);
		}
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int result = sUriMatcher.match(uri);
		BaseSqlHelper db = null;
		String table = null;
		Uri notifyUrl = null;
		switch (result) {
		case PERSON:
		case PERSON_ID:
			notifyUrl = PERSON_CONTENT_URI;
			table = PersonDataBase.PersonTableName;
			db = database;
			break;
		case CONSULT:
		case CONSULT_ID:
			notifyUrl = CONSULT_CONTENT_URI;
			table = ConsultDataBase.ConsultTableName;
			db = consultdatabase;
			break;
		default:
			break;
		}
		int ret = -1;
		// 判断是否有更新id，有，则根据id更新 没有，则根据条件更新
		if (uri.getPathSegments().size() >= 2) {
			String s = uri.getPathSegments().get(1);
			ret = db.update(table, values, "_id=?", new String[] { s });
		} else {
			ret = db.update(table, values, selection, selectionArgs);
		}
		this.getContext().getContentResolver().notifyChange(notifyUrl, null);
		return ret;
	}
}
