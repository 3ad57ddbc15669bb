/*
 * Wraps each method of the hospital's web service as a static call. Public methods either hand
 * alternating names and values to call or pass ready pairs to post; both end in one form POST
 * through HttpUtility to Contant.HostUrl plus the method name. The reply body goes through parse,
 * then object, array or data keep only the expected shape, and map, stringMap, mapList,
 * stringMapList and plain turn JSON into Java collections for the callers. The class has no
 * fields, so calls share no state.
 */
package com.calvivio.hospital.utils;

import android.util.Base64;

import com.calbedor.tools.Contant;
import com.calbedor.tools.HttpUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Calls to the hospital's JSON web service. Each call is one form POST to
 * Contant.HostUrl + "/" + the method's name; the JSON reply is handed back in the type the
 * callers use. Calls block, so they run on worker threads. A failed request or a reply of the
 * wrong shape gives null (or "" where noted).
 */
public class HttpHelper {

	// ---------------------------------------------------------------- start-up data

	/** Columns (news and app sections) of the given group: 3 app columns, 4 news columns. */
	public static List<Map<String, String>> getColumnsList(int aid) {
		// The number goes as decimal text; a reply that is not an array gives null, and non-object
		// elements are dropped.
		return stringMapList(call("getColumnsList", "aid", String.valueOf(aid)));
	}

