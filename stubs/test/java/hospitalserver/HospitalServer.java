package hospitalserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the hospital's web service, which can't be had here: a small HTTP server on a
 * loopback port that answers the app's HttpHelper calls (one POST to /ws/&lt;method&gt; with a
 * form body, a JSON reply) from its seed data (seed.json beside it) and from what earlier requests
 * stored. Each area of calls registers its handlers (StartApi, ...).
 */
public class HospitalServer {

	/** The form of one request: each field's values in the order sent. */
	public static class Form {
		final Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();

		/** The first value of a field, "" when absent. */
		public String get(String name) {
			List<String> values = fields.get(name);
			return values == null || values.isEmpty() ? "" : values.get(0);
		}
	}

	private final HttpServer http;
	private final Map<String, Function<Form, Object>> handlers = new HashMap<String, Function<Form, Object>>();
	/** The seed data, changed by the requests that store something. */
	public final JsonObject data;
	private final Gson gson = new Gson();

	public HospitalServer() throws IOException {
		InputStream in = HospitalServer.class.getResourceAsStream("seed.json");
		data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		in.close();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/ws/", this::serve);
		StartApi.register(this);
		AccountApi.register(this);
		BookingApi.register(this);
		ReportApi.register(this);
		PayApi.register(this);
		InfoApi.register(this);
		RecordApi.register(this);
		ConsultApi.register(this);
	}

	/** Reads one more seed file beside seed.json (an area's own data), as a JSON object. */
	public static JsonObject seed(String name) {
		try (InputStream in = HospitalServer.class.getResourceAsStream(name)) {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A field of a stored row as text, "" when the row or the field is missing. */
	static String text(JsonObject row, String key) {
		JsonElement value = row == null ? null : row.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	/** A form value as a whole number, or the fallback when it is not one. */
	static int number(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** Registers the handler of one HttpHelper method. */
	public void handle(String method, Function<Form, Object> handler) {
		handlers.put(method, handler);
	}

	public HospitalServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** The base address for com.calbedor.tools.Contant.HostUrl. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/ws";
	}

	private void serve(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().substring("/ws/".length());
		Form form = new Form();
		parse(exchange.getRequestURI().getRawQuery(), form);
		parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), form);
		Function<Form, Object> handler = handlers.get(method);
		Object reply;
		synchronized (this) {
			reply = handler == null ? null : handler.apply(form);
		}
		byte[] body;
		int status = HttpURLConnection.HTTP_OK;
		if (reply == null) {
			status = HttpURLConnection.HTTP_NOT_FOUND;
			body = new byte[0];
		} else if (reply instanceof byte[]) {
			body = (byte[]) reply;
		} else {
			body = (reply instanceof JsonElement ? reply.toString() : gson.toJson(reply))
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parse(String text, Form form) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			form.fields.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
