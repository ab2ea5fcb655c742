package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request to the stand-in and the answer being built for it. */
public final class Call {

	private final HttpExchange exchange;
	private final Store store;
	private final byte[] requestBody;
	private final Map<String, String> query;
	private Map<String, String> form;
	private final Map<String, String> responseHeaders = new LinkedHashMap<>();

	int status = 200;
	Object body = "";
	byte[] raw;
	String contentType;

	Call(HttpExchange exchange, Store store) throws Exception {
		this.exchange = exchange;
		this.store = store;
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			requestBody = out.toByteArray();
		}
		query = decode(exchange.getRequestURI().getRawQuery());
	}

	static Map<String, String> decode(String text) {
		Map<String, String> map = new HashMap<>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	public Store store() {
		return store;
	}

	public String method() {
		return exchange.getRequestMethod();
	}

	public String host() {
		String host = exchange.getRequestHeaders().getFirst("Host");
		return host == null ? "" : host.replaceAll(":.*", "");
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	public byte[] bodyBytes() {
		return requestBody;
	}

	public String body() {
		return new String(requestBody, StandardCharsets.UTF_8);
	}

	public JsonElement json() {
		return JsonParser.parseString(body());
	}

	public String query(String name) {
		return query.get(name);
	}

	/** A field of an application/x-www-form-urlencoded body. */
	public String form(String name) {
		if (form == null) {
			String type = header("Content-Type");
			form = type != null && type.startsWith("application/x-www-form-urlencoded") ? decode(body())
					: new HashMap<String, String>();
		}
		return form.get(name);
	}

	/** A query parameter, else a form field; null when neither is sent. */
	public String param(String name) {
		String value = query(name);
		return value != null ? value : form(name);
	}

	/** A parameter that must be present; 400 otherwise. */
	public String required(String name) {
		String value = param(name);
		if (value == null) {
			throw new StubServer.Reply(400, StubServer.message("missing " + name));
		}
		return value;
	}

	public int intParam(String name, int defValue) {
		String value = param(name);
		try {
			return value == null || value.isEmpty() ? defValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new StubServer.Reply(400, StubServer.message("bad " + name));
		}
	}

	/** Whether the request carries a credential: an Authorization header or a password field. */
	boolean carriesCredential() {
		form("");
		Map<String, String> fields = new HashMap<>(query);
		fields.putAll(form);
		for (String name : fields.keySet()) {
			if (name.toLowerCase().matches(".*(pwd|password).*")) {
				return true;
			}
		}
		return header("Authorization") != null;
	}

	/** The token sent as "Authorization: Bearer ..."; 401 when missing or not issued here. */
	public String token() {
		String auth = header("Authorization");
		String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
		if (token == null || !store.tokens.containsKey(token)) {
			throw new StubServer.Reply(401, StubServer.message("Authorization has been denied for this request."));
		}
		return token;
	}

	/** The logged-in user behind the token; 401 for an unknown or anonymous token. */
	public JsonObject user() {
		JsonObject user = store.user(store.tokens.get(token()));
		if (user == null) {
			throw new StubServer.Reply(401, StubServer.message("Authorization has been denied for this request."));
		}
		return user;
	}

	public void ok(Object body) {
		this.body = body;
	}

	public void reply(int status, Object body) {
		this.status = status;
		this.body = body;
	}

	public void raw(byte[] bytes, String contentType) {
		this.raw = bytes;
		this.contentType = contentType;
	}

	public void setHeader(String name, String value) {
		responseHeaders.put(name, value);
	}

	void applyHeaders() {
		for (Map.Entry<String, String> entry : responseHeaders.entrySet()) {
			exchange.getResponseHeaders().set(entry.getKey(), entry.getValue());
		}
	}
}
