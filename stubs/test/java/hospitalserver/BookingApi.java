package hospitalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Appointment booking (postBookCommit) and cancelling (postBookCancel) against the schedule rows
 * of StartApi: a booking takes a place of its slot ("booked" up to "capacity"), a cancel gives it
 * back, and both mark the schedule table changed so the next sync shows the new counts. The
 * bookings are kept in "bookings" of the server's data.
 */
class BookingApi {

	static void register(HospitalServer s) {
		s.data.add("bookings", new JsonArray());
		s.handle("postBookCommit", f -> commit(s, f));
		s.handle("postBookCancel", f -> cancel(s, f.get("guid")));
	}

	private static JsonObject commit(HospitalServer s, HospitalServer.Form f) {
		String id = f.get("id"), rn = f.get("rn"), ysbm = f.get("ysbm"), rq = f.get("rq"), bc = f.get("bc");
		if (id.isEmpty() || rn.isEmpty()) {
			return reply("0", "预约信息不完整，请填写姓名和身份证号！", "");
		}
		JsonObject slot = StartApi.findSchedule(s, ysbm, rq, bc);
		if (slot == null) {
			return reply("0", "没有该医生此时段的排班！", "");
		}
		if (slot.get("tybz").getAsInt() != 0) {
			return reply("0", "该医生此时段停诊！", "");
		}
		int booked = slot.get("booked").getAsInt();
		if (booked >= slot.get("capacity").getAsInt()) {
			return reply("0", "该时段预约已满！", "");
		}
		for (JsonElement e : s.data.getAsJsonArray("bookings")) {
			JsonObject b = e.getAsJsonObject();
			if (b.get("state").getAsString().equals("booked") && b.get("id").getAsString().equals(id)
					&& b.get("ysbm").getAsString().equals(ysbm) && b.get("rq").getAsString().equals(rq)
					&& b.get("bc").getAsString().equals(bc)) {
				return reply("0", "您已预约过该时段，请勿重复预约！", "");
			}
		}
		// Queue numbers follow the places taken before the app's bookings and are never reused.
		int num = (slot.has("lastNum") ? slot.get("lastNum").getAsInt() : booked) + 1;
		slot.addProperty("lastNum", num);
		slot.addProperty("booked", booked + 1);
		StartApi.touch(s, StartApi.SCHEDULES);
		JsonArray bookings = s.data.getAsJsonArray("bookings");
		JsonObject booking = new JsonObject();
		String guid = String.format("YY%s%04d", rq.replace("-", ""), bookings.size() + 1);
		booking.addProperty("guid", guid);
		booking.addProperty("num", String.valueOf(num));
		for (String key : new String[] { "mb", "id", "rn", "ksdm", "ysbm", "rq", "bc", "mid", "mc" }) {
			booking.addProperty(key, f.get(key));
		}
		booking.addProperty("state", "booked");
		bookings.add(booking);
		return reply("1", guid, String.valueOf(num));
	}

	private static JsonObject cancel(HospitalServer s, String guid) {
		for (JsonElement e : s.data.getAsJsonArray("bookings")) {
			JsonObject b = e.getAsJsonObject();
			if (!b.get("guid").getAsString().equals(guid)) {
				continue;
			}
			if (!b.get("state").getAsString().equals("booked")) {
				return reply("0", "该预约已取消！", "");
			}
			b.addProperty("state", "cancelled");
			JsonObject slot = StartApi.findSchedule(s, b.get("ysbm").getAsString(),
					b.get("rq").getAsString(), b.get("bc").getAsString());
			if (slot != null) {
				slot.addProperty("booked", Math.max(0, slot.get("booked").getAsInt() - 1));
				StartApi.touch(s, StartApi.SCHEDULES);
			}
			return reply("1", guid, b.get("num").getAsString());
		}
		return reply("0", "没有找到该预约！", "");
	}

	private static JsonObject reply(String code, String guid, String num) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("guid", guid);
		reply.addProperty("num", num);
		return reply;
	}
}
