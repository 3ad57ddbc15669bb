/*
 * Publishes the news_list, top_columns and news_favorite tables of HospitalDataBase through a
 * ContentProvider. Each call maps the URI to a table through sUriMatcher, runs the operation on
 * the shared database helper, and notifies observers of that table's base URI. The helper is a
 * static field set in onCreate, so it must run before any query, insert, update or delete.
 */
package com.calvivio.hospital.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

/**
 * Exposes news_list, top_columns and news_favorite of hospital.db under the com.calvivio.hospital
 * authority. Each table matches both as a whole-table path and as path/# for one row by _id.
 */
public class HospitalContentProvider extends ContentProvider {
	/**
	 * Obtained once in onCreate through getInstance, which raises the helper's open count; this
	 * class never calls close.
	 */
	private static HospitalDataBase database;
	public static final Uri NEWS_CONTENT_URI = Uri
			.parse("content://com.calvivio.hospital/news_list");

	public static final Uri COLUMNS_CONTENT_URI = Uri
			.parse("content://com.calvivio.hospital/top_columns");

	public static final Uri FAVORITE_CONTENT_URI = Uri
			.parse("content://com.calvivio.hospital/news_favorite");

	private static String AUTHORITY = "com.calvivio.hospital";

	/**
	 * Odd codes match a whole-table path, even codes a path ending in a numeric row id.
	 */
	private static final int NEWS = 1;
	private static final int NEWS_ID = 2;
	private static final int COLUMNS = 3;
	private static final int COLUMNS_ID = 4;
	private static final int FAVORITE = 5;
	private static final int FAVORITE_ID = 6;
	static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sUriMatcher.addURI(AUTHORITY, HospitalDataBase.NewsTableName, NEWS);
		sUriMatcher.addURI(AUTHORITY, HospitalDataBase.NewsTableName + "/#",
				NEWS_ID);

		sUriMatcher.addURI(AUTHORITY, HospitalDataBase.ColumnsTableName,
				COLUMNS);
		sUriMatcher.addURI(AUTHORITY, HospitalDataBase.ColumnsTableName + "/#",
				COLUMNS_ID);

