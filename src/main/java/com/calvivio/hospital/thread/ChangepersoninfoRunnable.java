/*
 * Sends a patient's profile to the server and rebuilds the local cache from the people it returns.
 * The card number is always checked first with HttpHelper.idPerson_new, and only a string code "0"
 * lets the full profile, including the device ID, be posted through HttpHelper.Changepersoninfo. A
 * non-empty reply array wipes the cached outpatient, physical, inpatient and record tables, and
 * the person table when the first record has a name, then stores each returned person. The handler
 * gets 0 with the list, 1 when no array comes back, -1 for a failed check and -2 for a server
 * error record.
 */
package com.calvivio.hospital.thread;

import com.calbedor.tools.android.CommonHelper;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.dao.BeHospitalizedDataBase;
import com.calvivio.hospital.dao.BeInHospitalDataBase;
import com.calvivio.hospital.dao.ConsultDataBase;
import com.calvivio.hospital.dao.OutpatientsDataBase;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.dao.PhysicalDataBase;
import com.calvivio.hospital.dao.RecordDataBase;
import com.calvivio.hospital.utils.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangepersoninfoRunnable extends BaseRunnable {
	
	String phone;//当前客户端手机号
	String pass;//密码
	String name;//就诊人姓名
	String cid;//门诊号
	String sex;//性别
	String cardid;//身份证号
	String age;//年龄
	String topcardid;
	int type;
	Context mct;
	String code;
	PersonDataBase db;//数据库操作类
	OutpatientsDataBase odb;//门诊数据库操作类
	PhysicalDataBase pdb;//体检数据库操作类
	BeHospitalizedDataBase bdb;//住院数据库操作类
	ConsultDataBase cdb;//会诊数据库
	BeInHospitalDataBase bedb;
	RecordDataBase rdb;
	
	public ChangepersoninfoRunnable(Handler mHandler,Context ct,String phone,String pass,String name,String sex,String cardid,String cid,String age,String topcardid,int type,String code) {		
		super(mHandler);
		this.phone=phone;
		this.pass=pass;
		this.name=name;
		this.sex=sex;
		this.cardid=cardid;
		this.cid=cid;
		this.age=age;
		this.topcardid=topcardid;
		this.type=type;
		this.code=code;
		this.mct=ct;
	}

		
	@Override
	public void run() {
		db=PersonDataBase.getInstance(mct);
		odb=OutpatientsDataBase.getInstance(mct);
		pdb=PhysicalDataBase.getInstance(mct);
		bdb=BeHospitalizedDataBase.getInstance(mct);	
		cdb=ConsultDataBase.getInstance(mct);
		bedb=BeInHospitalDataBase.getInstance(mct);
		rdb=RecordDataBase.getInstance(mct);
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		TelephonyManager tm = (TelephonyManager) mct.getSystemService(Context.TELEPHONY_SERVICE); 
		String imei=tm.getDeviceId(); 
		postData.add(new BasicNameValuePair("realname", name));
		postData.add(new BasicNameValuePair("password", pass));
		postData.add(new BasicNameValuePair("age", age));
		postData.add(new BasicNameValuePair("sex", sex));
		postData.add(new BasicNameValuePair("mobilephonenum", phone));
		postData.add(new BasicNameValuePair("cardid", cardid));
		postData.add(new BasicNameValuePair("code", code));
		postData.add(new BasicNameValuePair("cid", cid));
		postData.add(new BasicNameValuePair("imei", imei));
		postData.add(new BasicNameValuePair("topcardid", topcardid));
		Gson gson = new Gson();
		
		//校验就诊卡
		List<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		postDatas.add(new BasicNameValuePair("chk", cid));
		postDatas.add(new BasicNameValuePair("type", "MZ"));
		postDatas.add(new BasicNameValuePair("name", name));
		String result=HttpHelper.idPerson_new(postDatas);
		JSONObject jsonResult=null;
		try {
			// If the check reply is not JSON, jsonResult stays null and the method ends with -1
			// and the fixed prompt asking for a valid card id.
			jsonResult=new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> resultMap = jsonResult == null ? null : gson.fromJson(jsonResult.toString(),new TypeToken<Map<String, Object>>() {}.getType());
		if(resultMap!=null&&resultMap.size()>0){
			// Only a string "0" passes, as Gson turns JSON numbers into Double; any other code
			// sends the server's msg with -1.
			if(resultMap.get("code").equals("0")){
				// The reply here is a JSON array of person records rather than a single object.
				JSONArray jsonArray=HttpHelper.Changepersoninfo(postData);
				
				if (jsonArray!=null) {
					List<Map<String, Object>> datalist = gson.fromJson(jsonArray.toString(),new TypeToken<List<Map<String, Object>>>() {}.getType());
					// An empty array skips all clearing and inserting but still sends 0 with the
					// empty list.
					if(datalist!=null&&datalist.size()>0){	
				
						//判断服务器返回数据是否有异常
						if(datalist.get(0).get("realname")!=null && !datalist.get(0).get("realname").toString().equals("")){
							db.delete(PersonDataBase.PersonTableName, null, null);
						}
						
						// These tables are cleared for every non-empty reply, before the msg check
						// below, so a -2 or -1 reply also leaves them empty.
						odb.delete(OutpatientsDataBase.ParticularsTableName, null, null);
						odb.delete(OutpatientsDataBase.SummarizingTableName, null, null);
						pdb.delete(PhysicalDataBase.ParticularsTableName, null, null);
						pdb.delete(PhysicalDataBase.SummarizingTableName, null, null);
						bedb.delete(BeInHospitalDataBase.PatientInfoTableName, null, null);
						bedb.delete(BeInHospitalDataBase.yEveryDayInventoryInfoTableName, null, null);
						bedb.delete(BeInHospitalDataBase.ZyEveryDayInventoryDetailInfoTableName, null, null);
						bedb.delete(BeInHospitalDataBase.ZyFeeCollectInfoTableName, null, null);
						bedb.delete(BeInHospitalDataBase.ZyFeeHistoryInfoTableName, null, null);
						
						rdb.delete(RecordDataBase.HypertensionTableName, null, null);//删除高血压表
						rdb.delete(RecordDataBase.DiabetesmellitusTableName, null, null);//删除糖尿病表
						// A single record whose msg is "-2" is a server error: -2 is sent and
						// nothing is inserted; one whose msg is "-1" (code expired) goes to the
						// screen with 0. When msg is missing, the exception is ignored and the
						// record is stored as data.
						if(datalist.size()==1){
							//判断服务器返回数据是否有异常
							try {								
								String msg=datalist.get(0).get("msg").toString();						
								if("-2".equals(msg)){					
									sendMessage(-2,"服务器返回错误信息-2");
									return;									
								}
								if("-1".equals(msg)){
									sendMessage(0,datalist);
									return;
								}
							} catch (Exception e) {
							}
						}
						// Each record must carry realname, cardid, mobilephonenum, se, cid and
						// age, since toString is called on each of these values.
						for (int i = 0; i < datalist.size(); i++) {
							String top="";
							if(datalist.get(i).get("topcardid")!=null){
								top=datalist.get(i).get("topcardid").toString();
							}				
							// A missing or empty topcardid gives istop 1, so a record whose
							// topcardid is "5" gets 0 and one with "" gets 1.
							int istop=0;
							if(top==null||top.equals("")){
								istop=1;
							}
							ContentValues values = new ContentValues();
							values.put("realname", datalist.get(i).get("realname").toString());
							values.put("ID", datalist.get(i).get("cardid").toString());						
							values.put("mobilephonenum", datalist.get(i).get("mobilephonenum").toString());
							// The sex column takes the reply's se field, not a field named sex.
							values.put("sex", datalist.get(i).get("se").toString());
							values.put("email", "");
							values.put("istop", istop);
							values.put("seeadoctorid", datalist.get(i).get("cid").toString());
							values.put("age",datalist.get(i).get("age").toString());					
							// The local password is always the stored form of 123456, not of the pass that
							// was posted.
							values.put("password", CommonHelper.passwordHash("123456", values.getAsString("ID")));
							// createtime holds the insert time in milliseconds since the epoch.
							values.put("createtime", System.currentTimeMillis());
							db.insert(PersonDataBase.PersonTableName, values);
							
						}
					}
					// The list is sent as parsed, so the receiver sees the same records that were
					// stored.
					sendMessage(0,datalist);
				}else{
					sendMessage(1,null);
				}
			}else{								
				sendMessage(-1, resultMap.get("msg"));
			}		
		}else{
			sendMessage(-1,"请输入正确就诊卡id");
		}
		
	}

}
