package hospitalserver;

import static hospitalserver.HospitalServer.text;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The calls made at start-up: the news columns, the doctor tables of the appointment screens
 * (departments, doctors, relations, schedules, each with an update time in "tableUpdated"), the
 * drug and fee-item catalogues, the app-update check and the doctors' photos.
 * <p>
 * A schedule row in "schedules" holds a doctor ("ysbm"), a day offset from today ("day"), a shift
 * ("gzsd"), a "capacity" and a "booked" count; the reply turns them into yyrq, yysx and yyys, so a
 * booking only has to change "booked" (see {@link #findSchedule} and {@link #touch}).
 */
class StartApi {

	static final String DEPARTMENTS = "t_yyghdepartment";
	static final String DOCTORS = "t_yydoctorinfo";
	static final String RELATIONS = "t_doctorAnddepartmentRelation";
	static final String SCHEDULES = "t_schedulingtab";
	private static final String[] TABLES = { DEPARTMENTS, DOCTORS, RELATIONS, SCHEDULES };

	static void register(HospitalServer s) {
		s.handle("getColumnsList", f -> columns(s, f.get("aid")));
		s.handle("getUpdateList", f -> updateList(s, f.get("updatetimes")));
		s.handle("getDepartmentList", f -> departments(s));
		s.handle("getDoctorList", f -> doctors(s));
		s.handle("getRelationList", f -> copy(s.data.getAsJsonArray("relations"), "ysbm", "ksbm"));
		s.handle("getSchedulingtabList", f -> schedules(s));
		s.handle("getDrugInfo", f -> copy(s.data.getAsJsonArray("drugs"),
				"py", "name", "company", "standard", "price", "unit", "type"));
		s.handle("getProject", f -> copy(s.data.getAsJsonArray("projects"),
				"xmbm", "xmmc", "dw", "sfjg", "sflb", "tybz"));
		s.handle("getAppUpdate", f -> appUpdate(s));
		s.handle("photo", f -> photo(s, f.get("doctor")));
	}

	/** The schedule row of a doctor, date (yyyy-MM-dd) and shift, or null. */
	static JsonObject findSchedule(HospitalServer s, String ysbm, String yyrq, String gzsd) {
		for (JsonElement e : s.data.getAsJsonArray("schedules")) {
			JsonObject row = e.getAsJsonObject();
			if (text(row, "ysbm").equals(ysbm) && text(row, "gzsd").equals(gzsd)
					&& dateOf(row).toString().equals(yyrq)) {
				return row;
			}
		}
		return null;
	}

	/** Marks a table as changed now, so the next getUpdateList names it. */
	static void touch(HospitalServer s, String table) {
		s.data.getAsJsonObject("tableUpdated").addProperty(table, now());
	}

	/** The columns of an application id: "3" the health-news tabs, "4" the other news columns. */
	private static JsonArray columns(HospitalServer s, String aid) {
		JsonArray columns = s.data.getAsJsonObject("columns").getAsJsonArray(aid);
		return columns == null ? new JsonArray()
				: copy(columns, "name", "classid", "description", "smalllogo", "type");
	}

	/** The tables changed after the client's stamps; a missing or bad stamp counts as never. */
	private static JsonArray updateList(HospitalServer s, String updatetimes) {
		JsonObject stamps = new JsonObject();
		try {
			stamps = JsonParser.parseString(updatetimes).getAsJsonObject();
		} catch (RuntimeException e) {
			// every table is sent
		}
		JsonArray names = new JsonArray();
		for (String table : TABLES) {
			String stamp = stamps.has(table) ? text(stamps, table) : "1970-01-01";
			if (updated(s, table).compareTo(stamp) > 0) {
				names.add(table);
			}
		}
		return names;
	}

	/** A table's update time; the schedules change every day, as their dates follow today. */
	private static String updated(HospitalServer s, String table) {
		String time = text(s.data.getAsJsonObject("tableUpdated"), table);
		String midnight = LocalDate.now() + " 00:00:00";
		return table.equals(SCHEDULES) && time.compareTo(midnight) < 0 ? midnight : time;
	}

	private static JsonArray departments(HospitalServer s) {
		JsonArray reply = new JsonArray();
		for (JsonElement e : s.data.getAsJsonArray("departments")) {
			JsonObject dept = e.getAsJsonObject();
			JsonObject row = copy(dept, "officeuuid", "name", "description", "fatherofficeuuid");
			row.addProperty("doctorcount", String.valueOf(doctorCount(s, text(dept, "officeuuid"))));
			reply.add(row);
		}
		return reply;
	}

	/** The doctors related to a department or to one of its child departments. */
	private static int doctorCount(HospitalServer s, String officeuuid) {
		int count = 0;
		for (JsonElement e : s.data.getAsJsonArray("relations")) {
			String ksbm = text(e.getAsJsonObject(), "ksbm");
			JsonObject dept = find(s, "departments", "officeuuid", ksbm);
			if (ksbm.equals(officeuuid)
					|| dept != null && text(dept, "fatherofficeuuid").equals(officeuuid)) {
				count++;
			}
		}
		return count;
	}

	private static JsonArray doctors(HospitalServer s) {
		JsonArray reply = new JsonArray();
		for (JsonElement e : s.data.getAsJsonArray("doctors")) {
			JsonObject doctor = e.getAsJsonObject();
			JsonObject row = copy(doctor, "doctoruuid", "name", "qualification", "description",
					"speciality", "officeuuid", "canregister");
			row.addProperty("photo", s.url() + "/photo?doctor=" + text(doctor, "doctoruuid"));
			reply.add(row);
		}
		return reply;
	}

	/** The schedule rows with their dates counted from today and their doctors' details. */
	private static JsonArray schedules(HospitalServer s) {
		String updtime = updated(s, SCHEDULES);
		JsonArray reply = new JsonArray();
		for (JsonElement e : s.data.getAsJsonArray("schedules")) {
			JsonObject slot = e.getAsJsonObject();
			JsonObject doctor = find(s, "doctors", "doctoruuid", text(slot, "ysbm"));
			JsonObject dept = find(s, "departments", "officeuuid", text(doctor, "officeuuid"));
			LocalDate date = dateOf(slot);
			JsonObject row = new JsonObject();
			row.addProperty("yyrq", date.toString());
			row.addProperty("gzr", "星期" + "一二三四五六日".charAt(date.getDayOfWeek().getValue() - 1));
			row.addProperty("gzsd", text(slot, "gzsd"));
			row.addProperty("ksdm", text(dept, "officeuuid"));
			row.addProperty("ksmc", text(dept, "name"));
			row.addProperty("ysbm", text(doctor, "doctoruuid"));
			row.addProperty("rymc", text(doctor, "name"));
			row.addProperty("zbh", text(doctor, "zbh"));
			row.addProperty("zbm", text(doctor, "zbm"));
			row.addProperty("zc", text(doctor, "qualification"));
			row.addProperty("yysx", slot.get("capacity").getAsInt());
			row.addProperty("ghf", doctor.get("ghf").getAsDouble());
			row.addProperty("zlf", doctor.get("zlf").getAsDouble());
			row.addProperty("yyys", slot.get("booked").getAsInt());
			row.addProperty("yybm", text(slot, "yybm"));
			row.addProperty("tybz", slot.get("tybz").getAsInt());
			row.addProperty("updtime", updtime);
			reply.add(row);
		}
		return reply;
	}

	private static LocalDate dateOf(JsonObject slot) {
		return LocalDate.now().plusDays(slot.get("day").getAsInt());
	}

	private static JsonObject appUpdate(HospitalServer s) {
		JsonObject update = s.data.getAsJsonObject("update");
		JsonObject reply = new JsonObject();
		reply.addProperty("version", update.get("version").getAsInt());
		reply.addProperty("url", text(update, "url"));
		reply.addProperty("info", text(update, "info"));
		return reply;
	}

	/** A PNG portrait of a known doctor: a plain head and shoulders on a light ground. */
	private static byte[] photo(HospitalServer s, String doctoruuid) {
		if (find(s, "doctors", "doctoruuid", doctoruuid) == null) {
			return null;
		}
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xE3EEF7));
		g.fillRect(0, 0, 96, 96);
		g.setColor(Color.getHSBColor((doctoruuid.hashCode() & 0xff) / 255f, 0.45f, 0.75f));
		g.fillOval(30, 14, 36, 36);
		g.fillOval(14, 56, 68, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}

	/** The first object of a seed array whose key has the value, or null. */
	private static JsonObject find(HospitalServer s, String area, String key, String value) {
		for (JsonElement e : s.data.getAsJsonArray(area)) {
			if (text(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Each object of the array with only the keys, all as strings. */
	private static JsonArray copy(JsonArray rows, String... keys) {
		JsonArray reply = new JsonArray();
		for (JsonElement e : rows) {
			reply.add(copy(e.getAsJsonObject(), keys));
		}
		return reply;
	}

	private static JsonObject copy(JsonObject row, String... keys) {
		JsonObject copy = new JsonObject();
		for (String key : keys) {
			copy.addProperty(key, text(row, key));
		}
		return copy;
	}


	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
