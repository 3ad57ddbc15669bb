package hospitalserver;

import static hospitalserver.HospitalServer.text;
import static hospitalserver.HospitalServer.number;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * News, the medical guide and the text pages, from info.json beside seed.json:
 * <ul>
 * <li>"news": the articles of each news class id, newest first, paged by getNewsList;</li>
 * <li>"guide": the guide columns. Those with fatherid "0" are the guide's own columns
 * (getMedicalGuideColumn); a column's getjyznbyid data is its sub-columns (those whose fatherid
 * is its id) when it has any, its news "classid" for a type "3" column, else its HTML
 * "content". Column 1 is the hospital introduction;</li>
 * <li>"texts": the pages of getime by type (the guide column's id that TimesActivity is given).</li>
 * </ul>
 */
class InfoApi {
	/** Keys of a guide column as the app reads them. */
	private static final String[] COLUMN_KEYS = { "column", "fatherid", "desc", "name", "type" };
	/** Keys of an article as the app reads them. */
	private static final String[] ARTICLE_KEYS = { "subid", "name", "datetime", "author",
			"smalllogo", "description", "content" };

	static void register(HospitalServer s) {
		JsonObject info = HospitalServer.seed("info.json");
		s.handle("getNewsList", f -> newsPage(info, f.get("classid"),
				number(f.get("pageindex"), 1), number(f.get("pagesize"), 10)));
		s.handle("getMedicalGuideColumn", f -> guideColumns(info));
		s.handle("getjyznbyid", f -> column(info, f.get("columnid")));
		s.handle("getime", f -> page(info, f.get("type")));
	}

	/**
	 * One page of a class's articles: {"current","total","item"}; the page count is at least 1.
	 * A class the server does not hold has no "item".
	 */
	private static JsonObject newsPage(JsonObject info, String classid, int page, int size) {
		JsonObject reply = new JsonObject();
		JsonArray articles = info.getAsJsonObject("news").getAsJsonArray(classid);
		reply.addProperty("current", page);
		if (articles == null || page < 1 || size < 1) {
			reply.addProperty("total", 0);
			reply.addProperty("msg", "栏目不存在");
			return reply;
		}
		reply.addProperty("total", Math.max(1, (articles.size() + size - 1) / size));
		JsonArray item = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(articles.size(), page * size); i++) {
			JsonObject article = articles.get(i).getAsJsonObject();
			JsonObject copy = new JsonObject();
			for (String key : ARTICLE_KEYS) {
				copy.addProperty(key, text(article, key));
			}
			item.add(copy);
		}
		reply.add("item", item);
		return reply;
	}

	/** The guide's own columns (fatherid "0"). */
	private static JsonObject guideColumns(JsonObject info) {
		return ok(children(info, "0"));
	}

	/** A column's content: its sub-columns, its news class or its HTML; code 0 when unknown. */
	private static JsonObject column(JsonObject info, String columnid) {
		for (JsonElement e : info.getAsJsonArray("guide")) {
			JsonObject column = e.getAsJsonObject();
			if (!text(column, "columnid").equals(columnid)) {
				continue;
			}
			JsonArray children = children(info, columnid);
			if (children.size() > 0) {
				return ok(children);
			}
			JsonObject reply = ok(null);
			reply.addProperty("data", text(column, "3".equals(text(column, "type")) ? "classid" : "content"));
			return reply;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 0);
		reply.addProperty("msg", "栏目不存在");
		return reply;
	}

	/** The columns under a father id, with an int columnid. */
	private static JsonArray children(JsonObject info, String fatherid) {
		JsonArray list = new JsonArray();
		for (JsonElement e : info.getAsJsonArray("guide")) {
			JsonObject column = e.getAsJsonObject();
			if (text(column, "fatherid").equals(fatherid)) {
				JsonObject copy = new JsonObject();
				copy.addProperty("columnid", column.get("columnid").getAsInt());
				for (String key : COLUMN_KEYS) {
					copy.addProperty(key, text(column, key));
				}
				list.add(copy);
			}
		}
		return list;
	}

	private static JsonObject ok(JsonArray data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 1);
		reply.addProperty("msg", "");
		if (data != null) {
			reply.add("data", data);
		}
		return reply;
	}

	/** A text page by type; "" data for a type the server does not hold. */
	private static JsonObject page(JsonObject info, String type) {
		JsonObject reply = new JsonObject();
		reply.addProperty("data", text(info.getAsJsonObject("texts"), type));
		return reply;
	}


}
