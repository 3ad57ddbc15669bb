package hospitalserver;

import static hospitalserver.HospitalServer.text;
import static hospitalserver.HospitalServer.number;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The online consultation: each consult (consult.json, then what sendConsult stores) holds its
 * asker's device ("mid"), department, person, whether it is public and closed, the reports the
 * doctor may read ("allowed") and its messages. A patient's message keeps the app's local row id
 * ("_id"); a doctor's reply names its doctor (a doctoruuid of seed.json) and whether
 * receiveConsult has handed it to the app ("delivered"). Photo and voice files are stored
 * decoded and served back at &lt;url&gt;/res/&lt;name&gt; and &lt;url&gt;/consults/res/&lt;name&gt;.
 * <p>
 * The doctor's side: {@link #reply} and {@link #closeByDoctor}, also reached through the
 * server's port as doctorReply (consultid, content) and doctorClose (consultid).
 */
public class ConsultApi {

	static void register(HospitalServer s) {
		s.data.add("consult", HospitalServer.seed("consult.json"));
		s.handle("getConsultList", f -> list(s, f.get("department"), number(f.get("pageindex"), 1),
				number(f.get("pagesize"), 10)));
		s.handle("getConsultByID", f -> thread(s, f.get("consultid")));
		s.handle("sendConsult", f -> send(s, f));
		s.handle("receiveConsult", f -> receive(s, f.get("consultides"), f.get("mid")));
		s.handle("closeConsult", f -> close(s, f.get("consultid")));
		s.handle("Addallow", f -> allow(s, f));
		s.handle("doctorReply", f -> reply(s, f.get("consultid"), f.get("content")));
		s.handle("doctorClose", f -> closeByDoctor(s, f.get("consultid")));
	}

