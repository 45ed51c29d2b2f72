/*
 * Stand-in for the app's backend server (the real one can't be had here): a small HTTP server that
 * keeps its state in memory, seeded from stubs/standin-data.json, and answers every request that
 * ApiClient2 sends with the envelope the app reads: {"error":0,"error_description":"...","result":...}.
 * The method name is the path (/get_user_house); GET arguments come in the query, POST arguments in
 * the body (form or multipart). Each area of the app registers its methods in its own class.
 * Start: mvn -q exec:java@standin (port 8080, or the first argument).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandinServer {

	/** One request: its method name, text arguments and uploaded files. */
	public static class Req {
		public final String method;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(String method) {
			this.method = method;
		}

		/** The argument, or null when it was not sent or is empty. */
		public String opt(String name) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? null : v;
		}

		/** The argument; refuses the request when it is missing. */
		public String need(String name) throws Refused {
			String v = opt(name);
			if (v == null) {
				throw new Refused("缺少参数" + name);
			}
			return v;
		}
	}

	/** A refused request: a non-zero error with its Chinese description. */
	public static class Refused extends Exception {
		public final int code;

		public Refused(String description) {
			this(1, description);
		}

		public Refused(int code, String description) {
			super(description);
			this.code = code;
		}
	}

	/** One method of the backend: returns the envelope's result. */
	public interface Api {
		JsonElement call(Req req) throws Refused;
	}

	public static final Gson GSON = new Gson();

	/** The whole state, as seeded from the data file and changed by the requests. */
	public final JsonObject data;
	/** The last SMS code sent to each number (the SMS gateway can't be reached: codes are printed on the log). */
	public final Map<String, String> secodes = new ConcurrentHashMap<String, String>();
	/** The images this server hands out, by path ("img/portrait.png", uploaded "img/avatar_<id>_<n>.jpg"). */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final HttpServer http;

	public StandinServer(int port) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin-data.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		AccountApi.register(this);
		HouseApi.register(this);
		NoticeApi.register(this);
		SellApi.register(this);
		BrokerApi.register(this);
		CollectionApi.register(this);
		ProfileApi.register(this);
		WebApi.register(this);
		SpreadApi.register(this);
	}

	public void on(String method, Api api) {
		apis.put(method, api);
	}

	public StandinServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** This server's own address, as ApiClient2's base URL wants it. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** An image path of the data ("img/portrait.png") as a full URL of this server; full URLs and "" stay. */
	public String imageUrl(String path) {
		return path == null || path.isEmpty() || path.startsWith("http") ? path : baseUrl() + path;
	}

	/** The collection of the state under key (created empty when missing). */
	public JsonArray list(String key) {
		if (!data.has(key)) {
			data.add(key, new JsonArray());
		}
		return data.getAsJsonArray(key);
	}

	/** The item with that "id" in the collection key, or null. */
	public JsonObject find(String key, String id) {
		for (JsonElement e : list(key)) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A fresh id for the collection key: one above the highest numeric id in it. */
	public String nextId(String key) {
		long max = 0;
		for (JsonElement e : list(key)) {
			max = Math.max(max, Long.parseLong(e.getAsJsonObject().get("id").getAsString()));
		}
		return String.valueOf(max + 1);
	}

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestURI().getPath().substring(1);
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			byte[] image = AccountApi.image(this, method);
			if (image != null) {
				out = image;
				type = "image/png";
			} else {
				Req req = new Req(method);
				parseForm(ex.getRequestURI().getRawQuery(), req.params);
				readBody(ex, req);
				out = answer(req).getBytes(StandardCharsets.UTF_8);
				System.out.println("standin: " + method + " " + req.params);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private String answer(Req req) {
		JsonObject envelope = new JsonObject();
		Api api = apis.get(req.method);
		try {
			if (api == null) {
				throw new Refused(404, "没有这个接口" + req.method);
			}
			JsonElement result;
			synchronized (this) {
				result = api.call(req);
			}
			envelope.addProperty("error", 0);
			envelope.addProperty("error_description", "成功");
			envelope.add("result", result == null ? new JsonObject() : result);
		} catch (Refused r) {
			envelope.addProperty("error", r.code);
			envelope.addProperty("error_description", r.getMessage());
		}
		return GSON.toJson(envelope);
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void readBody(HttpExchange ex, Req req) throws IOException {
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			body = buf.toByteArray();
		}
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/form-data")) {
			parseMultipart(body, "--" + ct.substring(ct.indexOf("boundary=") + 9), req);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), req.params);
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req req) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				req.files.put(name.group(1), bytes);
			} else {
				req.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		StandinServer server = new StandinServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println("standin: serving on " + server.baseUrl());
	}
}