		sUriMatcher.addURI(AUTHORITY, HospitalDataBase.NewsFavoriteTableName,
				FAVORITE);
		sUriMatcher.addURI(AUTHORITY,
				HospitalDataBase.NewsFavoriteTableName + "/#", FAVORITE_ID);
	}

	/**
	 * A whole-table URI deletes by the caller's selection; a row URI ignores it and deletes by
	 * _id, e.g. .../news_favorite/7 has path segments [news_favorite, 7], so "_id=?" gets 7. An
	 * unmatched URI deletes nothing, sends no notification and returns -1.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = sUriMatcher.match(uri);
		String data_id = null;
		int ret = -1;
		Uri notifyUrl = null;
		String tableName = "";
		switch (result) {
		case NEWS:
			tableName = HospitalDataBase.NewsTableName;
			notifyUrl = NEWS_CONTENT_URI;
			ret = database.delete(tableName, selection, selectionArgs);
			break;
		case NEWS_ID:
			tableName = HospitalDataBase.NewsTableName;
			data_id = uri.getPathSegments().get(1);
			notifyUrl = NEWS_CONTENT_URI;
			ret = database.delete(tableName, "_id=?", new String[] { data_id });
			break;

		case COLUMNS:
			tableName = HospitalDataBase.ColumnsTableName;
			notifyUrl = COLUMNS_CONTENT_URI;
			ret = database.delete(tableName, selection, selectionArgs);
			break;
		case COLUMNS_ID:
			tableName = HospitalDataBase.ColumnsTableName;
			data_id = uri.getPathSegments().get(1);
			notifyUrl = COLUMNS_CONTENT_URI;
			ret = database.delete(tableName, "_id=?", new String[] { data_id });
			break;
		case FAVORITE:
			tableName = HospitalDataBase.NewsFavoriteTableName;
			notifyUrl = FAVORITE_CONTENT_URI;
			ret = database.delete(tableName, selection, selectionArgs);
			break;
		case FAVORITE_ID:
			tableName = HospitalDataBase.NewsFavoriteTableName;
			data_id = uri.getPathSegments().get(1);
			notifyUrl = FAVORITE_CONTENT_URI;
			ret = database.delete(tableName, "_id=?", new String[] { data_id });
			break;
		default:
			break;
		}
		// Row deletes also notify the table's base URI rather than the row URI.
		if (notifyUrl != null)
			getContext().getContentResolver().notifyChange(notifyUrl, null);
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Only the three whole-table URIs select a table; a row URI or an unmatched URI leaves
	 * tableName and notifyUrl null.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		String tableName = null;
		ContentValues values;
		int result = sUriMatcher.match(uri);
		Uri notifyUrl = null;
		if (initialValues != null) {
			// The copy means the ContentValues handed to the database is never the caller's own
			// object; null input becomes an empty set.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		switch (result) {
		case NEWS:
			tableName = HospitalDataBase.NewsTableName;
			notifyUrl = NEWS_CONTENT_URI;
			break;

		case COLUMNS:
			tableName = HospitalDataBase.ColumnsTableName;
			notifyUrl = COLUMNS_CONTENT_URI;
			break;
		case FAVORITE:
			tableName = HospitalDataBase.NewsFavoriteTableName;
			notifyUrl = FAVORITE_CONTENT_URI;
			break;
		default:
			break;
		}
		long rowId = database.insert(tableName, values);
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(notifyUrl, rowId);
			getContext().getContentResolver().notifyChange(notifyUrl, null);
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		database = HospitalDataBase.getInstance(getContext());
		// Reports success only when a helper instance came back.
		return database == null ? false : true;
	}

	/**
	 * A row URI (".../news_list/7") reads only the row with that _id. The cursor is registered on
	 * the requested URI so it sees change notifications.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String tableName = null;
		int result = sUriMatcher.match(uri);
		switch (result) {
		case NEWS:
		case NEWS_ID:
			tableName = HospitalDataBase.NewsTableName;
			break;

		case COLUMNS:
		case COLUMNS_ID:
			tableName = HospitalDataBase.ColumnsTableName;
			break;
		case FAVORITE:
		case FAVORITE_ID:
			tableName = HospitalDataBase.NewsFavoriteTableName;
			break;
		default:
			break;
		}
		Cursor cursor;
		// Row versus table is decided by path segment count, not the match code: two or more
		// segments filter on _id and the caller's selection and arguments are dropped.
		if (uri.getPathSegments().size() >= 2) {
			cursor = database.query(tableName, projection, "_id=?",
					new String[] { uri.getPathSegments().get(1) }, sortOrder);
		} else {
			cursor = database.query(tableName, projection, selection,
					selectionArgs, sortOrder);
		}
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Like query, a URI with two or more path segments updates by _id and ignores selection; the
	 * table's base URI is notified after every update.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String tableName = null;
		int ret = -1;
		int result = sUriMatcher.match(uri);
		Uri notifyUrl = null;
		switch (result) {
		case NEWS:
		case NEWS_ID:
			tableName = HospitalDataBase.NewsTableName;
			notifyUrl = NEWS_CONTENT_URI;
			break;
		case COLUMNS:
		case COLUMNS_ID:
			tableName = HospitalDataBase.ColumnsTableName;
			notifyUrl = COLUMNS_CONTENT_URI;
			break;
		case FAVORITE:
		case FAVORITE_ID:
			tableName = HospitalDataBase.NewsFavoriteTableName;
			notifyUrl = FAVORITE_CONTENT_URI;
			break;
		default:
			break;
		}
		if (uri.getPathSegments().size()>=2) {
			String data_id = uri.getPathSegments().get(1);
			ret = database.update(tableName, values, "_id=?",
					new String[] { data_id });
		} else {
			ret = database.update(tableName, values, selection, selectionArgs);
		}

		getContext().getContentResolver().notifyChange(notifyUrl, null);
		return ret;
	}

}
