/*
 * Keeps the single shared helper for doctor.db, which holds doctors, offices, schedules,
 * doctor-to-office links and bookings, plus views that filter them. getInstance and close share a
 * static counter, so every getInstance call must be paired with a close before the connection is
 * really released. onCreate builds the tables and then the views that read them. onUpgrade drops
 * four of the tables, resets their stored update dates in preferences to 1970-01-01, and rebuilds
 * through onCreate.
 */
package com.calvivio.hospital.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.tools.android.SharePreferenceHelper;

public class DoctorDataBase extends BaseSqlHelper {

	private static final String DATABASE_NAME = "doctor.db";
	private static final int DATABASE_VERSION = 4;
	public static String DoctorTableName = "doctor";
	public static String DoctorViewName = "v_doctor";
	/**
	 * Doctors whose doctoruuid appears as ysbm in schedulingtab.
	 */
	public static String DoctorLimitViewName = "v_doctorlimit";//有挂号可以预约的医生
	public static String OfficeTableName = "office";
	public static String OfficeForDoctorViewName = "v_office";//doctors能找到的科室
	public static String OfficeViewName = "v_officelimit";
	public static String SchedulingtabTableName = "schedulingtab";
	public static String RelationTableName = "relation";
	public static String BookRegisterTableName = "bookregister";
	private static DoctorDataBase mDoctorDataBase = null;
	/**
	 * Kept only so onUpgrade can write the preference entries.
	 */
	Context ct;
	/**
	 * Raises objectCount on every call, even when the instance already exists, so two calls
	 * followed by one close leave the count at 1 and the database open.
	 */
	public static synchronized DoctorDataBase getInstance(Context context) {
		objectCount++;
		if (mDoctorDataBase == null) {
			synchronized (DoctorDataBase.class) {
				if (mDoctorDataBase == null) {
					DoctorDataBase temp = new DoctorDataBase(context);
					mDoctorDataBase = temp;
				}
			}
		}
		return mDoctorDataBase;
	}

