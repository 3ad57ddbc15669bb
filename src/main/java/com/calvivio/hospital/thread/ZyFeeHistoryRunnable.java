/*
 * Downloads the inpatient payment history for one id and upserts each record into the local fee
 * history table, matching rows by lsh. Unlike the other runnables here, it reports success as code
 * 1 with the downloaded list, and an empty result as code 0 with a message.
 */
package com.calvivio.hospital.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.dao.BeInHospitalDataBase;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.List;
import java.util.Map;

/**
 * 住院费用缴纳记录
 */
public class ZyFeeHistoryRunnable extends BaseRunnable {
 
	String id;
	Context mContext;
	
	public ZyFeeHistoryRunnable(Handler mHandler,Context context,String mid) {
		super(mHandler);
		this.id=mid;
		this.mContext=context;
	}
 
	@Override
	public void run() {
		BeInHospitalDataBase db = BeInHospitalDataBase.getInstance(mContext);
		List<Map<String, Object>> list = HttpHelper.getZyFeeHistory(id);
		if (list != null && list.size() > 0) {
			for(int i=0;i<list.size();i++){
			ContentValues values = new ContentValues();
			// zyno holds the id that was sent, while cardno holds the value returned in each
			// record.
			values.put("zyno",id);//提交的zy号
			values.put("cardno", list.get(i).get("cardno")
					.toString().trim());//拿回的zy号
			values.put("jydate", list.get(i).get("jydate")
					.toString().trim());//交易日期
			values.put("lsh", list.get(i).get("lsh")
					.toString().trim());//交易的流水号
			values.put("lx", list.get(i).get("lx")
					.toString().trim());//交易的类型
			values.put("money", list.get(i).get("money")
					.toString().trim());//交易的金额
			values.put("name", list.get(i).get("name")
					.toString().trim());//交易人的姓名
	
			values.put("createtime", System.currentTimeMillis());
			// A lookup by lsh decides the write. An existing row with that serial number is
			// updated in place, and otherwise a new row is inserted, so repeated downloads do not
			// duplicate records.
			Cursor groupCursor = db.query(BeInHospitalDataBase.ZyFeeHistoryInfoTableName, null,
					"lsh=?", new String[] { list.get(i).get("lsh").toString().trim() },"");
			
			if (groupCursor != null && groupCursor.moveToFirst()) {
				db.update(BeInHospitalDataBase.ZyFeeHistoryInfoTableName, values,
						"lsh=?" , new String[]{values.getAsString("lsh")});
			} else {
				db.insert(BeInHospitalDataBase.ZyFeeHistoryInfoTableName, values);
			}
			db.close(); 
			}
			sendMessage(1, list);
		} else {
			sendMessage(0, "未查找到数据！");
		}
	}
}
