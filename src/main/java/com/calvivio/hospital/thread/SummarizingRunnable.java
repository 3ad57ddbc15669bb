/*
 * Downloads the detail rows ("mx") for one report and stores each one in the local particulars
 * table. It then reports code 0, or code 1 when nothing came back. The network call and the
 * inserts both run on whatever thread executes run.
 */
package com.calvivio.hospital.thread;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.dao.OutpatientsDataBase;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.List;
import java.util.Map;

/**
 * 门诊汇总
 */
public class SummarizingRunnable extends BaseRunnable{

	String dt;
	Context mContext;
	String id;
	String pid;
	String name;
	String bgdh;
	String et;
	/**
	 * mid is stored as id; pid is what every saved row gets as its "id".
	 */
	public SummarizingRunnable(Handler mHandler,Context mContext,String mid, String mdt,
			String pid,String mname,String bgdh,String et) {
		super(mHandler);
		this.id = mid;
		this.dt = mdt;
		this.pid=pid;
		this.name=mname;
		this.mContext=mContext;
		this.bgdh=bgdh;
		this.et=et;
	}

	/**
	 * 项目明细
	 */
	@Override
	public void run() {
		OutpatientsDataBase db = OutpatientsDataBase.getInstance(mContext);
		PersonDataBase.getInstance(mContext);
		// bgdh.toString() throws a NullPointerException when bgdh is null, so the caller has to
		// supply a report number.
		List<Map<String, Object>> datas = HttpHelper.outpatients(bgdh.toString(), dt,"mx",name,et);
		if (datas != null && datas.size() > 0) {
			// One ContentValues object is reused for every row, and each put replaces the previous
			// row's value under the same key. Every row must carry all nine keys, because a
			// missing key makes toString throw and stops the loop.
			ContentValues values = new ContentValues();
			for (int j=0;j<datas.size();j++){
			Map<String, Object> maps = datas.get(j);
			// Every row is keyed by pid rather than the id field, so all rows saved in one run
			// share the same id.
			values.put("id", pid);
			values.put("bgdh", maps.get("bgdh").toString());//获取报告单号
			values.put("bgrq", maps.get("bgrq").toString());//获取报告日期
			values.put("jcrgxm", maps.get("jcrgxm").toString());//获取检查人
			values.put("shrxm", maps.get("shrxm").toString());//获取审核人
			values.put("jczbmc", maps.get("jczbmc").toString());//获取检查指标
			values.put("jczbjg", maps.get("jczbjg").toString());//获取检查结果
			values.put("ckz", maps.get("ckz").toString());//获取参考值
			values.put("jldw", maps.get("jldw").toString());//获取计量单位
			values.put("ycts", maps.get("ycts").toString());//获取异常提示
			values.put("createtime", System.currentTimeMillis());
			db.insert(OutpatientsDataBase.ParticularsTableName, values);

			}
			sendMessage(0, null);
		} else {
			sendMessage(1, null);
		}
		
	}

}
