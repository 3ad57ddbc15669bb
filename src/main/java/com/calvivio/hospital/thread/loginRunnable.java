/*
 * Logs in with phone, password and verification code, then mirrors the server's card list into the
 * local person table on a worker thread. Success requires response code "1" and a "data" array. If
 * a top-level card with the reported top card ID is already stored, local cards are reconciled:
 * missing ones are deleted, and each reported card is updated or inserted. Otherwise every local
 * table is cleared (person, outpatient, physical-exam, inpatient, records, payments) and the cards
 * are inserted fresh. The handler then gets what 0 with the raw server list, or what -1 with an
 * error string.
 */
package com.calvivio.hospital.thread;

import com.calbedor.tools.android.CommonHelper;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.dao.BeHospitalizedDataBase;
import com.calvivio.hospital.dao.BeInHospitalDataBase;
import com.calvivio.hospital.dao.ConsultDataBase;
import com.calvivio.hospital.dao.OutpatientsDataBase;
import com.calvivio.hospital.dao.PaymentDataBase;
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
import org.json.JSONObject;

public class loginRunnable extends BaseRunnable {
	/**
	 * phone, pass and code are the three values posted to the login call; pass is also what gets
	 * hashed for the top-level card's stored password.
	 */
	String phone;
	String pass;
	String code;
	String cardid;
	Context ct;
	String cid;
	String name;
	/**
	 * These handles are filled at the start of run, not in the constructor; the wipe branch needs
	 * them to clear the other tables.
	 */
	OutpatientsDataBase odb;
	PhysicalDataBase pdb;
	BeHospitalizedDataBase bdb;
	PersonDataBase db;
	ConsultDataBase cdb;
	BeInHospitalDataBase bedb;
	RecordDataBase rdb;
	PaymentDataBase paydb;

	public loginRunnable(Handler mHandler, Context ct, String phone,
			String pass, String code, String cardid, String cid, String name) {
		super(mHandler);
		this.phone = phone;
		this.pass = pass;
		this.code = code;
		this.cardid = cardid;
		this.ct = ct;
		this.cid = cid;
		this.name = name;
	}

