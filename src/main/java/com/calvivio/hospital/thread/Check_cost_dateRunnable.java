/*
 * Downloads one inpatient's daily bill for a given time and caches it. run asks
 * HttpHelper.getZyEveryDayInventoryInInfo for a summary map and, when rc is "0", stores one
 * summary row with its fee fields defaulted. getxiangxi then fetches and stores the itemised lines
 * under the same inpatient number, and only after that is the database closed. The handler gets 1
 * with the summary map on success, -1 with ws_message when rc is not "0", and 0 with an error text
 * when no summary comes back.
 */
package com.calvivio.hospital.thread;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.dao.BeInHospitalDataBase;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Check_cost_dateRunnable extends BaseRunnable{
	String id;//住院号
	String time;//时间
	Context mContext;
	BeInHospitalDataBase db;//数据库操作类
	public Check_cost_dateRunnable(Handler mHandler,Context context,String mid,String mtime) {		
		super(mHandler);
		id=mid;
		mContext=context;
		time=mtime;
	}

		
	@Override
	public void run() {
		
		db=BeInHospitalDataBase.getInstance(mContext);
		Map<String, String> maps=HttpHelper.getZyEveryDayInventoryInInfo(id,time);
		if(maps!=null&&maps.size()>0){
			// rc and ws_message are read before rc is tested, so both keys must be present in any
			// non-empty summary.
			String rc=maps.get("rc").toString();
			String ws_message=maps.get("ws_message").toString();
			
			if(rc!=null&&rc.equals("0")&&maps.get("zyno").toString().trim()!=null){
				ContentValues values = new ContentValues();
				
				values.put("zyno",maps.get("zyno").toString().trim());						
				values.put("name",maps.get("name").toString().trim());
				values.put("jfdate", maps.get("jfdate").toString().trim());								
				// Each fee falls back to "0.0" when its trimmed text is empty or the word null;
				// for example " null " trims to "null" and is stored as 0.0, while "35.5" is kept.
				if(maps.get("daytotalfee").toString().trim()!=null&&!maps.get("daytotalfee").toString().trim().equals("null")&&!maps.get("daytotalfee").toString().trim().equals("")){
					values.put("daytotalfee", maps.get("daytotalfee").toString().trim());
				}else{
					values.put("daytotalfee", "0.0");
				}	
				if(maps.get("totalfee").toString().trim()!=null&&!maps.get("totalfee").toString().trim().equals("null")&&!maps.get("totalfee").toString().trim().equals("")){
					values.put("totalfee", maps.get("totalfee").toString().trim());
				}else{
					values.put("totalfee", "0.0");
				}
				if(maps.get("daybalance").toString().trim()!=null&&!maps.get("daybalance").toString().trim().equals("null")&&!maps.get("daybalance").toString().trim().equals("")){
					// The summary's daybalance and zftotalfee values go into the daydalance and
					// zftotaltee columns.
					values.put("daydalance", maps.get("daybalance").toString().trim());
				}else{
					values.put("daydalance", "0.0");
				}
				if(maps.get("preliminaryfee").toString().trim()!=null&&!maps.get("preliminaryfee").toString().trim().equals("null")&&!maps.get("preliminaryfee").toString().trim().equals("")){
					values.put("preliminaryfee", maps.get("preliminaryfee").toString().trim());
				}else{
					values.put("preliminaryfee", "0.0");
				}
				if(maps.get("zftotalfee").toString().trim()!=null&&!maps.get("zftotalfee").toString().trim().equals("null")&&!maps.get("zftotalfee").toString().trim().equals("")){
					values.put("zftotaltee", maps.get("zftotalfee").toString().trim());
				}else{
					values.put("zftotaltee", "0.0");
				}
				values.put("createtime", System.currentTimeMillis());
				db.insert(BeInHospitalDataBase.yEveryDayInventoryInfoTableName, values);
				
				// Details are fetched and inserted before close, since getxiangxi writes through
				// the same db.
				getxiangxi(id, time);
				db.close();
				sendMessage(1,maps);
			}else{
				sendMessage(-1,ws_message);
			}
		}else{
			sendMessage(0,"数据有误，请检查！");
		}
		
	}
	
	/**
	 * Fetches the itemised lines for inpatient number num at the given time and inserts one detail
	 * row per line; a null or empty list inserts nothing. Each row's zyno comes from num rather
	 * than from the line, and every listed key must be present because toString is called on each.
	 */
	public void getxiangxi(String num,String time){
		List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
		list=HttpHelper.getZyEveryDayInventoryDetailInInfo(num,time);				
		if(list!=null&&list.size()>0){			
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("zyno",num);						
				values.put("account",list.get(i).get("account").toString().trim());
				values.put("feename", list.get(i).get("feename").toString().trim());
				values.put("feetype", list.get(i).get("feetype").toString().trim());								
				values.put("jzdate",list.get(i).get("jzdate").toString().trim());
				values.put("money", list.get(i).get("money").toString().trim());
				values.put("price", list.get(i).get("price").toString().trim());
				values.put("separator", list.get(i).get("separator").toString().trim());			
				values.put("standard",list.get(i).get("standard").toString().trim());
				values.put("unit", list.get(i).get("unit").toString().trim());
				values.put("createtime", System.currentTimeMillis());
			
				db.insert(BeInHospitalDataBase.ZyEveryDayInventoryDetailInfoTableName, values);
				
			}		
		}
	}

}
