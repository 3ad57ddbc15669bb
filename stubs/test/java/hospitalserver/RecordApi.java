package hospitalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The health records the app sends: blood pressure ("hypertension") and blood sugar
 * ("diabetesmellitus"). Each record is kept per card under s.data "records" / call / cardid, in
 * the order received; a record sent again with the same local "_id" replaces the earlier one.
 * A record with no card, or without its required readings as numbers, is not stored and gets no
 * reply (the app then keeps it as saved but not synced).
 */
class RecordApi {

	static void register(HospitalServer s) {
		s.handle("hypertension", f -> store(s, "hypertension", f,
				new String[] { "_id", "rq", "time", "SBP", "DBP", "heartRate", "desc", "type", "createtime" },
				"SBP", "DBP", "heartRate"));
		s.handle("diabetesmellitus", f -> store(s, "diabetesmellitus", f,
				new String[] { "_id", "rq", "time", "diabetesmellitus", "weight", "desc", "type", "createtime" },
				"diabetesmellitus", "weight"));
	}

	/** The records of one call held for a card (created empty). */
	static JsonArray records(HospitalServer s, String call, String cardid) {
		JsonObject all = s.data.getAsJsonObject("records");
		if (all == null) {
			all = new JsonObject();
			s.data.add("records", all);
		}
		JsonObject byCard = all.getAsJsonObject(call);
		if (byCard == null) {
			byCard = new JsonObject();
			all.add(call, byCard);
		}
		JsonArray list = byCard.getAsJsonArray(cardid);
		if (list == null) {
			list = new JsonArray();
			byCard.add(cardid, list);
		}
		return list;
	}

	private static JsonObject store(HospitalServer s, String call, HospitalServer.Form f,
			String[] fields, String... numbers) {
		String cardid = f.get("cardid");
		if (cardid.isEmpty() || f.get("_id").isEmpty()) {
			return null;
		}
		for (String name : numbers) {
			try {
				Double.parseDouble(f.get(name));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		JsonObject record = new JsonObject();
		for (String name : fields) {
			record.addProperty(name, f.get(name));
		}
		JsonArray list = records(s, call, cardid);
		for (int i = 0; i < list.size(); i++) {
			JsonElement old = list.get(i);
			if (old.getAsJsonObject().get("_id").getAsString().equals(f.get("_id"))) {
				list.remove(i);
				break;
			}
		}
		list.add(record);
		JsonObject reply = new JsonObject();
		reply.addProperty("code", "0");
		reply.addProperty("_id", f.get("_id"));
		reply.addProperty("count", String.valueOf(list.size()));
		return reply;
	}
}
