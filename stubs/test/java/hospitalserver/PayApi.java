package hospitalserver;

import static hospitalserver.HospitalServer.text;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The outpatient payment calls, from pay.json (kept under s.data "pay"): the patients' charge items
 * by HIS id (item "itemtype" 1 or prescription 2) and the orders. The patients (HIS id, kind:
 * "自费" self-pay or another) are those of the accounts' register (accounts.json "clinicCards").
 * yl opens an order ("N", not paid) for chosen unpaid items of a self-pay patient whose amount
 * in fen matches them; upPay records the UnionPay result of an order, kept as "upPay" ("1" paid:
 * "Y" with an invoice number and a queue number; "2"/"3": "N"). An item is paid when an order
 * holding it is "Y"; payid, pay, getPayOptions and getUnPayOption answer from that.
 */
class PayApi {

	private static final String SELF_PAY = "自费";

	static void register(HospitalServer s) {
		s.data.add("pay", HospitalServer.seed("pay.json"));
		JsonObject pay = s.data.getAsJsonObject("pay");
		s.handle("id_person", f -> person(s, f.get("chk")));
		s.handle("getPayOptions", f -> payOptions(pay, f.get("hisid")));
		s.handle("getUnPayOption", f -> unpaid(pay, f.get("xmdh"), f.get("cfdh")));
		s.handle("yl", f -> openOrder(s, pay, f));
		s.handle("upPay", f -> record(pay, f.get("type"), f.get("tn")));
		s.handle("payid", f -> lines(pay, f.get("hisid"), f.get("tn")));
		s.handle("pay", f -> history(pay, f.get("hisid")));
		s.handle("getTradingResult", f -> tradingResult(pay, f.get("hisid"), f.get("tn")));
	}

	/** The patient of a HIS id; an unknown id has an empty kind. */
	private static JsonObject person(HospitalServer s, String hisid) {
		JsonObject patient = patient(s, hisid);
		JsonObject unknown = new JsonObject();
		unknown.addProperty("kind", "");
		JsonObject reply = new JsonObject();
		reply.add("inhospPatient", patient == null ? unknown : AccountApi.inhospPatient(patient));
		return reply;
	}

	/** The patient's items that no paid order holds. */
	private static JsonArray payOptions(JsonObject pay, String hisid) {
		JsonArray reply = new JsonArray();
		for (JsonElement e : pay.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject();
			if (text(item, "hisid").equals(hisid) && !isPaid(pay, item)) {
				JsonObject row = new JsonObject();
				row.addProperty("itemname", text(item, "itemname"));
				row.addProperty("number", text(item, "number"));
				row.addProperty("totalmoney", text(item, "totalmoney"));
				row.addProperty("itemtype", item.get("itemtype").getAsInt());
				row.addProperty("projecttype", text(item, "projecttype"));
				reply.add(row);
			}
		}
		return reply;
	}

	/** Of the item and prescription numbers asked about, those that exist and are not paid. */
	private static JsonObject unpaid(JsonObject pay, String xmdh, String cfdh) {
		List<String> items = split(xmdh);
		List<String> prescriptions = split(cfdh);
		JsonObject reply = new JsonObject();
		if (items.isEmpty() && prescriptions.isEmpty()) {
			reply.addProperty("code", "0");
			reply.addProperty("msg", "未选择缴费项目");
			return reply;
		}
		JsonObject date = new JsonObject();
		date.addProperty("xmdh", String.join(",", unpaidOf(pay, items, 1)));
		date.addProperty("cfdh", String.join(",", unpaidOf(pay, prescriptions, 2)));
		reply.addProperty("code", "1");
		reply.addProperty("msg", "");
		reply.add("date", date);
		return reply;
	}

	private static List<String> unpaidOf(JsonObject pay, List<String> numbers, int itemtype) {
		List<String> out = new ArrayList<String>();
		for (String number : numbers) {
			JsonObject item = item(pay, number, itemtype);
			if (item != null && !isPaid(pay, item)) {
				out.add(number);
			}
		}
		return out;
	}

