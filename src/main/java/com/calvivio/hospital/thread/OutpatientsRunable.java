/*
 * Downloads one person's lab report summaries and their detail lines, stores them locally and
 * reports to the handler. run requests the summary list with type "hz". When the list is
 * non-empty, it writes the query id into the person row and clears that person's stored reports.
 * It then inserts each summary whose report number is not already stored and requests that
 * report's details with type "mx". Code 2 means no summaries came back, 1 is sent for each skipped
 * report, and 0 ends a pass that received summaries.
 */
package com.calvivio.hospital.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.dao.OutpatientsDataBase;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.List;
import java.util.Map;

/**
 * 检验报告
 */
public class OutpatientsRunable extends BaseRunnable {

	/**
	 * Query id for the summary request; the detail request uses a report number instead.
	 */
	String id = "";
	String dt = "";
	/**
	 * Local person row id, written into the id column of every stored summary and detail row.
	 */
	String pid = "";
	String name = "";
	String et = "";
	Context mContext;
	/**
	 * The mid argument is the query id that is also stored as cid. The pid argument is the local
	 * person row id.
	 */
	public OutpatientsRunable(Handler mHandler, Context mContext, String mid, String mdt, String pid, String mname, String et) {
		super(mHandler);
		this.id = mid;
		this.dt = mdt;
		this.pid = pid;
		this.name = mname;
		this.mContext = mContext;
		this.et = et;
	}
	
	@Override
	public void run() {
		OutpatientsDataBase db = OutpatientsDataBase.getInstance(mContext);
		PersonDataBase pdb = PersonDataBase.getInstance(mContext);
		List<Map<String, Object>> list = HttpHelper.outpatients(id,dt,"hz", name,et);
		if (list != null && list.size() > 0) {//写入个人信息表
			ContentValues pidValues = new ContentValues();
			// The person row is tagged with the query id only after the server has returned at
			// least one report.
			pidValues.put("cid", id);
			long rs = pdb.update(PersonDataBase.PersonTableName,
					pidValues, 
					"_id=?", 
					new String[] { String.valueOf(pid) });
			
			// This person's rows of both tables are cleared before the refill.
			db.delete(OutpatientsDataBase.SummarizingTableName, "id=?", new String[] { pid });
			db.delete(OutpatientsDataBase.ParticularsTableName, "id=?", new String[] { pid });
			for (int i = 0; i < list.size(); i++) {//写入检测汇总
				ContentValues values = new ContentValues();
				Map<String, Object> map = list.get(i);
				values.put("id", pid);
				values.put("bgrq", map.get("bgrq").toString());
				values.put("sqksmc", map.get("sqksmc").toString());
				values.put("combinename", map.get("combinename").toString());
				values.put("bgdh", map.get("bgdh").toString());
				values.put("brxm", map.get("brxm").toString());
				values.put("jyrq", map.get("jyrq").toString());
				values.put("createtime", System.currentTimeMillis());
				// The bgdh check covers rows of every person. After this person's rows are
				// deleted, a report number still stored for another person is skipped with code 1
				// instead of being inserted.
				Cursor c = db.query(OutpatientsDataBase.SummarizingTableName, 
						null, "bgdh=?", 
						new String[] { map.get("bgdh").toString() }, 
						null);
				if(c != null && c.getCount() <= 0) {
					long id = db.insert(OutpatientsDataBase.SummarizingTableName, values);
					if (id > 0) {
						// Details are fetched only when the summary insert returns a positive row
						// id, and the report number bgdh serves as the query id.
						List<Map<String, Object>> detailList = HttpHelper.outpatients(map.get("bgdh").toString(),dt, "mx", name,et);
						if (detailList != null && detailList.size() > 0) {//根据报告单号返回检验结果详情
							// One ContentValues is reused for every detail line, and each key is
							// put again per line, so no value carries over. Missing optional
							// fields are stored as empty strings, while bgdh and bgrq must be
							// present.
							ContentValues particularsValues = new ContentValues();
							 for (int j = 0; j < detailList.size(); j++) {
								Map<String, Object> detailsMap = detailList.get(j);
								particularsValues.put("id", pid);
								particularsValues.put("bgdh", detailsMap.get("bgdh").toString());
								particularsValues.put("bgrq", detailsMap.get("bgrq").toString());
								String jcrgxm = (detailsMap.get("jcrgxm") == null) ? "" : detailsMap.get("jcrgxm").toString();
								particularsValues.put("jcrgxm", jcrgxm);
								String shrxm = (detailsMap.get("shrxm") == null) ? "" : detailsMap.get("shrxm").toString();
								particularsValues.put("shrxm", shrxm);
								String zbmc = (detailsMap.get("jczbmc") == null) ? "" : detailsMap.get("jczbmc").toString();
								particularsValues.put("jczbmc", zbmc);
								String zbjg = (detailsMap.get("jczbjg") == null) ? "" : detailsMap.get("jczbjg").toString();
								particularsValues.put("jczbjg", zbjg);
								String ckz = (detailsMap.get("ckz") == null) ? "" : detailsMap.get("ckz").toString();
								particularsValues.put("ckz", ckz);
								String dw = (detailsMap.get("jldw") == null) ? "" : detailsMap.get("jldw").toString();
								particularsValues.put("jldw", dw);
								String cts = (detailsMap.get("ycts") == null) ? "" : detailsMap.get("ycts").toString();
								particularsValues.put("ycts", cts);
								particularsValues.put("createtime", System.currentTimeMillis());
								long n = db.insert(OutpatientsDataBase.ParticularsTableName, particularsValues);
							 }
						}
					}
				} else {
					sendMessage(1, null);
				}
				if (c != null) {
					c.close();
				}
			}
			// Sent once after the loop, even when some reports were skipped with code 1 before it.
			sendMessage(0, "");
		} else {
			sendMessage(2, null);
		}
		
	}

}
