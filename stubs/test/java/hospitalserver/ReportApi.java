package hospitalserver;

import static hospitalserver.HospitalServer.text;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The diagnosis-query calls: outpatient lab reports, physical-exam reports and inpatient fees.
 * <p>
 * The data (reports.json, kept under "reports" in the server's data) holds per clinic card its
 * lab reports (dated a number of days before today, with their items), its physical exams (a
 * summary and items grouped by department) and its admissions (the fee items of each day and the
 * deposits). Replies are filtered by the request: card and date range, exam number with the
 * patient's name, admission number and date. Fee totals, the balance and the deposits so far are
 * computed from the items. "up" stores which card an admission number was bound to, under
 * "bindings".
 */
class ReportApi {

	/** The fee-collect key of each fee type named on the items. */
	private static final Map<String, String> FEE_KEYS = new LinkedHashMap<String, String>();
	static {
		FEE_KEYS.put("住院费", "zyfee");
		FEE_KEYS.put("药品费", "ypfee");
		FEE_KEYS.put("检查费", "jcfee");
		FEE_KEYS.put("护理、会诊费", "hlandhzfee");
		FEE_KEYS.put("一般检查治疗", "generalfee");
		FEE_KEYS.put("专科检查治疗", "majorfee");
		FEE_KEYS.put("一次性卫生材料", "disposablefee");
		FEE_KEYS.put("手术费", "sxfee");
		FEE_KEYS.put("婴儿费", "babyfee");
	}

	static void register(HospitalServer s) {
		JsonObject data = HospitalServer.seed("reports.json");
		data.add("bindings", new JsonObject());
		s.data.add("reports", data);
		s.handle("outpatients", f -> f.get("type").equals("mx") ? labItems(data, f.get("id"))
				: labReports(data, f.get("id"), f.get("dt"), f.get("et")));
		s.handle("Healthresultbyhz", f -> examSummary(data, f.get("id"), f.get("name")));
		s.handle("Healthresultbymc", f -> examItems(data, f.get("id"), f.get("name")));
		s.handle("getPatientt", f -> patient(data, f.get("zyno")));
		s.handle("up", f -> bind(data, f.get("zyno"), f.get("cardid")));
		s.handle("getZyFeeCollect", f -> feeCollect(data, f.get("zyno")));
		s.handle("getZyFeeHistory", f -> feeHistory(data, f.get("zyno")));
		s.handle("getZyEveryDayInventoryInInfo", f -> dayBill(data, f.get("zyno"), f.get("date")));
		s.handle("getZyEveryDayInventoryDetailInInfo",
				f -> dayItems(data, f.get("zyno"), f.get("date")));
	}

	// ------------------------------------------------------------ outpatient lab reports

	/** The reports of a clinic card whose test day lies in [dt, et] (a blank end is open). */
	private static JsonArray labReports(JsonObject data, String cid, String dt, String et) {
		JsonArray reply = new JsonArray();
		JsonObject card = card(data, cid);
		if (card == null) {
			return reply;
		}
		for (JsonElement e : card.getAsJsonArray("labReports")) {
			JsonObject report = e.getAsJsonObject();
			String day = testDay(report).toString();
			if (!dt.isEmpty() && day.compareTo(dt) < 0 || !et.isEmpty() && day.compareTo(et) > 0) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.addProperty("bgrq", reportTime(report));
			row.addProperty("sqksmc", text(report, "sqksmc"));
			row.addProperty("combinename", text(report, "combinename"));
			row.addProperty("bgdh", text(report, "bgdh"));
			row.addProperty("brxm", text(card, "name"));
			row.addProperty("jyrq", day + "T" + text(report, "time"));
			reply.add(row);
		}
		return reply;
	}

	/** The items of one report number. */
	private static JsonArray labItems(JsonObject data, String bgdh) {
		JsonArray reply = new JsonArray();
		for (JsonElement c : data.getAsJsonArray("cards")) {
			for (JsonElement e : c.getAsJsonObject().getAsJsonArray("labReports")) {
				JsonObject report = e.getAsJsonObject();
				if (!text(report, "bgdh").equals(bgdh)) {
					continue;
				}
				for (JsonElement i : report.getAsJsonArray("items")) {
					JsonObject item = i.getAsJsonObject();
					JsonObject row = new JsonObject();
					row.addProperty("bgdh", bgdh);
					row.addProperty("bgrq", reportTime(report));
					row.addProperty("jcrgxm", text(report, "jcrgxm"));
					row.addProperty("shrxm", text(report, "shrxm"));
					for (String key : new String[] { "jczbmc", "jczbjg", "ckz", "jldw", "ycts" }) {
						row.addProperty(key, text(item, key));
					}
					reply.add(row);
				}
			}
		}
		return reply;
	}

	private static LocalDate testDay(JsonObject report) {
		return LocalDate.now().minusDays(report.get("daysAgo").getAsInt());
	}

	/** Reports are signed the day after the test, at noon. */
	private static String reportTime(JsonObject report) {
		return testDay(report).plusDays(1) + "T12:00:00";
	}

	// ------------------------------------------------------------ physical exams

	/** The exam of that number when it belongs to a person of that name, else null. */
	private static JsonObject[] exam(JsonObject data, String tjbh, String name) {
		for (JsonElement c : data.getAsJsonArray("cards")) {
			JsonObject card = c.getAsJsonObject();
			for (JsonElement e : card.getAsJsonArray("exams")) {
				JsonObject exam = e.getAsJsonObject();
				if (text(exam, "TJBH").equals(tjbh) && text(card, "name").equals(name.trim())) {
					return new JsonObject[] { card, exam };
				}
			}
		}
		return null;
	}

	/** The summary, or {} when the number is unknown or the name is not the examinee's. */
	private static JsonObject examSummary(JsonObject data, String tjbh, String name) {
		JsonObject[] found = exam(data, tjbh, name);
		JsonObject reply = new JsonObject();
		if (found == null) {
			return reply;
		}
		JsonObject card = found[0], exam = found[1];
		for (String key : new String[] { "TJBH", "YGXM", "NL", "ZS", "JY", "ZJYS", "ZJRQ", "TJRQ",
				"YYBH", "DABH", "PYJM", "JDR" }) {
			reply.addProperty(key, text(exam, key));
		}
		reply.addProperty("XM", text(card, "name"));
		reply.addProperty("XB", text(card, "sex"));
		reply.addProperty("CSNY", text(card, "birthday"));
		reply.addProperty("sfzh", text(card, "idcard"));
		return reply;
	}

	/**
	 * The items of an exam: per department a group row (SFZH "1") followed by its items (SFZH
	 * "0") with the same ZHBH; [] under the same rule as the summary.
	 */
	private static JsonArray examItems(JsonObject data, String tjbh, String name) {
		JsonObject[] found = exam(data, tjbh, name);
		JsonArray reply = new JsonArray();
		if (found == null) {
			return reply;
		}
		JsonObject exam = found[1];
		int order = 0;
		for (JsonElement g : exam.getAsJsonArray("groups")) {
			JsonObject group = g.getAsJsonObject();
			JsonObject head = new JsonObject();
			head.addProperty("XMBH", text(group, "ZHBH"));
			head.addProperty("XMMC", text(group, "KSMC"));
			head.addProperty("JG", "");
			head.addProperty("XMDW", "");
			head.addProperty("CKFW", "");
			head.addProperty("YCBZ", "0");
			head.addProperty("YCTS", "");
			reply.add(examRow(exam, group, head, "1", ++order));
			for (JsonElement i : group.getAsJsonArray("items")) {
				reply.add(examRow(exam, group, i.getAsJsonObject(), "0", ++order));
			}
		}
		return reply;
	}

	private static JsonObject examRow(JsonObject exam, JsonObject group, JsonObject item,
			String sfzh, int order) {
		JsonObject row = new JsonObject();
		row.addProperty("TJBH", text(exam, "TJBH"));
		for (String key : new String[] { "XMBH", "XMMC", "JG", "XMDW", "CKFW", "YCBZ", "YCTS" }) {
			row.addProperty(key, text(item, key));
		}
		row.addProperty("ZHBH", text(group, "ZHBH"));
		row.addProperty("SFZH", sfzh);
		row.addProperty("XSSX", String.valueOf(order));
		row.addProperty("KSBM", text(group, "KSBM"));
		row.addProperty("JCRQ", text(exam, "TJRQ"));
		row.addProperty("KSMC", text(group, "KSMC"));
		return row;
	}

	// ------------------------------------------------------------ inpatient

	private static JsonObject notFound() {
		JsonObject reply = new JsonObject();
		reply.addProperty("rc", "-1");
		reply.addProperty("ws_message", "未找到记录");
		return reply;
	}

	private static JsonObject patient(JsonObject data, String zyno) {
		JsonObject[] found = admission(data, zyno);
		if (found == null) {
			return notFound();
		}
		JsonObject card = found[0], adm = found[1];
		JsonObject reply = new JsonObject();
		reply.addProperty("rc", "0");
		reply.addProperty("ws_message", "查询成功");
		reply.addProperty("id", text(adm, "id"));
		reply.addProperty("zyno", zyno);
		reply.addProperty("jzcardno", text(card, "cid"));
		reply.addProperty("properties", text(adm, "properties"));
		reply.addProperty("idcardno", text(card, "idcard"));
		reply.addProperty("name", text(card, "name"));
		reply.addProperty("sex", text(card, "sex"));
		reply.addProperty("birthday", text(card, "birthday"));
		for (String key : new String[] { "deptcode", "deptname", "bedno", "indate", "outstate",
				"outdate" }) {
			reply.addProperty(key, text(adm, key));
		}
		reply.addProperty("balance", money(deposits(adm, null).subtract(fees(adm, null, null))));
		return reply;
	}

	/** Binds an admission number to a card (the ID-card number the app sends). */
	private static JsonObject bind(JsonObject data, String zyno, String cardid) {
		JsonObject reply = new JsonObject();
		if (admission(data, zyno) == null) {
			reply.addProperty("code", "-1");
			return reply;
		}
		data.getAsJsonObject("bindings").addProperty(zyno, cardid);
		reply.addProperty("code", "0");
		return reply;
	}

	/** The fees of the whole stay, by type, with the deposits and the balance. */
	private static JsonObject feeCollect(JsonObject data, String zyno) {
		JsonObject[] found = admission(data, zyno);
		if (found == null) {
			return notFound();
		}
		JsonObject card = found[0], adm = found[1];
		JsonObject reply = new JsonObject();
		reply.addProperty("rc", "0");
		reply.addProperty("ws_message", "查询成功");
		reply.addProperty("name", text(card, "name"));
		for (String key : new String[] { "deptname", "gftype", "indate", "outdate" }) {
			reply.addProperty(key, text(adm, key));
		}
		BigDecimal total = fees(adm, null, null);
		BigDecimal paid = deposits(adm, null);
		reply.addProperty("totalfee", money(total));
		reply.addProperty("balance", money(paid.subtract(total)));
		for (Map.Entry<String, String> type : FEE_KEYS.entrySet()) {
			reply.addProperty(type.getValue(), money(fees(adm, null, type.getKey())));
		}
		reply.addProperty("preliminaryfee", money(paid));
		return reply;
	}

	private static JsonArray feeHistory(JsonObject data, String zyno) {
		JsonArray reply = new JsonArray();
		JsonObject[] found = admission(data, zyno);
		if (found == null) {
			return reply;
		}
		for (JsonElement e : found[1].getAsJsonArray("deposits")) {
			JsonObject deposit = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			row.addProperty("cardno", text(found[0], "cid"));
			row.addProperty("jydate", text(deposit, "jydate"));
			row.addProperty("lsh", text(deposit, "lsh"));
			row.addProperty("lx", text(deposit, "lx"));
			row.addProperty("money", text(deposit, "money"));
			row.addProperty("name", text(found[0], "name"));
			reply.add(row);
		}
		return reply;
	}

	/** The bill of one day of the stay: that day's fees, the fees and deposits so far. */
	private static JsonObject dayBill(JsonObject data, String zyno, String date) {
		JsonObject[] found = admission(data, zyno);
		if (found == null) {
			return notFound();
		}
		JsonObject card = found[0], adm = found[1];
		if (!inStay(adm, date)) {
			JsonObject reply = new JsonObject();
			reply.addProperty("rc", "-1");
			reply.addProperty("ws_message", "该日期不在住院期间");
			return reply;
		}
		BigDecimal day = BigDecimal.ZERO, selfPaid = BigDecimal.ZERO;
		for (JsonObject item : items(adm, date)) {
			day = day.add(amount(item));
			if (item.get("zf").getAsBoolean()) {
				selfPaid = selfPaid.add(amount(item));
			}
		}
		BigDecimal total = fees(adm, date, null);
		BigDecimal paid = deposits(adm, date);
		JsonObject reply = new JsonObject();
		reply.addProperty("rc", "0");
		reply.addProperty("ws_message", "查询成功");
		reply.addProperty("zyno", zyno);
		reply.addProperty("name", text(card, "name"));
		reply.addProperty("jfdate", date);
		reply.addProperty("daytotalfee", money(day));
		reply.addProperty("totalfee", money(total));
		reply.addProperty("daybalance", money(paid.subtract(total)));
		reply.addProperty("preliminaryfee", money(paid));
		reply.addProperty("zftotalfee", money(selfPaid));
		return reply;
	}

	private static JsonArray dayItems(JsonObject data, String zyno, String date) {
		JsonArray reply = new JsonArray();
		JsonObject[] found = admission(data, zyno);
		if (found == null) {
			return reply;
		}
		for (JsonObject item : items(found[1], date)) {
			JsonObject row = new JsonObject();
			row.addProperty("account", text(item, "account"));
			row.addProperty("feename", text(item, "feename"));
			row.addProperty("feetype", text(item, "feetype"));
			row.addProperty("jzdate", date);
			row.addProperty("money", money(amount(item)));
			row.addProperty("price", text(item, "price"));
			row.addProperty("separator", item.get("zf").getAsBoolean() ? "自费" : "");
			row.addProperty("standard", text(item, "standard"));
			row.addProperty("unit", text(item, "unit"));
			reply.add(row);
		}
		return reply;
	}

	/** The card and the admission of an admission number, or null. */
	private static JsonObject[] admission(JsonObject data, String zyno) {
		for (JsonElement c : data.getAsJsonArray("cards")) {
			for (JsonElement a : c.getAsJsonObject().getAsJsonArray("admissions")) {
				if (text(a.getAsJsonObject(), "zyno").equals(zyno)) {
					return new JsonObject[] { c.getAsJsonObject(), a.getAsJsonObject() };
				}
			}
		}
		return null;
	}

	private static boolean inStay(JsonObject adm, String date) {
		String in = text(adm, "indate"), out = text(adm, "outdate");
		return date.length() == 10 && date.compareTo(in.substring(0, 10)) >= 0
				&& (out.length() < 10 || date.compareTo(out.substring(0, 10)) <= 0);
	}

	/** The fee items of one day. */
	private static List<JsonObject> items(JsonObject adm, String date) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement d : adm.getAsJsonArray("days")) {
			if (text(d.getAsJsonObject(), "date").equals(date)) {
				for (JsonElement i : d.getAsJsonObject().getAsJsonArray("items")) {
					list.add(i.getAsJsonObject());
				}
			}
		}
		return list;
	}

	/** The fees up to and including a day (null: the whole stay), of one type (null: all). */
	private static BigDecimal fees(JsonObject adm, String upTo, String type) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonElement d : adm.getAsJsonArray("days")) {
			if (upTo != null && text(d.getAsJsonObject(), "date").compareTo(upTo) > 0) {
				continue;
			}
			for (JsonElement i : d.getAsJsonObject().getAsJsonArray("items")) {
				if (type == null || text(i.getAsJsonObject(), "feetype").equals(type)) {
					sum = sum.add(amount(i.getAsJsonObject()));
				}
			}
		}
		return sum;
	}

	/** The deposits paid up to and including a day (null: all). */
	private static BigDecimal deposits(JsonObject adm, String upTo) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonElement e : adm.getAsJsonArray("deposits")) {
			JsonObject deposit = e.getAsJsonObject();
			if (upTo == null || text(deposit, "jydate").substring(0, 10).compareTo(upTo) <= 0) {
				sum = sum.add(new BigDecimal(text(deposit, "money")));
			}
		}
		return sum;
	}

	private static BigDecimal amount(JsonObject item) {
		return new BigDecimal(text(item, "price")).multiply(new BigDecimal(text(item, "account")));
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	// ------------------------------------------------------------ data

	private static JsonObject card(JsonObject data, String cid) {
		for (JsonElement c : data.getAsJsonArray("cards")) {
			if (text(c.getAsJsonObject(), "cid").equals(cid)) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

}