	/**
	 * Opens an order of the chosen items for a self-pay patient: every item must be the patient's
	 * and unpaid, and orderAmount (fen, digits only) must be their sum. A request with no items
	 * is a UnionPay test order (the demo screen's): it only needs an amount, and pays nothing.
	 */
	private static JsonObject openOrder(HospitalServer s, JsonObject pay, HospitalServer.Form f) {
		String hisid = f.get("hisid");
		List<String> items = split(f.get("as_xmdhs"));
		List<String> prescriptions = split(f.get("as_cfdhs"));
		String amount = f.get("orderAmount");
		if (!amount.matches("\\d+") || Long.parseLong(amount) <= 0) {
			return reply("1", "金额格式有误");
		}
		if (!items.isEmpty() || !prescriptions.isEmpty()) {
			JsonObject patient = patient(s, hisid);
			if (patient == null) {
				return reply("1", "未找到病人");
			}
			if (!SELF_PAY.equals(text(patient, "kind"))) {
				return reply("1", "非自费病人暂不能在线缴费");
			}
			long sum = 0;
			for (int type = 1; type <= 2; type++) {
				for (String number : type == 1 ? items : prescriptions) {
					JsonObject item = item(pay, number, type);
					if (item == null || !text(item, "hisid").equals(hisid) || isPaid(pay, item)) {
						return reply("1", "缴费项目不存在或已缴费：" + number);
					}
					sum += fen(text(item, "totalmoney"));
				}
			}
			if (sum != Long.parseLong(amount)) {
				return reply("1", "金额不符");
			}
		}
		int n = pay.get("nextOrder").getAsInt();
		pay.addProperty("nextOrder", n + 1);
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String tn = time + String.format("%07d", n);
		JsonObject order = new JsonObject();
		order.addProperty("tn", tn);
		order.addProperty("hisid", hisid);
		order.addProperty("time", time);
		order.addProperty("amount", Long.parseLong(amount));
		order.add("xmdhs", array(items));
		order.add("cfdhs", array(prescriptions));
		order.addProperty("status", "N");
		order.addProperty("upPay", "");
		order.addProperty("fph", "");
		order.addProperty("qn", "");
		pay.getAsJsonArray("orders").add(order);
		JsonObject date = new JsonObject();
		date.addProperty("tn", tn);
		JsonObject reply = reply("0", "");
		reply.add("date", date);
		return reply;
	}

	/** Records the UnionPay result of an order: "1" paid, "2" failed, "3" cancelled. */
	private static JsonObject record(JsonObject pay, String type, String tn) {
		JsonObject order = find(pay.getAsJsonArray("orders"), "tn", tn);
		if (order == null) {
			return reply("-1", "订单不存在");
		}
		if ("1".equals(type)) {
			if (!"Y".equals(text(order, "status"))) {
				int invoice = pay.get("nextInvoice").getAsInt();
				pay.addProperty("nextInvoice", invoice + 1);
				order.addProperty("status", "Y");
				order.addProperty("fph", "FP000" + invoice);
				order.addProperty("qn", String.format("A%03d", paidCount(pay)));
			}
		} else if ("2".equals(type) || "3".equals(type)) {
			if (!"Y".equals(text(order, "status"))) {
				order.addProperty("status", "N");
			}
		} else {
			return reply("-1", "支付结果有误");
		}
		order.addProperty("upPay", type);
		JsonObject reply = reply("0", "");
		reply.addProperty("result", text(order, "status"));
		return reply;
	}