	private DoctorDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		ct=context;
	}
	private static int objectCount = 0;

	/**
	 * Releases the connection and clears the singleton only when the count returns to zero; a
	 * later getInstance then builds a new helper.
	 */
	@Override
	public void close() {
		synchronized (DoctorDataBase.class) {
			objectCount--;
			if (objectCount == 0) {
				super.close();
				mDoctorDataBase = null;
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String doctor = "CREATE TABLE IF NOT EXISTS "
				+ DoctorTableName
				+ " ([_id] INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ " [doctoruuid] NTEXT, [name] NTEXT," +
				"[qualification] NTEXT,[description] NTEXT," +
				"[speciality] NTEXT,[officeuuid] NTEXT," +
				"[canregister] NTEXT, "
				+ " [photo] ntext);";
		String office ="CREATE TABLE "+
				OfficeTableName+"( [_id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"[officeuuid] NTEXT, "
				+ " [name] NTEXT, "
				+ " [description] NTEXT,"
				+ "[doctorcount] INTEGER DEFAULT 0, "
				+ "[fatherofficeuuid] NTEXT);";
		// The composite key allows one row per yyrq, gzsd and ysbm combination.
		String schedulingtab="CREATE TABLE IF NOT EXISTS "
				+ SchedulingtabTableName
				+ " ([yyrq] NTEXT, [gzr] NTEXT, [gzsd] NTEXT, [ksdm] NTEXT," +
						"[ksmc] NTEXT,[ysbm] NTEXT,[rymc] NTEXT,[zbh] NTEXT," +
						"[zbm] NTEXT,[zc] NTEXT,[yysx] INTEGER,[ghf] FLOAT," +
						"[zlf] FLOAT,[yyys] INTEGER,[yybm] NTEXT,[tybz] INTEGER," +
						"[updtime] NTEXT, "
				+ "CONSTRAINT [] PRIMARY KEY ([yyrq], [gzsd], [ysbm]));";
		// One row per ysbm/ksbm pair, so a doctor may be linked to several offices.
		String relation="CREATE TABLE IF NOT EXISTS "
				+ RelationTableName
				+ " ([ysbm] NTEXT NOT NULL,[ksbm] NTEXT NOT NULL, "
				+ " CONSTRAINT [] PRIMARY KEY ([ysbm], [ksbm]));";
		// The inner join takes officeuuid from relation.ksbm, so a doctor linked to two offices
		// appears twice and an unlinked doctor not at all.
		String vdoctor="CREATE VIEW IF NOT EXISTS "+
				DoctorViewName +
				" AS select [_id],[doctoruuid],[name],[qualification],[description],[speciality],ksbm as [officeuuid],[canregister],[photo] from doctor inner join relation on doctor.[doctoruuid] = relation.ysbm;";
		// The first half lists offices that have schedule rows; the second adds top-level offices
		// (fatherofficeuuid '0') that are parents of those; UNION ALL keeps any row found by both
		// halves twice.
		String voffice="CREATE VIEW IF NOT EXISTS "+
				OfficeViewName+" AS select * from office where officeuuid in (select ksdm from schedulingtab) union all select * from office where fatherofficeuuid='0' and officeuuid in (select fatherofficeuuid from office where officeuuid in (select ksdm from schedulingtab));";
		String vdoctorlimit="CREATE VIEW IF NOT EXISTS "+
				DoctorLimitViewName+" AS select * from v_doctor where doctoruuid in (select ysbm from schedulingtab);";
		String bookregister="create table if not exists "+
				BookRegisterTableName+
				"([_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
				"[ksbm] NTEXT,[ksmc] NTEXT,[ysbm] NTEXT," +
				"  [rymc] NTEXT,[yyrq] NTEXT,[gzsd] NTEXT," +
				"[yybm] NTEXT,[ghf] NTEXT,[guid] NTEXT," +
				"[num] NTEXT,[state] INTEGER)";
		// Built like v_officelimit, but it starts from offices that v_doctor reaches instead of
		// from schedule rows.
		String vofficefordoctor="CREATE VIEW IF NOT EXISTS "+
				OfficeForDoctorViewName+" AS select * from office where officeuuid in (select officeuuid from v_doctor ) union all select * from office where fatherofficeuuid='0' and officeuuid in (select fatherofficeuuid from office where officeuuid in (select officeuuid from v_doctor));";
		
		// Tables are created before the views, and v_doctor before the two views that select from
		// it.
		db.execSQL(doctor);
		db.execSQL(office);
		db.execSQL(schedulingtab);
		db.execSQL(relation);
		db.execSQL(vdoctor);
		db.execSQL(voffice);
		db.execSQL(vdoctorlimit);
		db.execSQL(bookregister);
		db.execSQL(vofficefordoctor);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// bookregister and the views are not dropped, so bookings survive a version change, and
		// onCreate's IF NOT EXISTS leaves the old views in place.
		String sql="drop table if exists "+DoctorTableName+";";
		db.execSQL(sql);
		sql="drop table if exists "+OfficeTableName+";";
		db.execSQL(sql);
		sql="drop table if exists "+SchedulingtabTableName+";";
		db.execSQL(sql);
		sql="drop table if exists "+RelationTableName+";";
		db.execSQL(sql);
		// The stored date for each of the four dropped data sets goes back to 1970-01-01, matching
		// the now empty tables.
		SharePreferenceHelper.setSharepreferenceString(ct,
				"updatetime", "department", "1970-01-01");
		SharePreferenceHelper.setSharepreferenceString(ct,
				"updatetime", "doctor", "1970-01-01");
		SharePreferenceHelper.setSharepreferenceString(ct,
				"updatetime", "relation", "1970-01-01");
		SharePreferenceHelper.setSharepreferenceString(ct,
				"updatetime", "schedulingtab", "1970-01-01");
		onCreate(db);
	}

}