	/**
	 * Names of the doctor tables that changed; the argument is a JSON object of table name to
	 * the last update stamp held locally.
	 */
	public static String[] getUpdateList(String updatetimes) {
		// A reply that is not an array gives null, while an empty array gives an empty String[],
		// so callers can tell failure from no changes.
		JSONArray array = array(call("getUpdateList", "updatetimes", updatetimes));
		if (array == null)
			return null;
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			// JSON null elements are skipped; others become text by toString, so 5 gives "5" and a
			// nested object its JSON text.
			if (!array.isNull(i))
				names.add(array.opt(i).toString());
		}
		return names.toArray(new String[names.size()]);
	}

	/** Departments changed since the stamp. */
	public static List<Map<String, String>> getDepartmentList(String updatetime) {
		return stringMapList(call("getDepartmentList", "updatetime", updatetime));
	}

	/** Doctors changed since the stamp. */
	public static List<Map<String, String>> getDoctorList(String updatetime) {
		return stringMapList(call("getDoctorList", "updatetime", updatetime));
	}

	/** Doctor-department relations changed since the stamp. */
	public static List<Map<String, String>> getRelationList(String updatetime) {
		return stringMapList(call("getRelationList", "updatetime", updatetime));
	}

	/** Schedule rows changed since the stamp. */
	public static List<Map<String, String>> getSchedulingtabList(String updatetime) {
		return stringMapList(call("getSchedulingtabList", "updatetime", updatetime));
	}

	/** The drug price catalogue. */
	public static List<Map<String, String>> getDrugInfo(String flag) {
		return stringMapList(call("getDrugInfo", "flag", flag));
	}

	/** The fee-item price catalogue. */
	public static List<Map<String, String>> getProject() {
		// call with no names sends an empty form.
		return stringMapList(call("getProject"));
	}

	// ---------------------------------------------------------------- accounts

	/** Log in with phone, password and SMS code. */
	public static JSONObject login(List<NameValuePair> params) {
		return object(post("login", params));
	}

	/** Request an SMS verification code. */
	public static JSONObject Verification(List<NameValuePair> params) {
		return object(post("Verification", params));
	}

	/** Check a clinic card against a name; the reply JSON as text, "" when there is none. */
	public static String idPerson_new(List<NameValuePair> params) {
		String body = post("idPerson_new", params);
		// Not parsed: any body text comes back as it is, and only a failed request maps to "", so
		// callers test for empty rather than null.
		return body == null ? "" : body;
	}

	/** Check phone and password; non-empty text when they match an account. */
	public static String yzpass(List<NameValuePair> params) {
		// data gives "" when the object lacks "data" and null when the reply is no object, so both
		// mean no match.
		return data(post("yzpass", params));
	}

	/** Register the main account or a family member. */
	public static JSONObject register(List<NameValuePair> params) {
		return object(post("register", params));
	}

	/** Change a person's phone, sex and age. */
	public static JSONObject ChangeInfo(List<NameValuePair> params) {
		return object(post("ChangeInfo", params));
	}

	/** Move the account to this phone; the account's persons. */
	public static JSONArray Changepersoninfo(List<NameValuePair> params) {
		return array(post("Changepersoninfo", params));
	}

	/** Delete a person. */
	public static JSONObject Deletepersoninfo(List<NameValuePair> params) {
		return object(post("Deletepersoninfo", params));
	}

	/** Reset a forgotten password. */
	public static JSONObject RetrievePassword(List<NameValuePair> params) {
		return object(post("RetrievePassword", params));
	}

	/** Change the password of a card. */
	public static JSONObject changepassword(List<NameValuePair> params) {
		return object(post("changepassword", params));
	}

	// ---------------------------------------------------------------- appointments

	/**
	 * Book a slot: mobile, ID card, real name, department code, doctor code, date, shift,
	 * machine id, phone model.
	 */
	public static Map<String, String> postBookCommit(String mb, String id, String rn,
			String ksdm, String ysbm, String rq, String bc, String mid, String mc) {
		// The nine values go as nine pairs in this order; stringMap flattens the reply, so nested
		// values arrive as JSON text.
		return stringMap(object(call("postBookCommit", "mb", mb, "id", id, "rn", rn,
				"ksdm", ksdm, "ysbm", ysbm, "rq", rq, "bc", bc, "mid", mid, "mc", mc)));
	}

	/** Cancel a booking. */
	public static Map<String, String> postBookCancel(String guid) {
		return stringMap(object(call("postBookCancel", "guid", guid)));
	}

	// ---------------------------------------------------------------- reports

	/**
	 * Outpatient lab reports: type "hz" lists the reports of clinic id between the dates, type
	 * "mx" lists the items of report id.
	 */
	public static List<Map<String, Object>> outpatients(String id, String dt, String type,
			String name, String et) {
		// Each report is a map whose nested arrays and objects become Lists and Maps through
		// plain.
		return mapList(array(call("outpatients", "id", id, "dt", dt, "type", type,
				"name", name, "et", et)));
	}

	/** Summary of a physical-exam report. */
	public static Map<String, Object> Healthresultbyhz(String id, String name, String type) {
		// Unlike stringMap, map keeps nested structure: a nested object becomes a Map, an array a
		// List, JSON null Java null.
		return map(object(call("Healthresultbyhz", "id", id, "name", name, "type", type)));
	}

	/** Items of a physical-exam report. */
	public static List<Map<String, Object>> Healthresultbymc(String id, String name, String type) {
		return mapList(array(call("Healthresultbymc", "id", id, "name", name, "type", type)));
	}

	/** Inpatient record of an admission number. */
	public static Map<String, String> getPatientt(String zyno) {
		return stringMap(object(call("getPatientt", "zyno", zyno)));
	}

	/** Bind an admission number to a card. */
	public static JSONObject up(String zyno, String cardid) {
		return object(call("up", "zyno", zyno, "cardid", cardid));
	}

	/** Inpatient fees by type. */
	public static Map<String, String> getZyFeeCollect(String zyno) {
		return stringMap(object(call("getZyFeeCollect", "zyno", zyno)));
	}

	/** Inpatient deposits and payments. */
	public static List<Map<String, Object>> getZyFeeHistory(String zyno) {
		return mapList(array(call("getZyFeeHistory", "zyno", zyno)));
	}

	/** Inpatient bill of one day. */
	public static Map<String, String> getZyEveryDayInventoryInInfo(String zyno, String date) {
		return stringMap(object(call("getZyEveryDayInventoryInInfo", "zyno", zyno,
				"date", date)));
	}

	/** Lines of the inpatient bill of one day. */
	public static List<Map<String, Object>> getZyEveryDayInventoryDetailInInfo(String zyno,
			String date) {
		return mapList(array(call("getZyEveryDayInventoryDetailInInfo", "zyno", zyno,
				"date", date)));
	}

	// ---------------------------------------------------------------- payment

	/** Outpatient lookup by HIS id and phone; the reply JSON as text, "" when there is none. */
	public static String id_person(List<NameValuePair> params) {
		String body = post("id_person", params);
		return body == null ? "" : body;
	}

	/** Unpaid items and prescriptions of a patient. */
	public static JSONArray getPayOptions(List<NameValuePair> params) {
		return array(post("getPayOptions", params));
	}

	/** Which of the chosen items and prescriptions are still unpaid. */
	public static JSONObject getUnPayOption(List<NameValuePair> params) {
		return object(post("getUnPayOption", params));
	}

	/** Create a UnionPay order. */
	public static JSONObject yl(List<NameValuePair> params) {
		return object(post("yl", params));
	}

	/** Report the UnionPay client's result. */
	public static JSONObject upPay(List<NameValuePair> params) {
		return object(post("upPay", params));
	}

	/** Lines of one payment. */
	public static JSONArray payid(List<NameValuePair> params) {
		return array(post("payid", params));
	}

	/** Payments of a patient. */
	public static JSONArray pay(List<NameValuePair> params) {
		return array(post("pay", params));
	}

	/** Trading result of a payment. */
	public static JSONObject getTradingResult(List<NameValuePair> params) {
		return object(post("getTradingResult", params));
	}

	// ---------------------------------------------------------------- information

	/** One page of a news column: "current", "total" and the "item" list. */
	public static Map<String, Object> getNewsList(String classid, int pageindex, int pagesize) {
		// "item" comes back as a List of Maps; "current" and "total" stay whatever Number or
		// String the reply holds.
		return map(object(call("getNewsList", "classid", classid,
				"pageindex", String.valueOf(pageindex), "pagesize", String.valueOf(pagesize))));
	}

	/** Medical-guide content of a column. */
	public static JSONObject getjyznbyid(int columnid) {
		return object(call("getjyznbyid", "columnid", String.valueOf(columnid)));
	}

	/** The medical-guide columns. */
	public static JSONObject getMedicalGuideColumn() {
		return object(call("getMedicalGuideColumn"));
	}

	/** Text (HTML) of an information page such as the clinic hours. */
	public static String getime(int type) {
		// "" when the object has no "data" key, null when the reply is not an object.
		return data(call("getime", "type", String.valueOf(type)));
	}

	// ---------------------------------------------------------------- health records

	/** Upload a blood-pressure record. */
	public static JSONObject hypertension(List<NameValuePair> params) {
		return object(post("hypertension", params));
	}

	/** Upload a blood-sugar record. */
	public static JSONObject diabetesmellitus(List<NameValuePair> params) {
		return object(post("diabetesmellitus", params));
	}

	// ---------------------------------------------------------------- consultation

	/** One page of public consultations. */
	public static JSONObject getConsultList(List<NameValuePair> params) {
		return object(post("getConsultList", params));
	}

	/** Messages of one consultation. */
	public static JSONArray getConsultByID(List<NameValuePair> params) {
		return array(post("getConsultByID", params));
	}

	/**
	 * Send a consult message. Each file goes in the field of its key as Base64 text, with its
	 * name in key + "_name"; null when a file cannot be read.
	 */
	public static JSONObject sendConsult(Map<String, String> texts, Map<String, File> files) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Text fields go first, then each file; order within each follows the maps' own iteration
		// order.
		if (texts != null) {
			for (Map.Entry<String, String> e : texts.entrySet())
				params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		if (files != null) {
			for (Map.Entry<String, File> e : files.entrySet()) {
				byte[] bytes = readFile(e.getValue());
				// Returns before any request, so one unreadable file means nothing is sent.
				if (bytes == null)
					return null;
				// NO_WRAP gives one line without line breaks; every 3 bytes become 4 characters,
				// so a 3000-byte file sends 4000.
				params.add(new BasicNameValuePair(e.getKey(),
						Base64.encodeToString(bytes, Base64.NO_WRAP)));
				// getName gives the name without its directory.
				params.add(new BasicNameValuePair(e.getKey() + "_name", e.getValue().getName()));
			}
		}
		return object(post("sendConsult", params));
	}

	/** New replies and closed consultations. */
	public static JSONObject receiveConsult(List<NameValuePair> params) {
		return object(post("receiveConsult", params));
	}

	/** Close a consultation. */
	public static JSONObject closeConsult(String consultid) {
		return object(call("closeConsult", "consultid", consultid));
	}

	/** Let the doctor of a consultation see one of the person's reports. */
	public static JSONObject Addallow(List<NameValuePair> params) {
		return object(post("Addallow", params));
	}

	// ---------------------------------------------------------------- request and reply

	/** Posts the pairs to HostUrl/method; the reply body, or null. */
	private static String post(String method, List<NameValuePair> params) {
		// The address is HostUrl, one slash and the method name, e.g. HostUrl + "/login".
		return HttpUtility.post(Contant.HostUrl + "/" + method, params);
	}

	/** Posts the names and values given in turn. */
	private static String call(String method, String... namesAndValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Stops when no value follows a name, so ("a", "1", "b") sends only a=1.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2)
			params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		return post(method, params);
	}

	/** The parsed body: JSONObject, JSONArray, String, Number, Boolean; null when not JSON. */
	private static Object parse(String body) {
		if (body == null)
			return null;
		try {
			// An empty body makes nextValue throw JSONException, which gives null; object and
			// array then reject any value of another type, such as a string.
			return new JSONTokener(body).nextValue();
		} catch (JSONException e) {
			return null;
		}
	}

	private static JSONObject object(String body) {
		Object value = parse(body);
		// instanceof is false for null, so a failed request stays null.
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	private static JSONArray array(String body) {
		Object value = parse(body);
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	/** The "data" text of an object reply; null when there is no object. */
	private static String data(String body) {
		JSONObject json = object(body);
		// optString gives "" for a missing key and converts a non-string value to text, e.g. 3 to
		// "3".
		return json == null ? null : json.optString("data");
	}

	/** A JSON value as plain Java: objects become maps, arrays lists, JSON null null. */
	private static Object plain(Object value) {
		if (value instanceof JSONObject)
			return map((JSONObject) value);
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++)
				list.add(plain(array.opt(i)));
			return list;
		}
		// JSONObject.NULL becomes Java null so callers test for null; strings, numbers and
		// booleans pass unchanged.
		return value == JSONObject.NULL ? null : value;
	}

	private static Map<String, Object> map(JSONObject json) {
		if (json == null)
			return null;
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// map and plain call each other, so nesting of any depth is converted.
			map.put(key, plain(json.opt(key)));
		}
		return map;
	}

	/** Values as text: numbers as Java prints them, objects and arrays as JSON, null as null. */
	private static Map<String, String> stringMap(JSONObject json) {
		if (json == null)
			return null;
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.opt(key);
			// opt never gives null for a key from keys(); JSON null becomes Java null, 1.5 becomes
			// "1.5" and a nested object its JSON text.
			map.put(key, value == JSONObject.NULL ? null : value.toString());
		}
		return map;
	}

	/** The objects of an array reply; other elements are skipped. */
	private static List<Map<String, Object>> mapList(JSONArray array) {
		if (array == null)
			return null;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject gives null for elements that are not objects, so they are left out and
			// the list can be shorter than the array.
			JSONObject item = array.optJSONObject(i);
			if (item != null)
				list.add(map(item));
		}
		return list;
	}

	private static List<Map<String, String>> stringMapList(String body) {
		JSONArray array = array(body);
		if (array == null)
			return null;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null)
				list.add(stringMap(item));
		}
		return list;
	}

	private static byte[] readFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Reads in 8 KiB chunks until end of file; the whole file is held in memory before
			// Base64 makes it a third larger.
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			// Any IOException, including a missing file, gives null, which makes sendConsult
			// return null without posting.
			return null;
		} finally {
			if (in != null) {
				try {
					// A failure on close is ignored, since the bytes have already been read or the
					// read has already failed.
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
