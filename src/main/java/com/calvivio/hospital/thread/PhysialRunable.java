/*
 * Downloads one physical-exam report on a worker thread and saves it in PhysicalDataBase. run asks
 * HttpHelper for the summary ("hz") and the item details ("mx") together, then uses the summary's
 * TJBH to decide whether the report is new. A new report becomes one summary row plus one
 * particulars row for each detail, and every row is tagged with the given pid as its id column.
 * The handler receives 2 for a report already stored, 0 once it is saved and 1 when no summary
 * came back.
 */
package com.calvivio.hospital.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.dao.PhysicalDataBase;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.List;
import java.util.Map;

public class PhysialRunable extends BaseRunnable {
	String id;
	String name;
	String pid;
	Context mContext;

	public PhysialRunable(Handler mHandler, Context mContext, String mid,
			String mname, String pid) {
		super(mHandler);
		this.id = mid;
		this.name = mname;
		this.pid = pid;
		this.mContext = mContext;
	}

	@Override
	public void run() {
		PhysicalDataBase db = PhysicalDataBase.getInstance(mContext);

		// Both requests finish before the summary is checked, so the details are downloaded even
		// when the report turns out to be stored already.
		Map<String, Object> map = HttpHelper.Healthresultbyhz(id, name, "hz");
		List<Map<String, Object>> data = HttpHelper.Healthresultbymc(id, name,
				"mx");
		if (map != null && map.size() > 0) {
			String tjbh = map.get("TJBH").toString();
			Cursor groupCursor = db
					.query(PhysicalDataBase.SummarizingTableName, null,
							"TJBH=?", new String[] { tjbh }, "");
			// Any summary row with this TJBH counts as already stored, so nothing is written and
			// code 2 is sent.
			if (groupCursor != null && groupCursor.moveToFirst()) {
				sendMessage(2, null);
			} else {
				ContentValues value = new ContentValues();
				value.put("TJBH", "");
				int sid = db.update(PhysicalDataBase.SummarizingTableName,
						value, "TJBH=?", new String[] { tjbh });

				ContentValues values = new ContentValues();
				values.put("id", pid);
				values.put("YGXM", map.get("YGXM").toString());
				values.put("NL", map.get("NL").toString());// 年龄
				values.put("ZS", map.get("ZS").toString());
				values.put("JY", map.get("JY").toString());
				values.put("ZJYS", map.get("ZJYS").toString());
				values.put("ZJRQ", map.get("ZJRQ").toString());
				values.put("TJRQ", map.get("TJRQ").toString());
				values.put("XM", map.get("XM").toString());
				values.put("XB", map.get("XB").toString());
				values.put("CSNY", map.get("CSNY").toString());
				values.put("sfzh", map.get("sfzh").toString());
				values.put("YYBH", map.get("YYBH").toString());

				values.put("TJBH", map.get("TJBH").toString());// 总表id
				values.put("DABH", map.get("DABH").toString());
				values.put("PYJM", map.get("PYJM").toString());
				values.put("JDR", map.get("JDR").toString());

				values.put("createtime", System.currentTimeMillis());
				// insert returns the new row id, or -1 on failure, so the details and message 0
				// follow only a successful insert. On failure no message is sent.
				long i = db.insert(PhysicalDataBase.SummarizingTableName,
						values);
				if (i > 0) {

					if (data != null && data.size() > 0) {
						for (int j = 0; j < data.size(); j++) {
							Map<String, Object> detailsMap = data.get(j);

							// The details are linked to the summary only through TJBH and pid.
							// They are inserted without a duplicate check, and their insert
							// results are not checked.
							values = new ContentValues();
							values.put("id", pid);
							values.put("TJBH", detailsMap.get("TJBH").toString());// 总表ID
							values.put("XMBH", detailsMap.get("XMBH").toString());// 项目编号
							values.put("ZHBH", detailsMap.get("ZHBH").toString());// 组合编号
							values.put("XMMC", detailsMap.get("XMMC").toString());// 项目名称
							values.put("JG", detailsMap.get("JG").toString());// 结果
							values.put("XMDW", detailsMap.get("XMDW").toString());// 项目单位
							values.put("CKFW", detailsMap.get("CKFW").toString());// 参考范围
							values.put("YCBZ", detailsMap.get("YCBZ").toString());
							values.put("YCTS", detailsMap.get("YCTS").toString());
							values.put("SFZH", detailsMap.get("SFZH").toString());
							values.put("XSSX", detailsMap.get("XSSX").toString());
							values.put("KSBM", detailsMap.get("KSBM").toString());// 科室编码
							values.put("JCRQ", detailsMap.get("JCRQ").toString());
							values.put("KSMC", detailsMap.get("KSMC").toString());// 科室名称
							values.put("createtime", System.currentTimeMillis());
							db.insert(PhysicalDataBase.ParticularsTableName,
									values);
						}

					}
					// Sent even when the details list was null or empty, in which case only the
					// summary row exists.
					sendMessage(0, "");
				}
				// Reached on both outcomes of the summary insert, but not on the already-stored
				// path.
				db.close();
			}
		} else {
			sendMessage(1, null);
		}
	}
}
