/*
 * Exposes the doctor table and two doctor views of DoctorDataBase through content URIs under one
 * authority. A static UriMatcher turns each URI into a code. query accepts all six codes, while
 * insert, update and delete act on the doctor table alone. Everything goes through the shared
 * database set in onCreate, and writes send change notifications on DOCTOR_CONTENT_URI.
 */
package com.calvivio.hospital.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

public class DoctorContentProvider extends ContentProvider {

	// 数据内容提供器的URI
	public static final Uri DOCTOR_CONTENT_URI = Uri
			.parse("content://com.calvivio.hospital.doctor/doctor");
	
	/**
	 * These two URIs point at the view names, and this provider reads them only through query.
	 */
	public static final Uri VDOCTOR_CONTENT_URI = Uri
			.parse("content://com.calvivio.hospital.doctor/v_doctor");
	
	public static final Uri VDOCTORLIMIT_CONTENT_URI = Uri
			.parse("content://com.calvivio.hospital.doctor/v_doctorlimit");

	private static String AUTHORITY = "com.calvivio.hospital.doctor";

	// 数据内容提供器收到的消息类型（初始化）
	private static final int DOCTOR = 1;

	// 数据内容提供器收到的消息类型（主键查询）
	private static final int DOCTOR_ID = 2;
	

	// 数据内容提供器收到的消息类型（初始化）
	private static final int VDOCTOR = 3;

	// 数据内容提供器收到的消息类型（主键查询）
	private static final int VDOCTOR_ID = 4;

	// 数据内容提供器收到的消息类型（初始化）
	private static final int VDOCTORLIMIT = 5;

	// 数据内容提供器收到的消息类型（主键查询）
	private static final int VDOCTORLIMIT_ID = 6;
	
	static UriMatcher sUriMatcher = null;

	static {

		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		// A bare path selects a table or view, and "/#" adds a numeric row id; for example,
		// doctor/7 maps to DOCTOR_ID.
		sUriMatcher.addURI(AUTHORITY, DoctorDataBase.DoctorTableName, DOCTOR);
		sUriMatcher.addURI(AUTHORITY, DoctorDataBase.DoctorTableName + "/#",
				DOCTOR_ID);

		sUriMatcher.addURI(AUTHORITY, DoctorDataBase.DoctorViewName, VDOCTOR);
		sUriMatcher.addURI(AUTHORITY, DoctorDataBase.DoctorViewName + "/#",
				VDOCTOR_ID);
		
		sUriMatcher.addURI(AUTHORITY, DoctorDataBase.DoctorLimitViewName, VDOCTORLIMIT);
		sUriMatcher.addURI(AUTHORITY, DoctorDataBase.DoctorLimitViewName + "/#",
				VDOCTORLIMIT_ID);
	};

