/*
 * Keeps one shared helper for the payment.db file and builds its two tables, a payment list and a
 * payment-option list. Callers get the helper through getInstance, which counts each call, and
 * each call must be balanced by a close. Only the close that brings the count back to zero closes
 * the helper and clears the instance, so the next getInstance opens a fresh one. An upgrade drops
 * both tables and their rows, then rebuilds them through onCreate.
 */
package com.calvivio.hospital.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * @ClassName: PaymentDataBase
 * @Description: 查询缴费相关的信息
 */
public class PaymentDataBase extends BaseSqlHelper {
	private static final String DATABASE_NAME = "payment.db";
	private static final int DATABASE_VERSION = 4;
	public static String PaymentListTableName = "paylist";  //支付列表
	public static String PayOptionListTableName = "payoption"; //选项的列表
	private static PaymentDataBase paymentDataBase = null;
	private static int objectCount = 0;

	/**
	 * Example: two screens call this, so the count becomes 2 and both get the same object; the
	 * first close drops the count to 1 and leaves the database open.
	 */
	public static synchronized PaymentDataBase getInstance(Context context) {
		objectCount++;
		if (paymentDataBase == null) {
			synchronized (PaymentDataBase.class) {
				if (paymentDataBase == null) {
					PaymentDataBase temp = new PaymentDataBase(context);
					paymentDataBase = temp;
				}
			}
		}
		return paymentDataBase;
	}

	public void close() {
		synchronized (PaymentDataBase.class) {
			objectCount--;
			if (objectCount == 0) {
				super.close();
				paymentDataBase = null;
			}
		}
	}

	private PaymentDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		System.out.println("----"+DATABASE_NAME+"已创建------>>>");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns typed ntEXT still get SQLite text affinity, because type names are matched
		// case-insensitively and this one contains TEXT.
		String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
				+ PaymentListTableName
				+ " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[realname] ntEXT,[cid] ntEXT,[pay_money] ntEXT,[pay_method] ntEXT,"
				+ "[pay_time] ntEXT,[pay_tn] ntEXT,[pay_fph] ntEXT,[pay_qn] ntEXT,[pay_result] ntEXT);";
		db.execSQL(DATABASE_CREATE);
		
		String DATABASE_CREATEPayOptionListTable = "CREATE TABLE IF NOT EXISTS "
				+ PayOptionListTableName
				+ " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[itemname] ntEXT,[totalmoney] ntEXT,[itemtype] INTEGER,[number] ntEXT,"
				+ "[pay_tn] ntEXT,[pay_fph] ntEXT,[pay_qn] ntEXT,[trading_result] ntEXT);";
		db.execSQL(DATABASE_CREATEPayOptionListTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "drop table " + PaymentListTableName;

		db.execSQL(sql);
		
		String sql1 = "drop table " + PayOptionListTableName;

		db.execSQL(sql1);

		onCreate(db);
	}

}
