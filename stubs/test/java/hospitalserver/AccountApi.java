/*
 * Serves the hospital server's account calls from the JSON tree in s.data, which register fills
 * from accounts.json plus an empty smsCodes object. Every handler reads and edits that tree in
 * place, so accounts, bound devices and codes carry over from one call to the next. Login, adding
 * a family card, ChangeInfo, Changepersoninfo and RetrievePassword each need a Verification call
 * first, because each of them uses up the phone's code through useCode. A wrong code is left in
 * place, while a matching but stale code is used up and still refused. Creating a new main account
 * (topcardid empty) needs no code.
 */
package hospitalserver;

import static hospitalserver.HospitalServer.text;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Accounts, their cards (the main card and family members) and the SMS codes, from accounts.json.
 * <p>
 * "accounts" holds each account's login phone, password, device id ("imei", "" while no device is
 * bound: the first device that asks for a login code is bound) and "cards", the main card first.
 * The account's phone follows its main card's phone. "clinicCards" is the hospital's patient
 * register that idPerson_new checks a clinic card ("cid") and a name against; a card of the
 * register is registered once one of the accounts' cards holds it (its "sid" is the patient's HIS
 * id, "patientId", which is the clinic card's number, as the app sends either to the payment calls).
 * <p>
 * Verification makes a six-digit code for the phone, prints it (the SMS gateway is a device this
 * machine lacks; tests read it through {@link #lastCode}) and keeps it under "smsCodes" for the
 * next check, which uses it up. A code is stale after ten minutes; a new request while an unused
 * code is under a minute old is refused as too frequent.
 */
public class AccountApi {

	static final String ACCOUNTS = "accounts";
	static final String CLINIC_CARDS = "clinicCards";
	static final String CODES = "smsCodes";
	private static final long CODE_LIFE = 10 * 60 * 1000L;
	private static final long CODE_INTERVAL = 60 * 1000L;
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(HospitalServer s) {
		for (Map.Entry<String, JsonElement> e : HospitalServer.seed("accounts.json").entrySet()) {
			s.data.add(e.getKey(), e.getValue());
		}
		s.data.add(CODES, new JsonObject());
		s.handle("login", f -> login(s, f));
		s.handle("Verification", f -> verification(s, f));
		s.handle("idPerson_new", f -> idPerson(s, f.get("chk"), f.get("name")));
		s.handle("yzpass", f -> yzpass(s, f.get("phone"), f.get("password")));
		s.handle("register", f -> register(s, f));
		s.handle("ChangeInfo", f -> changeInfo(s, f));
		s.handle("Changepersoninfo", f -> changePersonInfo(s, f));
		s.handle("Deletepersoninfo", f -> delete(s, f.get("cardid")));
		s.handle("RetrievePassword", f -> retrievePassword(s, f));
		s.handle("changepassword", f -> changePassword(s, f.get("cardid"), f.get("password")));
	}

	/** The last code made for a phone and not yet used, or null (what the SMS would show). */
	public static String lastCode(HospitalServer s, String phone) {
		synchronized (s) {
			JsonObject sent = s.data.getAsJsonObject(CODES).getAsJsonObject(phone);
			return sent == null ? null : sent.get("code").getAsString();
		}
	}

	/** The account of a login phone, or null. */
	public static JsonObject account(HospitalServer s, String phone) {
		for (JsonElement e : s.data.getAsJsonArray(ACCOUNTS)) {
			if (text(e.getAsJsonObject(), "phone").equals(phone)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The account holding a card (main or family) with the ID-card number, or null. */
	static JsonObject accountOfCard(HospitalServer s, String cardid) {
		for (JsonElement e : s.data.getAsJsonArray(ACCOUNTS)) {
			if (card(e.getAsJsonObject(), cardid) != null) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** An account's card with the ID-card number, or null. */
	public static JsonObject card(JsonObject account, String cardid) {
		for (JsonElement e : account.getAsJsonArray("cards")) {
			if (text(e.getAsJsonObject(), "cardid").equals(cardid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject mainCard(JsonObject account) {
		return account.getAsJsonArray("cards").get(0).getAsJsonObject();
	}

	/** True when any account holds a card with the ID-card number or the clinic card. */
	private static boolean registered(HospitalServer s, String cardid, String cid) {
		for (JsonElement a : s.data.getAsJsonArray(ACCOUNTS)) {
			for (JsonElement c : a.getAsJsonObject().getAsJsonArray("cards")) {
				JsonObject card = c.getAsJsonObject();
				if (text(card, "cardid").equals(cardid) || text(card, "cid").equals(cid)) {
					return true;
				}
			}
		}
		return false;
	}

	private static JsonObject login(HospitalServer s, HospitalServer.Form f) {
		JsonObject account = account(s, f.get("phone"));
		if (account == null || !text(account, "password").equals(f.get("password"))) {
			return reply("code", "0", "msg", "账号或密码填写错误，请检查！");
		}
		if (!useCode(s, f.get("phone"), f.get("code"))) {
			return reply("code", "0", "msg", "验证码有误，请检查！");
		}
		JsonObject reply = reply("code", "1", "msg", "");
		JsonArray data = new JsonArray();
		for (JsonElement e : account.getAsJsonArray("cards")) {
			JsonObject card = person(account, e.getAsJsonObject(), "sex");
			card.addProperty("sid", text(e.getAsJsonObject(), "sid"));
			data.add(card);
		}
		reply.add("data", data);
		return reply;
	}

	/**
	 * A card as the app stores it: the main card without "topcardid", a family card with the main
	 * card's number there; the sex under sexKey (login says "sex", Changepersoninfo "se").
	 */
	private static JsonObject person(JsonObject account, JsonObject card, String sexKey) {
		JsonObject person = new JsonObject();
		for (String key : new String[] { "cardid", "realname", "mobilephonenum", "cid", "age" }) {
			person.addProperty(key, text(card, key));
		}
		person.addProperty(sexKey, text(card, "sex"));
		if (card != mainCard(account)) {
			person.addProperty("topcardid", text(mainCard(account), "cardid"));
		}
		return person;
	}

	/**
	 * Category 1 (login) needs a registered phone on its bound device; 2 (recover on a new phone)
	 * and 5 (reset password) a registered phone, 5 with the main card's number; 3 (add a family
	 * member) and 4 (edit a person) any mobile number. Errors go in "codr" (read by login) and
	 * "cardid" (read by the other screens).
	 */
	private static JsonObject verification(HospitalServer s, HospitalServer.Form f) {
		String phone = f.get("phone");
		String category = f.get("category");
		if (!phone.matches("1\\d{10}")) {
			return reply("codr", "-3", "cardid", "-3");
		}
		JsonObject account = account(s, phone);
		if (category.equals("1") || category.equals("2") || category.equals("5")) {
			if (account == null || category.equals("5")
					&& !text(mainCard(account), "cardid").equals(f.get("cardid"))) {
				return reply("codr", "-7", "cardid", "-7");
			}
		}
		if (category.equals("1")) {
			if (text(account, "imei").isEmpty()) {
				account.addProperty("imei", f.get("imei"));
			} else if (!sameDevice(text(account, "imei"), f.get("imei"))) {
				return reply("codr", "-1", "cardid", "-1");
			}
		}
		JsonObject codes = s.data.getAsJsonObject(CODES);
		JsonObject sent = codes.getAsJsonObject(phone);
		if (sent != null && System.currentTimeMillis() - sent.get("time").getAsLong() < CODE_INTERVAL) {
			JsonObject reply = new JsonObject();
			reply.addProperty("codr", -1);
			return reply;
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JsonObject made = new JsonObject();
		made.addProperty("code", code);
		made.addProperty("time", System.currentTimeMillis());
		codes.add(phone, made);
		System.out.println("SMS to " + phone + ": verification code " + code);
		return reply("codr", "0");
	}

	/** Uses up the phone's code when it is the one given and still fresh. */
	private static boolean useCode(HospitalServer s, String phone, String code) {
		JsonObject codes = s.data.getAsJsonObject(CODES);
		JsonObject sent = codes.getAsJsonObject(phone);
		if (sent == null || code.isEmpty() || !text(sent, "code").equals(code)) {
			return false;
		}
		codes.remove(phone);
		return System.currentTimeMillis() - sent.get("time").getAsLong() < CODE_LIFE;
	}

	/**
	 * register and Changepersoninfo send the device id as the phone reads it; Verification sends
	 * CommonHelper.getMid, its MD5 in hex.
	 */
	private static boolean sameDevice(String stored, String sent) {
		return stored.equals(sent) || md5(stored).equals(sent);
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The patient of a clinic card when the name is the one on the register. */
	private static JsonObject idPerson(HospitalServer s, String cid, String name) {
		for (JsonElement e : s.data.getAsJsonArray(CLINIC_CARDS)) {
			JsonObject patient = e.getAsJsonObject();
			if (!text(patient, "cid").equals(cid)) {
				continue;
			}
			if (!text(patient, "name").equals(name)) {
				return reply("code", "-1", "msg", "就诊卡号与姓名不符，请检查！");
			}
			JsonObject date = new JsonObject();
			date.add("inhospPatient", inhospPatient(patient));
			JsonObject reply = reply("code", "0", "msg", "");
			reply.add("date", date);
			return reply;
		}
		return reply("code", "-1", "msg", "就诊卡号不存在，请检查！");
	}

	/** A patient of the register as the hospital's system describes it ("inhospPatient"). */
	static JsonObject inhospPatient(JsonObject patient) {
		JsonObject found = new JsonObject();
		for (String key : new String[] { "patientId", "phone", "kind" }) {
			found.addProperty(key, text(patient, key));
		}
		found.addProperty("patientName", text(patient, "name"));
		found.add("paper", reply("paperNo", text(patient, "paperNo")));
		return found;
	}

	private static JsonObject yzpass(HospitalServer s, String phone, String password) {
		JsonObject account = account(s, phone);
		boolean match = account != null && text(account, "password").equals(password);
		return reply("data", match ? text(mainCard(account), "cardid") : "");
	}

	/** A main account (topcardid "") or a family card of the account whose main card is topcardid. */
	private static JsonObject register(HospitalServer s, HospitalServer.Form f) {
		String phone = f.get("mobilephonenum");
		String topcardid = f.get("topcardid");
		JsonObject account = null;
		if (topcardid.isEmpty()) {
			if (account(s, phone) != null) {
				return reply("msg", "-2");
			}
		} else {
			account = accountOfCard(s, topcardid);
			if (account == null || !text(mainCard(account), "cardid").equals(topcardid)) {
				return reply("msg", "0");
			}
		}
		if (registered(s, f.get("cardid"), f.get("cid"))) {
			return reply("msg", "-2");
		}
		if (account != null && !useCode(s, phone, f.get("code"))) {
			return reply("msg", "-1");
		}
		JsonObject card = new JsonObject();
		card.addProperty("cardid", f.get("cardid"));
		card.addProperty("realname", f.get("realname"));
		card.addProperty("sex", f.get("sex"));
		card.addProperty("age", f.get("age"));
		card.addProperty("mobilephonenum", phone);
		card.addProperty("cid", f.get("cid"));
		card.addProperty("sid", f.get("sid"));
		if (account == null) {
			account = new JsonObject();
			account.addProperty("phone", phone);
			account.addProperty("password", f.get("password"));
			account.addProperty("imei", f.get("imei"));
			account.add("cards", new JsonArray());
			s.data.getAsJsonArray(ACCOUNTS).add(account);
		}
		account.getAsJsonArray("cards").add(card);
		return reply("msg", "1");
	}

	/** A person's phone, sex and age; a main card's new phone becomes the account's login phone. */
	private static JsonObject changeInfo(HospitalServer s, HospitalServer.Form f) {
		String phone = f.get("mobilephonenum");
		JsonObject account = accountOfCard(s, f.get("cardid"));
		if (account == null) {
			return reply("msg", "0");
		}
		JsonObject card = card(account, f.get("cardid"));
		JsonObject owner = account(s, phone);
		if (owner != null && owner != account) {
			return reply("msg", "-2");
		}
		if (!useCode(s, phone, f.get("code"))) {
			return reply("msg", "-1");
		}
		card.addProperty("mobilephonenum", phone);
		card.addProperty("sex", f.get("sex"));
		card.addProperty("age", f.get("age"));
		if (card == mainCard(account)) {
			account.addProperty("phone", phone);
		}
		return reply("msg", "1");
	}

	/**
	 * Binds the account of the phone to the device that sends this, when name, ID card and clinic
	 * card are its main card's; sets its password, sex and age; replies its persons.
	 */
	private static JsonArray changePersonInfo(HospitalServer s, HospitalServer.Form f) {
		JsonObject account = account(s, f.get("mobilephonenum"));
		JsonObject main = account == null ? null : mainCard(account);
		JsonArray reply = new JsonArray();
		if (main == null || !text(main, "cardid").equals(f.get("cardid"))
				|| !text(main, "realname").equals(f.get("realname"))
				|| !text(main, "cid").equals(f.get("cid"))) {
			reply.add(reply("msg", "-2"));
			return reply;
		}
		if (!useCode(s, f.get("mobilephonenum"), f.get("code"))) {
			reply.add(reply("msg", "-1"));
			return reply;
		}
		account.addProperty("imei", f.get("imei"));
		account.addProperty("password", f.get("password"));
		main.addProperty("sex", f.get("sex"));
		main.addProperty("age", f.get("age"));
		for (JsonElement e : account.getAsJsonArray("cards")) {
			reply.add(person(account, e.getAsJsonObject(), "se"));
		}
		return reply;
	}

	/** Removes a family card; a main card or an unknown one is kept ("cardid" ""). */
	private static JsonObject delete(HospitalServer s, String cardid) {
		JsonObject account = accountOfCard(s, cardid);
		if (account == null || mainCard(account) == card(account, cardid)) {
			return reply("cardid", "");
		}
		account.getAsJsonArray("cards").remove(card(account, cardid));
		return reply("cardid", cardid);
	}

	/** Resets the password to 123456 when the phone, main card, clinic card and code agree. */
	private static JsonObject retrievePassword(HospitalServer s, HospitalServer.Form f) {
		String phone = f.get("mobilephonenum");
		JsonObject account = account(s, phone);
		if (account == null || !text(mainCard(account), "cardid").equals(f.get("cardid"))
				|| !text(mainCard(account), "cid").equals(f.get("cid"))
				|| !useCode(s, phone, f.get("v_code"))) {
			return reply("msg", "-1");
		}
		account.addProperty("password", "123456");
		JsonObject reply = new JsonObject();
		reply.addProperty("msg", 1);
		return reply;
	}

	private static JsonObject changePassword(HospitalServer s, String cardid, String password) {
		JsonObject account = accountOfCard(s, cardid);
		if (account == null || !text(mainCard(account), "cardid").equals(cardid) || password.isEmpty()) {
			return reply("msg", "-1");
		}
		account.addProperty("password", password);
		return reply("msg", "1");
	}

	/** An object of the names and string values given in turn. */
	private static JsonObject reply(String... namesAndValues) {
		JsonObject reply = new JsonObject();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			reply.addProperty(namesAndValues[i], namesAndValues[i + 1]);
		}
		return reply;
	}

}