	@Override
	public void run() {
		odb = OutpatientsDataBase.getInstance(ct);
		pdb = PhysicalDataBase.getInstance(ct);
		bdb = BeHospitalizedDataBase.getInstance(ct);
		cdb = ConsultDataBase.getInstance(ct);
		bedb = BeInHospitalDataBase.getInstance(ct);
		rdb = RecordDataBase.getInstance(ct);
		paydb = PaymentDataBase.getInstance(ct);
		/** 采用TelephonyManager 获取对象 */
		TelephonyManager tm = (TelephonyManager) ct
				.getSystemService(Context.TELEPHONY_SERVICE);
		/** 获取手机得IMEI号 */
		tm.getDeviceId();
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("phone", phone));
		postData.add(new BasicNameValuePair("password", pass));
		postData.add(new BasicNameValuePair("code", code));
		// A null result skips all parsing and ends at the fixed error message at the bottom.
		JSONObject jsonRoot = HttpHelper.login(postData);
		if (jsonRoot != null) {
			String resultCode = jsonRoot.optString("code");
			String msg = jsonRoot.optString("msg");
			JSONArray jsonArray = jsonRoot.optJSONArray("data");
			// Any code other than "1" forwards the server's own msg to the handler as what -1.
			if (resultCode.equals("1")) {
				Gson gson = new Gson();
				// Gson decodes JSON numbers into Object values as Double, so a numeric age of 30
				// is stored below as the string "30.0".
				List<Map<String, Object>> datalist = gson.fromJson(
						jsonArray.toString(),
						new TypeToken<List<Map<String, Object>>>() {
						}.getType());
				String cardids = "";
				String top = "";
				// When several elements carry topcardid, the last one wins; with none, top stays
				// "".
				for (int i = 0; i < datalist.size(); i++) {
					// 取出 顶级账号
					if (datalist.get(i).get("topcardid") != null) {
						top = datalist.get(i).get("topcardid").toString();
					}
					// 转义单引号，防止拼接 SQL 出错
					cardids += "'" + datalist.get(i).get("cardid").toString()
							.replace("'", "''")
							+ "',";
				}
				if (!cardids.equals("")) {
					// This drops the trailing comma and wraps the list: "'A','O''K'," becomes
					// "('A','O''K')".
					cardids = "("
							+ cardids.substring(0, cardids.length() - 1) + ")";
				}
				// 准备账户数据库
				PersonDataBase db = PersonDataBase.getInstance(ct);
				// 查询是不是已有该账号
				Cursor cursor = db.query(PersonDataBase.PersonTableName, null,
						"istop=1 and ID=?", new String[] { top }, "istop desc");
				// A match keeps the local data and reconciles the card rows; no match falls
				// through to the full wipe below.
				if ((cursor != null) && cursor.moveToFirst()) {
					db.query("select * from person where ID not in " + cardids);
					// This removes stored cards absent from the server list, so the person table
					// ends up holding exactly the reported cards.
					db.doSql("delete from person where ID not in " + cardids);
					for (int i = 0; i < datalist.size(); i++) {
						// 创建账号数据
						ContentValues values = new ContentValues();
						values.put("realname", datalist.get(i)
								.get("realname").toString()); // 卡真名
						values.put("ID", datalist.get(i)
								.get("cardid").toString()); // 卡号
						values.put("mobilephonenum", datalist
								.get(i).get("mobilephonenum").toString()); // 卡电话
						values.put("sex", datalist.get(i)
								.get("sex").toString()); // 卡性别
						values.put("email", "");// 邮箱地址
						// Here istop is 1 only when the topcardid key is missing or null.
						values.put("istop", datalist.get(i).get("topcardid") == null ? 1 : 0); // 卡是否主账号
						values.put("seeadoctorid", datalist.get(i)
								.get("cid").toString()); // 卡就诊编号
						values.put("age", datalist.get(i)
								.get("age").toString()); // 卡年龄
						// The top-level card stores a hash of the entered password; every
						// subordinate card stores a hash of a fixed default string. Each hash is
						// computed with that card's ID.
						values.put("password", CommonHelper.passwordHash(datalist.get(i).get("topcardid") == null ? pass : "123456", values.getAsString("ID")));// 密码
						// hospita and sid are optional and default to empty strings; the cid
						// column comes from sid, while seeadoctorid comes from the server's cid.
						if (datalist.get(i).get("hospita") != null) {
							values.put("hospita", datalist.get(i)
									.get("hospita").toString());// 所属医院
						} else {
							values.put("hospita", "");// 所属医院
						}
						if (datalist.get(i).get("sid") != null) {
							values.put("cid", datalist.get(i)
									.get("sid").toString()); // 卡就诊编号
						} else {
							values.put("cid", ""); // 卡就诊编号
						}
						values.put("createtime",
								System.currentTimeMillis());
						Cursor cardCursor = db.query(PersonDataBase.PersonTableName,
								null, " ID=?",
								new String[] { datalist.get(i).get("cardid")
										.toString() }, "istop desc");
						// Rows are updated when the card ID exists and inserted otherwise, so
						// repeated logins don't duplicate cards.
						if ((cardCursor != null) && cardCursor.moveToFirst()) {
							db.update(PersonDataBase.PersonTableName,
									values, " ID=?",
									new String[] { datalist.get(i).get("cardid")
											.toString() });
						} else {
							db.insert(PersonDataBase.PersonTableName,
									values);
						}
					}
				} else {
					// With no matching top-level row, the data likely belongs to another account,
					// so every related table is emptied before inserting.
					db.delete(PersonDataBase.PersonTableName, null, null);
					odb.delete(OutpatientsDataBase.ParticularsTableName, null,
							null);
					odb.delete(OutpatientsDataBase.SummarizingTableName, null,
							null);
					pdb.delete(PhysicalDataBase.ParticularsTableName, null,
							null);
					pdb.delete(PhysicalDataBase.SummarizingTableName, null,
							null);
					// 删除住院数据
					bedb.delete(BeInHospitalDataBase.PatientInfoTableName, null,
							null);
					bedb.delete(
							BeInHospitalDataBase.yEveryDayInventoryInfoTableName,
							null, null);
					bedb.delete(
							BeInHospitalDataBase.ZyEveryDayInventoryDetailInfoTableName,
							null, null);
					bedb.delete(
							BeInHospitalDataBase.ZyFeeCollectInfoTableName, null,
							null);
					bedb.delete(
							BeInHospitalDataBase.ZyFeeHistoryInfoTableName, null,
							null);
					rdb.delete(RecordDataBase.HypertensionTableName, null, null);
					rdb.delete(RecordDataBase.DiabetesmellitusTableName, null, null);
					// 删除付费记录
					paydb.delete(PaymentDataBase.PaymentListTableName, null,
							null);
					paydb.delete(PaymentDataBase.PayOptionListTableName, null,
							null);
					for (int i = 0; i < datalist.size(); i++) {
						int istop = 1;
						top = "";
						// 取出 顶级账号
						if (datalist.get(i).get("topcardid") != null) {
							top = datalist.get(i).get("topcardid").toString();
						}
						// Unlike the reconcile branch, an empty-string topcardid counts as
						// top-level here, because only a non-empty value sets istop to 0.
						if (top != null && !top.equals("")) {
							istop = 0;
						}
						// 创建账号数据
						ContentValues values = new ContentValues();
						values.put("realname", datalist.get(i)
								.get("realname").toString()); // 卡真名
						values.put("ID", datalist.get(i)
								.get("cardid").toString()); // 卡号
						values.put("mobilephonenum", datalist
								.get(i).get("mobilephonenum").toString()); // 卡电话
						values.put("sex", datalist.get(i)
								.get("sex").toString()); // 卡性别
						values.put("email", "");// 邮箱地址
						values.put("istop", istop); // 卡是否主账号
						values.put("seeadoctorid", datalist.get(i)
								.get("cid").toString()); // 卡就诊编号
						if (datalist.get(i).get("hospita") != null) {
							values.put("hospita", datalist.get(i)
									.get("hospita").toString());// 所属医院
						} else {
							values.put("hospita", "");// 所属医院
						}
						if (datalist.get(i).get("sid") != null) {
							values.put("cid", datalist.get(i)
									.get("sid").toString()); // 卡就诊编号
						} else {
							values.put("cid", ""); // 卡就诊编号
						}
						values.put("age", datalist.get(i)
								.get("age").toString()); // 卡年龄
						// 添加主账号密码
						if (istop == 1) {
							values.put("password", CommonHelper.passwordHash(pass, values.getAsString("ID")));// 密码
						} else {
							values.put("password", CommonHelper.passwordHash("123456", values.getAsString("ID")));// 密码
						}
						values.put("createtime",
								System.currentTimeMillis());// 记录添加时间
						db.insert(PersonDataBase.PersonTableName,
								values);
					}
				}
				// The handler receives the parsed server list, not the rows written to the
				// database.
				sendMessage(0, datalist);
			} else {
				sendMessage(-1, msg);
			}
		} else {
			sendMessage(-1, "验证码有误，请检查！");
		}
	}
}
