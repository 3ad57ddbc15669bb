/*
 * Fetches an inpatient fee summary for one hospital number through HttpHelper.getZyFeeCollect,
 * saves it as a single local row in the ZyFeeCollectInfo table keyed by zyno, and reports to the
 * handler. It sends 1 with the display list built by getmap after a save. It sends -1 with
 * ws_message when the server text says no record was found or rc is not "0". It sends 0 with a
 * fixed error text when the response map is null or empty. getmap reads only the response map, so
 * it runs after the database is closed.
 */
package com.calvivio.hospital.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.dao.BeInHospitalDataBase;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Check_cost_typeRunnable extends BaseRunnable {

	/**
	 * Hospital number sent to the service and stored as zyno; it is also the lookup key that
	 * chooses between update and insert.
	 */
	String id;
	Context mContext;

	public Check_cost_typeRunnable(Handler mHandler, Context context,
			String mid) {
		super(mHandler);
		id = mid;
		this.mContext = context;
	}

	@Override
	public void run() {
		BeInHospitalDataBase db = BeInHospitalDataBase.getInstance(mContext);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, String> maps = HttpHelper.getZyFeeCollect(id);
		if (maps != null && maps.size() > 0) {
			// A non-empty map must carry both rc and ws_message, since toString is called on each
			// before any null check.
			String rc = maps.get("rc").toString();
			String ws_message = maps.get("ws_message").toString();
			// The not-found text is checked first, so it yields -1 even when rc is "0".
			if (ws_message.contains("未找到记录")) {
				sendMessage(-1, ws_message);
			} else if (rc != null && rc.equals("0")) {
				ContentValues values = new ContentValues();
				// Each fee field below is trimmed before it is stored, and every key read here
				// must be present in the map.
				values.put("zyno", id);
				values.put("name", maps.get("name").toString().trim());
				values.put("deptname", maps.get("deptname").toString().trim());
				String gftype = maps.get("gftype").toString().trim();
				values.put("gftype", gftype);
				values.put("indate", maps.get("indate").toString().trim());
				values.put("outdate", maps.get("outdate").toString().trim());
				values.put("totalfee", maps.get("totalfee").toString().trim());
				values.put("balance", maps.get("balance").toString().trim());
				values.put("zyfee", maps.get("zyfee").toString().trim());
				values.put("ypfee", maps.get("ypfee").toString().trim());
				values.put("jcfee", maps.get("jcfee").toString().trim());
				values.put("hlandhzfee", maps.get("hlandhzfee").toString()
						.trim());
				values.put("generalfee", maps.get("generalfee").toString()
						.trim());
				values.put("majorfee",
						maps.get("majorfee").toString().trim());
				values.put("disposablefee", maps.get("disposablefee").toString()
						.trim());
				values.put("sxfee",
						maps.get("sxfee").toString().trim());
				values.put("babyfee", maps.get("babyfee").toString()
						.trim());
				values.put("preliminaryfee", maps.get("preliminaryfee")
						.toString());
				// Save time in epoch milliseconds, refreshed on every update.
				values.put("createtime", System.currentTimeMillis());
				// The query by zyno decides between update and insert, so repeated checks for the
				// same number rewrite one row instead of adding another.
				Cursor groupCursor = db.query(
						BeInHospitalDataBase.ZyFeeCollectInfoTableName, null,
						"zyno=?", new String[] { id }, "");
				if (groupCursor != null && groupCursor.moveToFirst()) {
					db.update(BeInHospitalDataBase.ZyFeeCollectInfoTableName,
							values, "zyno=?", new String[] { id });
				} else {
					db.insert(BeInHospitalDataBase.ZyFeeCollectInfoTableName,
							values);
				}
				db.close();
				// The stored values are not reused; the display list is rebuilt from the raw
				// response map.
				list = getmap(maps);
				sendMessage(1, list);
			} else {
				sendMessage(-1, ws_message);
			}
		} else {
			sendMessage(0, "数据有误，请检查！");
		}
	}

	/**
	 * Turns ten fee fields into label/value rows in a fixed display order, from the hospital stay
	 * fee down to the prepayment. Each value is trimmed, a blank one becomes "0.0", and the yuan
	 * sign is appended. Every key must exist in the map.
	 */
	public List<Map<String, Object>> getmap(Map<String, String> map) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> m;// 住院费
		m = new HashMap<String, Object>();
		// Example: zyfee " 1200.50 " gives "1200.50元", and zyfee "" gives "0.0元".
		String value = "0.0";
		if (!map.get("zyfee").toString().trim().equals("")) {
			value = map.get("zyfee").toString().trim();
		}
		m.put("name", "住院费:");
		m.put("value", value + "元");
		list.add(m);

		m = new HashMap<String, Object>();// 药品费
		value = "0.0";
		if (!map.get("ypfee").toString().trim().equals("")) {
			value = map.get("ypfee").toString().trim();
		}
		m.put("name", "药品费:");
		m.put("value", value + "元");
		list.add(m);

		m = new HashMap<String, Object>();// 检查费
		value = "0.0";
		if (!map.get("jcfee").toString().trim().equals("")) {
			value = map.get("jcfee").toString().trim();
		}
		m.put("name", "检查费:");
		m.put("value", value + "元");
		list.add(m);

		m = new HashMap<String, Object>();// 护理、会诊费
		value = "0.0";
		if (!map.get("hlandhzfee").toString().trim().equals("")) {
			value = map.get("hlandhzfee").toString().trim();
		}
		m.put("name", "护理、会诊费:");
		m.put("value", value + "元");
		list.add(m);

		m = new HashMap<String, Object>();// 一般检查治疗费
		value = "0.0";
		if (!map.get("generalfee").toString().trim().equals("")) {
			value = map.get("generalfee").toString().trim();
		}
		m.put("name", "一般检查治疗:");
		m.put("value", value + "元");
		list.add(m);

		m = new HashMap<String, Object>();// 专科检查治疗费
		value = "0.0";
		if (!map.get("majorfee").toString().trim().equals("")) {
			value = map.get("majorfee").toString().trim();
		}
		m.put("name", "专科检查治疗:");
		m.put("value", value + "元");
		list.add(m);

		m = new HashMap<String, Object>();// 一次性卫生材料费
		value = "0.0";
		if (!map.get("disposablefee").toString().trim().equals("")) {
			value = map.get("disposablefee").toString().trim();
		}
		m.put("name", "一次性卫生材料:");
		m.put("value", value + "元");
		list.add(m);

		m = new HashMap<String, Object>();// 手术费
		value = "0.0";
		if (!map.get("sxfee").toString().trim().equals("")) {
			value = map.get("sxfee").toString().trim();
		}
		m.put("name", "手术费:");
		m.put("value", value + "元");
		list.add(m);

		m = new HashMap<String, Object>();// 婴儿费
		value = "0.0";
		if (!map.get("babyfee").toString().trim().equals("")) {
			value = map.get("babyfee").toString().trim();
		}
		m.put("name", "婴儿费:");
		m.put("value", value + "元");
		list.add(m);

		// Prepayment is listed last, after the nine charge categories.
		m = new HashMap<String, Object>();// 预交款
		value = "0.0";
		if (!map.get("preliminaryfee").toString().trim().equals("")) {
			value = map.get("preliminaryfee").toString().trim();
		}
		m.put("name", "预交款:");
		m.put("value", value + "元");
		list.add(m);

		return list;

	}

}