	/**
	 * Returns -1 for any URI other than doctor or doctor/#, and sends no notification in that
	 * case.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int result = sUriMatcher.match(uri);
		int ret = -1;
		Uri notifyUrl = null;
		switch (result) {

		// 初始化，直接删除掉传递过来的查询语句就好了
		case DOCTOR:
			
			notifyUrl = DOCTOR_CONTENT_URI;
			
			ret = database.delete(
					DoctorDataBase.DoctorTableName, selection, selectionArgs);
			
			break;
			// 主键
		case DOCTOR_ID:

			notifyUrl = DOCTOR_CONTENT_URI;
			
			// For .../doctor/7 the path segments are doctor and 7, so index 1 is the row id.
			String rowId = uri.getPathSegments().get(1);

			ret = database.delete(
					DoctorDataBase.DoctorTableName, "_id=?",
					new String[] { rowId });
			
			break;

		default:

			break;
		}

		if (notifyUrl != null)
			this.getContext().getContentResolver().notifyChange(notifyUrl, null);
		
		return ret;
	}

	/**
	 * No MIME type is reported for any URI.
	 */
	@Override
	public String getType(Uri uri) {

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		int result = sUriMatcher.match(uri);
		String tableName = null;

		ContentValues values;

		Uri notifyUrl = null;
		
		if (initialValues != null) {

			values = new ContentValues(initialValues);

		} else {

			values = new ContentValues();
		}

		// Only the doctor path sets a table; other codes leave tableName and notifyUrl null.
		switch (result) {

		case DOCTOR:

			notifyUrl = DOCTOR_CONTENT_URI;
			
			tableName = DoctorDataBase.DoctorTableName;
			
			break;
			

		}

		// 数据库插入数据
		long rowId = database.insert(tableName, values);

		// BaseSqlHelper.insert yields -1 when SQLite rejects the row, and that becomes an
		// SQLException here. AUTOINCREMENT ids start at 1, so a successful insert is always
		// positive.
		if (rowId > 0) {

			Uri rowUri = ContentUris.withAppendedId(notifyUrl, rowId);
			
			this.getContext().getContentResolver().notifyChange(notifyUrl, null);

			return rowUri;

		} else {

			throw new SQLException("Failed to insert row into " + uri);
		}

	}

	/**
	 * This is static and assigned in onCreate, which the platform runs before any query or write
	 * reaches the provider.
	 */
	private static DoctorDataBase database;

	@Override
	public boolean onCreate() {

		database = DoctorDataBase.getInstance(getContext());

		return (database == null) ? false : true;

	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// For the view codes, the view name is queried as if it were a table, since SQLite reads
		// views the same way.
		int result = sUriMatcher.match(uri);
		String tableName = null;

		switch (result) {

		// 查询所有记录
		case DOCTOR:
		case DOCTOR_ID:

			tableName = DoctorDataBase.DoctorTableName;
			
			break;
			
			// 查询所有记录
		case VDOCTOR:
		case VDOCTOR_ID:

			tableName = DoctorDataBase.DoctorViewName;
			
			break;
			
		case VDOCTORLIMIT:
		case VDOCTORLIMIT_ID:
			
			tableName = DoctorDataBase.DoctorLimitViewName;
			
			break;
		}

		Cursor cursor = null;

		// A single-row URI such as ".../v_doctor/7" reads only the row with that _id.
		if (uri.getPathSegments().size() >= 2) {
			cursor = database.query(tableName, projection, "_id=?",
					new String[] { uri.getPathSegments().get(1) }, sortOrder);
		} else {
			// Otherwise the caller's selection, arguments and sort order pass through unchanged.
			cursor = database.query(tableName, projection, selection,
					selectionArgs, sortOrder);
		}

		// 设置观察（一旦数据发生改变，那么cursor的内容就会发生改变）
		cursor.setNotificationUri(this.getContext().getContentResolver(), uri);

		return cursor;
	}

	/**
	 * Always updates the doctor table; for doctor/# the id in the path replaces the caller's
	 * selection, as in query.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int result = sUriMatcher.match(uri);
		String tableName = null;
		Uri notifyUrl = null;
		switch (result) {

		case DOCTOR:

			notifyUrl = DOCTOR_CONTENT_URI;
			
			tableName = DoctorDataBase.DoctorTableName;
			
			break;

		case DOCTOR_ID:

			notifyUrl = DOCTOR_CONTENT_URI;

			tableName = DoctorDataBase.DoctorTableName;

			break;
			

		}
		
		int ret = 0;
		
		if (uri.getPathSegments().size() >= 2) {

			String rowId = uri.getPathSegments().get(1);

			ret =  database.update(tableName, values, "_id=?",
					new String[] { rowId });

		} else {

			ret =  database.update(tableName, values, selection, selectionArgs);

		}
		
		// Observers of DOCTOR_CONTENT_URI are notified even when no row was updated.
		this.getContext().getContentResolver().notifyChange(notifyUrl, null);
		
		return ret;
	}

}
