/*
 * Serves the public consult table in two URI forms: the bare table path for selection-based
 * access, and the table path plus a numeric id for single rows. It uses one static helper obtained
 * in onCreate. Writes call notifyChange, and query ties its cursor to the requested URI.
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

public class PublicContentProvider extends ContentProvider {
	/**
	 * Built from the table name, so its path is consult, which the matcher maps to CONSULT; insert
	 * appends row ids to it.
	 */
	public static final Uri PUBLICCONSULT_CONTENT_URI = Uri.parse("content://"+ "com.calvivio.hospital.person"+"/"+PublicConsultDataBase.ConsultTableName);
	private static String AUTHORITY = "com.calvivio.hospital.person";
	private static final int CONSULT=1;
	private static final int CONSULT_ID=2;

	static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);  
	static {  
	    sUriMatcher.addURI(AUTHORITY, PublicConsultDataBase.ConsultTableName, CONSULT);  
		sUriMatcher.addURI(AUTHORITY, PublicConsultDataBase.ConsultTableName + "/#",CONSULT_ID);  
	}
	private static PublicConsultDataBase database;
	/**
	 * Deletes by the caller's selection for the bare path or by _id for an id path; an unmatched
	 * URI returns -1 and sends no notification.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = sUriMatcher.match(uri);  
		BaseSqlHelper db=null;
		String table=null;
		Uri notifyUrl=null;
		String s=null;
		int ret=-1;
		switch (result) {  
		case CONSULT:  
			notifyUrl=PUBLICCONSULT_CONTENT_URI;
			table=PublicConsultDataBase.ConsultTableName;
			db=database;
			ret=db.delete(table, selection, selectionArgs);
			break;  
		case CONSULT_ID:  
			notifyUrl=PUBLICCONSULT_CONTENT_URI;
			table=PublicConsultDataBase.ConsultTableName;
			db=database;
			s=uri.getPathSegments().get(1);
			ret=db.delete(table, "_id=?", new String[]{s});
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
	 * Does not consult the matcher: every value set goes into the consult table inside one
	 * transaction, committed only if no insert throws. It notifies the URI passed in and returns
	 * the array length, so an empty array returns 0 and still notifies.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = database.getWritableDatabase();
		db.beginTransaction();
		int numValues=-1;
		try {
			numValues=values.length;
			for(int i=0;i<numValues;i++){
				db.insert(PublicConsultDataBase.ConsultTableName, null, values[i]);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		this.getContext().getContentResolver().notifyChange(uri, null);
		return numValues;
	}

	/**
	 * Only the bare table path selects a table. The caller's values are copied first, or an empty
	 * set is used when null. A row id above zero yields a URI such as consult/5 plus a
	 * notification; any other id raises SQLException.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		int result = sUriMatcher.match(uri);  
		BaseSqlHelper db=null;
		String table=null;
		Uri notifyUrl = null;
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
        switch (result) { 

        case CONSULT:  
        	notifyUrl=PUBLICCONSULT_CONTENT_URI;
            table=PublicConsultDataBase.ConsultTableName;
            db=database;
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
	 * Takes one counted reference on the helper singleton and returns true when one was obtained.
	 */
	@Override
	public boolean onCreate() {
		PublicContentProvider.database=PublicConsultDataBase.getInstance(getContext());
		return PublicContentProvider.database==null?false:true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int result = sUriMatcher.match(uri);  
		BaseSqlHelper db=null;
		Cursor cursor=null;
		String tableName=null;
		switch (result) {  
		case CONSULT:  
		case CONSULT_ID:  
			tableName=PublicConsultDataBase.ConsultTableName;
			db=database;
			break;  
		
		default:
			break;  
		}  
		// For consult/5 the id segment is 5, and it replaces any selection the caller passed.
		if(result==CONSULT_ID){
			//如果是根据ID查询
			String rowId = uri.getPathSegments().get(1);  
			cursor = db.query(tableName, projection, "_id=?", new String[]{rowId}, sortOrder);
		}else{
			cursor = db.query(tableName, projection, selection, selectionArgs, sortOrder);
			
		}
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int result = sUriMatcher.match(uri);  
		BaseSqlHelper db=null;
		String table=null;
		Uri notifyUrl=null;
		switch (result) {  
			case CONSULT:  
			case CONSULT_ID:  
				notifyUrl=PUBLICCONSULT_CONTENT_URI;
				table=PublicConsultDataBase.ConsultTableName;
				db=database; 
				break;  
			
			default:
				break;  
		}  
		int ret=-1;
		//判断是否有更新id，有，则根据id更新  没有，则根据条件更新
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