	/** The consult of an id (the server's own record), or null. */
	public static JsonObject consult(HospitalServer s, String consultid) {
		for (JsonElement e : area(s).getAsJsonArray("consults")) {
			if (text(e.getAsJsonObject(), "consultid").equals(consultid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A doctor of the consult's department answers with a text; the reply as stored, or an error. */
	public static JsonObject reply(HospitalServer s, String consultid, String content) {
		synchronized (s) {
			JsonObject c = consult(s, consultid);
			if (c == null || c.get("closed").getAsBoolean() || content.isEmpty()) {
				return error(c == null ? "咨询不存在" : c.get("closed").getAsBoolean() ? "咨询已结束" : "内容为空");
			}
			JsonObject m = new JsonObject();
			m.addProperty("remoteid", nextId(s));
			m.addProperty("direct", "1");
			m.addProperty("restype", "0");
			m.addProperty("content", content);
			m.addProperty("sendtime", String.valueOf(System.currentTimeMillis()));
			JsonElement doctor = area(s).getAsJsonObject("doctors").get(text(c, "departmentname"));
			m.addProperty("doctor", doctor == null ? "D001" : doctor.getAsString());
			m.addProperty("delivered", false);
			c.getAsJsonArray("messages").add(m);
			return m;
		}
	}

	/** The doctor ends the consult; the asker's app learns it at its next receiveConsult. */
	public static JsonObject closeByDoctor(HospitalServer s, String consultid) {
		synchronized (s) {
			JsonObject c = consult(s, consultid);
			if (c == null) {
				return error("咨询不存在");
			}
			c.addProperty("closed", true);
			return ok();
		}
	}

	private static JsonObject area(HospitalServer s) {
		return s.data.getAsJsonObject("consult");
	}

	/** One page of the public consults, newest question first, of a department or of all. */
	private static JsonObject list(HospitalServer s, String department, int pageindex, int pagesize) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : area(s).getAsJsonArray("consults")) {
			JsonObject c = e.getAsJsonObject();
			if (text(c, "ispublic").equals("1")
					&& (department.isEmpty() || text(c, "departmentname").equals(department))) {
				found.add(c);
			}
		}
		found.sort(Comparator.comparingLong(ConsultApi::sendtime).reversed());
		int size = Math.max(pagesize, 1);
		JsonArray data = new JsonArray();
		for (int i = (Math.max(pageindex, 1) - 1) * size; i < found.size() && data.size() < size; i++) {
			JsonObject c = found.get(i);
			JsonObject row = new JsonObject();
			row.addProperty("consultid", text(c, "consultid"));
			row.addProperty("content", text(question(c), "content"));
			JsonObject answer = null;
			for (JsonElement m : c.getAsJsonArray("messages")) {
				if (answer == null && !text(m.getAsJsonObject(), "direct").equals("0")) {
					answer = m.getAsJsonObject();
				}
			}
			row.addProperty("outcontent", answer == null ? "" : text(answer, "content"));
			row.addProperty("sendtime", String.valueOf(sendtime(c)));
			row.addProperty("departmentname", text(c, "departmentname"));
			data.add(row);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("totalpage", (found.size() + size - 1) / size);
		reply.add("data", data);
		return reply;
	}

	/** The patient's first text message, else the first message. */
	private static JsonObject question(JsonObject c) {
		JsonArray messages = c.getAsJsonArray("messages");
		for (JsonElement m : messages) {
			JsonObject message = m.getAsJsonObject();
			if (text(message, "direct").equals("0") && text(message, "restype").equals("0")) {
				return message;
			}
		}
		return messages.get(0).getAsJsonObject();
	}

	private static long sendtime(JsonObject c) {
		return Long.parseLong(text(c.getAsJsonArray("messages").get(0).getAsJsonObject(), "sendtime"));
	}

	/** The messages of a consult in the order sent; [] for an unknown id. */
	private static JsonArray thread(HospitalServer s, String consultid) {
		JsonArray reply = new JsonArray();
		JsonObject c = consult(s, consultid);
		if (c != null) {
			for (JsonElement e : c.getAsJsonArray("messages")) {
				JsonObject m = e.getAsJsonObject();
				JsonObject row = new JsonObject();
				for (String key : new String[] { "restype", "content", "direct", "sendtime" }) {
					row.addProperty(key, text(m, key));
				}
				row.addProperty("personname", text(person(s, c, m), "personname"));
				row.addProperty("personimage", text(person(s, c, m), "personimage"));
				reply.add(row);
			}
		}
		return reply;
	}

	/** Who sent a message: the doctor of a reply (name, photo), else the asking person. */
	private static JsonObject person(HospitalServer s, JsonObject c, JsonObject m) {
		JsonObject p = new JsonObject();
		if (m.has("doctor")) {
			String uuid = text(m, "doctor");
			p.addProperty("personid", uuid);
			for (JsonElement d : s.data.getAsJsonArray("doctors")) {
				if (text(d.getAsJsonObject(), "doctoruuid").equals(uuid)) {
					p.addProperty("personname", text(d.getAsJsonObject(), "name"));
				}
			}
			p.addProperty("personimage", s.url() + "/photo?doctor=" + uuid);
		} else {
			p.addProperty("personid", text(c, "personid"));
			p.addProperty("personname", text(m, "personname"));
			p.addProperty("personimage", text(m, "personimage"));
		}
		return p;
	}

	/**
	 * Stores a patient's message (a new consult with its first one). Refused: no consult id, an
	 * unknown type, another device's consult, a closed consult, an empty text or file.
	 */
	private static JsonObject send(HospitalServer s, HospitalServer.Form f) {
		String consultid = f.get("consultid");
		int restype = number(f.get("restype"), -1);
		if (consultid.isEmpty() || restype < 0 || restype > 7) {
			return error("数据有误");
		}
		JsonObject c = consult(s, consultid);
		if (c != null && !text(c, "mid").equals(f.get("mid"))) {
			return error("不是您的咨询");
		}
		if (c != null && c.get("closed").getAsBoolean()) {
			return error("咨询已结束");
		}
		byte[] file = null;
		if (restype != 0) {
			try {
				file = Base64.getDecoder().decode(f.get("content"));
			} catch (IllegalArgumentException e) {
				file = new byte[0];
			}
		}
		if (restype == 0 ? f.get("content").isEmpty() : file.length == 0 || f.get("content_name").isEmpty()) {
			return error(restype == 0 ? "内容为空" : "文件为空");
		}
		if (c == null) {
			c = new JsonObject();
			c.addProperty("consultid", consultid);
			c.addProperty("mid", f.get("mid"));
			c.addProperty("personid", f.get("personid"));
			c.addProperty("personname", f.get("personname"));
			c.addProperty("departmentname", f.get("departmentname"));
			c.addProperty("closed", false);
			c.add("messages", new JsonArray());
			c.add("allowed", new JsonArray());
			area(s).getAsJsonArray("consults").add(c);
		}
		c.addProperty("ispublic", f.get("ispublic"));
		for (JsonElement e : c.getAsJsonArray("messages")) {
			if (text(e.getAsJsonObject(), "_id").equals(f.get("_id"))) {
				return remoteid(text(e.getAsJsonObject(), "remoteid")); // sent again: stored once
			}
		}
		JsonObject m = new JsonObject();
		String id = nextId(s);
		m.addProperty("remoteid", id);
		for (String key : new String[] { "_id", "direct", "restype", "sendtime", "duration", "personname",
				"personimage", "isallow" }) {
			m.addProperty(key, key.equals("direct") ? "0" : f.get(key));
		}
		if (file == null) {
			m.addProperty("content", f.get("content"));
		} else {
			final byte[] bytes = file;
			String name = id + "_" + f.get("content_name");
			s.handle("res/" + name, g -> bytes);
			s.handle("consults/res/" + name, g -> bytes);
			m.addProperty("content", s.url() + "/res/" + name);
			m.addProperty("size", bytes.length);
		}
		c.getAsJsonArray("messages").add(m);
		return remoteid(id);
	}

	/**
	 * The device's new replies in the consults it asks about, each handed over once, and the
	 * status of its rows: "1" answered when replies come, "-1" once the doctor has closed it.
	 */
	private static JsonObject receive(HospitalServer s, String consultides, String mid) {
		JsonArray data = new JsonArray();
		JsonArray status = new JsonArray();
		for (String consultid : consultides.split("\\|")) {
			JsonObject c = consult(s, consultid);
			if (c == null || !text(c, "mid").equals(mid)) {
				continue;
			}
			String rowStatus = null;
			for (JsonElement e : c.getAsJsonArray("messages")) {
				JsonObject m = e.getAsJsonObject();
				if (m.has("delivered") && !m.get("delivered").getAsBoolean()) {
					JsonObject row = person(s, c, m);
					row.addProperty("remoteid", text(m, "remoteid"));
					row.addProperty("consultid", consultid);
					row.addProperty("departmentname", text(c, "departmentname"));
					for (String key : new String[] { "content", "sendtime", "restype" }) {
						row.addProperty(key, text(m, key));
					}
					row.addProperty("duration", "0");
					data.add(row);
					m.addProperty("delivered", true);
					rowStatus = "1";
				}
			}
			if (c.get("closed").getAsBoolean() && !c.has("closeSent")) {
				c.addProperty("closeSent", true);
				rowStatus = "-1";
			}
			for (JsonElement e : c.getAsJsonArray("messages")) {
				if (rowStatus != null && e.getAsJsonObject().has("_id")) {
					JsonObject row = new JsonObject();
					row.addProperty("_id", text(e.getAsJsonObject(), "_id"));
					row.addProperty("status", rowStatus);
					status.add(row);
				}
			}
		}
		JsonObject reply = ok();
		reply.add("data", data);
		reply.add("close", status);
		return reply;
	}

	/** The asker ends the consult; its app closes its own rows. */
	private static JsonObject close(HospitalServer s, String consultid) {
		JsonObject c = consult(s, consultid);
		if (c == null) {
			return error("咨询不存在");
		}
		c.addProperty("closed", true);
		c.addProperty("closeSent", true);
		return ok();
	}

	/** Lets the consult's doctor read one report of the person (once). */
	private static JsonObject allow(HospitalServer s, HospitalServer.Form f) {
		JsonObject c = consult(s, f.get("consultid"));
		if (c == null || f.get("cardid").isEmpty()) {
			return error(c == null ? "咨询不存在" : "缺少身份证号");
		}
		if (!c.has("allowed")) {
			c.add("allowed", new JsonArray());
		}
		JsonObject report = new JsonObject();
		for (String key : new String[] { "cardid", "name", "phone", "physicalid", "outpatientid",
				"outpatientname", "sdt", "edt" }) {
			report.addProperty(key, f.get(key));
		}
		if (!c.getAsJsonArray("allowed").contains(report)) { // each message of the consult asks again
			c.getAsJsonArray("allowed").add(report);
		}
		return ok();
	}

	private static String nextId(HospitalServer s) {
		int id = area(s).get("nextId").getAsInt();
		area(s).addProperty("nextId", id + 1);
		return String.valueOf(id);
	}

	private static JsonObject remoteid(String id) {
		JsonObject reply = new JsonObject();
		reply.addProperty("remoteid", id);
		return reply;
	}

	private static JsonObject ok() {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", "0");
		return reply;
	}

	private static JsonObject error(String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", "-1");
		reply.addProperty("msg", msg);
		return reply;
	}


}
