/*
 * Loads one page of news for a class. It first tells the handler whether local rows exist, with 2
 * for none and 3 for some, then fetches from HttpHelper.getNewsList. It stores the items, notifies
 * content observers, and sends 0 with a bundle holding the page index and count. A null response
 * gives 1 with null, and a response without item gives 1 with the bundle.
 */
package com.calvivio.hospital.thread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.calbedor.tools.CommonUtility;
import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.dao.HospitalContentProvider;
import com.calvivio.hospital.dao.HospitalDataBase;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.List;
import java.util.Map;

public class GetNewsListRunnable extends BaseRunnable {

	Context mContext;
	String classid;
	int offset, limit;

	public GetNewsListRunnable(Context ct, String classid, int offset,
			int limit, Handler mHandler) {
		super(mHandler);
		this.classid = classid;
		this.offset = offset;
		this.limit = limit;
		mContext = ct;
	}

	@Override
	public void run() {
		HospitalDataBase db = HospitalDataBase.getInstance(mContext);
		int rowcount = db.getNewsListCount(classid);
		if (rowcount == 0) {
			sendMessage(2, null);
		} else {
			sendMessage(3, null);
		}
		Map<String, Object> data = HttpHelper.getNewsList(classid, offset,
				limit);
		if (data == null) {
			sendMessage(1, null);
		} else {
			int pageindex, pagecount;
			// A missing current or total defaults to 1.
			if (data.containsKey("current")) {
				pageindex = CommonUtility.ObjectToInt(data.get("current"));
			} else {
				pageindex = 1;
			}
			if (data.containsKey("total")) {
				pagecount = CommonUtility.ObjectToInt(data.get("total"));
			} else {
				pagecount = 1;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("index", pageindex);
			bundle.putInt("count", pagecount);
			if (data != null && data.containsKey("item")) {
				// Only page 1 clears the class's cached rows first, so a refresh replaces the list
				// and later pages append to it.
				if (pageindex == 1) {
					db.deleteNewsList(classid, "0");
				}
				db.addNewsList((List<Map<String, Object>>) data.get("item"),
						classid);
				// Observers of the news URI reload after the insert and before the handler message
				// is sent.
				mContext.getContentResolver().notifyChange(
						HospitalContentProvider.NEWS_CONTENT_URI, null);
				sendMessage(0, bundle);
			} else {
				sendMessage(1, bundle);
			}
		}
		db.close();
	}
}
