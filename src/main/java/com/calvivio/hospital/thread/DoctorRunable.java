package com.calvivio.hospital.thread;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.dao.DoctorDataBase;

/**
 * Looks up local doctor rows by doctoruuid and reports 0 with the cursor, which the receiver reads
 * and closes, or 1 when the query returns null.
 */
public class DoctorRunable extends BaseRunnable {
	Context mContext;
	String myid;
	public DoctorRunable(Context ct, Handler mHandler, String id) {
		super(mHandler);
		myid = id;
		this.mContext = ct;
	}

	@Override
	public void run() {
		DoctorDataBase db = DoctorDataBase.getInstance(mContext);

		Cursor cursor = db.query(DoctorDataBase.DoctorTableName, null,
				"doctoruuid = ?", new String[] { myid }, "");

		if (cursor != null) {
			sendMessage(0, cursor);
		} else {
			sendMessage(1, null);
		}
	}

}