	/** The lines of the patient's order tn, each with the order's status. */
	private static JsonArray lines(JsonObject pay, String hisid, String tn) {
		JsonArray reply = new JsonArray();
		JsonObject order = find(pay.getAsJsonArray("orders"), "tn", tn);
		if (order == null || !text(order, "hisid").equals(hisid)) {
			return reply;
		}
		for (int type = 1; type <= 2; type++) {
			for (JsonElement number : order.getAsJsonArray(type == 1 ? "xmdhs" : "cfdhs")) {
				JsonObject item = item(pay, number.getAsString(), type);
				JsonObject row = new JsonObject();
				row.addProperty("Number", number.getAsString());
				row.addProperty("Itemtype", type);
				row.addProperty("Totalmoney", text(item, "totalmoney"));
				row.addProperty("Itemname", text(item, "itemname"));
				row.addProperty("Trading_result", text(order, "status"));
				row.addProperty("Qn", text(order, "qn"));
				row.addProperty("Fph", text(order, "fph"));
				reply.add(row);
			}
		}
		return reply;
	}

	/** The patient's orders, newest first. */
	private static JsonArray history(JsonObject pay, String hisid) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : pay.getAsJsonArray("orders")) {
			JsonObject order = e.getAsJsonObject();
			if (!hisid.isEmpty() && text(order, "hisid").equals(hisid)) {
				JsonObject row = new JsonObject();
				row.addProperty("Selfmoney", BigDecimal.valueOf(order.get("amount").getAsLong(), 2).toPlainString());
				row.addProperty("OrderTime", text(order, "time"));
				row.addProperty("Tn", text(order, "tn"));
				row.addProperty("As_zt", text(order, "status"));
				rows.add(row);
			}
		}
		rows.sort((a, b) -> text(b, "Tn").compareTo(text(a, "Tn")));
		JsonArray reply = new JsonArray();
		rows.forEach(reply::add);
		return reply;
	}

	private static JsonObject tradingResult(JsonObject pay, String hisid, String tn) {
		JsonObject order = find(pay.getAsJsonArray("orders"), "tn", tn);
		if (order == null || !text(order, "hisid").equals(hisid)) {
			return reply("-1", "订单不存在");
		}
		JsonObject reply = reply("0", "");
		reply.addProperty("result", text(order, "status"));
		return reply;
	}

	/** The patient of the register with the HIS id, or null. */
	private static JsonObject patient(HospitalServer s, String hisid) {
		return find(s.data.getAsJsonArray(AccountApi.CLINIC_CARDS), "patientId", hisid);
	}

	/** True when a paid order holds the item. */
	private static boolean isPaid(JsonObject pay, JsonObject item) {
		String key = item.get("itemtype").getAsInt() == 1 ? "xmdhs" : "cfdhs";
		for (JsonElement e : pay.getAsJsonArray("orders")) {
			JsonObject order = e.getAsJsonObject();
			if ("Y".equals(text(order, "status"))
					&& order.getAsJsonArray(key).contains(item.get("number"))) {
				return true;
			}
		}
		return false;
	}

	private static int paidCount(JsonObject pay) {
		int count = 0;
		for (JsonElement e : pay.getAsJsonArray("orders")) {
			if ("Y".equals(text(e.getAsJsonObject(), "status"))) {
				count++;
			}
		}
		return count;
	}

	private static JsonObject item(JsonObject pay, String number, int itemtype) {
		for (JsonElement e : pay.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject();
			if (text(item, "number").equals(number) && item.get("itemtype").getAsInt() == itemtype) {
				return item;
			}
		}
		return null;
	}

	private static long fen(String yuan) {
		return new BigDecimal(yuan).movePointRight(2).longValueExact();
	}

	private static JsonObject reply(String code, String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("msg", msg);
		return reply;
	}

	private static List<String> split(String numbers) {
		List<String> out = new ArrayList<String>();
		for (String n : numbers.split(",")) {
			if (!n.trim().isEmpty()) {
				out.add(n.trim());
			}
		}
		return out;
	}

	private static JsonArray array(List<String> values) {
		JsonArray out = new JsonArray();
		values.forEach(out::add);
		return out;
	}

	private static JsonObject find(JsonArray rows, String key, String value) {
		for (JsonElement e : rows) {
			if (text(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

}
