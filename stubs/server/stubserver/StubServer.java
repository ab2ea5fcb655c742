package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: one in-process server answering every host the app names
 * (mapped to 127.0.0.1 by stubs/hosts) over http on port 80 and https on port 443. Its state is
 * seeded from stubs/data and every answer is computed from the request and that state.
 */
public final class StubServer {

	/** One endpoint: reads the request, may change the store, answers. */
	public interface Handler {
		void handle(Call call) throws Exception;
	}

	/** Thrown by a handler to answer with a status and a JSON body. */
	public static final class Reply extends RuntimeException {
		final int status;
		final Object body;

		public Reply(int status, Object body) {
			super("" + status);
			this.status = status;
			this.body = body;
		}
	}

	static final Gson GSON = new Gson();
	private static final Map<String, Handler> routes = new HashMap<>();
	private static Store store;
	private static boolean started;

	private StubServer() {
	}

	/** Starts the server once per JVM and loads the seed data. */
	public static synchronized Store start() throws Exception {
		if (!started) {
			store = new Store();
			for (Api api : Api.ALL) {
				api.register();
			}
			// Listens on the address stubs/hosts gives the app's host names.
			InetAddress address = InetAddress.getByName("api.shop.example");
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", StubServer::dispatch);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
			}
			started = true;
		}
		return store;
	}

	/** Throws away every change and reloads the seed data. */
	public static synchronized Store reset() throws Exception {
		start();
		store = new Store();
		return store;
	}

	public static Store store() {
		return store;
	}

	/**
	 * Registers an endpoint: method "GET", "POST" or "*", and the path without the query; the path
	 * "//HOST" with "*" answers every request to that host that no other route takes.
	 */
	public static void route(String method, String path, Handler handler) {
		routes.put(method + " " + path.toLowerCase(), handler);
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void dispatch(HttpExchange exchange) {
		int status = 200;
		Object body;
		byte[] raw = null;
		String contentType = "application/json; charset=utf-8";
		try {
			Call call = new Call(exchange, store);
			String path = exchange.getRequestURI().getPath().toLowerCase();
			Handler handler = routes.get(exchange.getRequestMethod() + " " + path);
			if (handler == null) {
				handler = routes.get("* " + path);
			}
			if (handler == null) {
				handler = routes.get("* //" + call.host());
			}
			if (handler == null) {
				throw new Reply(404, message("no such endpoint: " + path));
			}
			synchronized (StubServer.class) {
				if (!(exchange instanceof HttpsExchange) && call.carriesCredential()) {
					store.cleartextCredentials.add(path);
				}
				handler.handle(call);
			}
			body = call.body;
			raw = call.raw;
			status = call.status;
			if (call.contentType != null) {
				contentType = call.contentType;
			}
			call.applyHeaders();
		} catch (Reply reply) {
			status = reply.status;
			body = reply.body;
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = message(String.valueOf(e));
		}
		try {
			if (raw == null) {
				raw = (body instanceof String ? (String) body
						: body instanceof JsonElement ? body.toString() : GSON.toJson(body)).getBytes("UTF-8");
			}
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(status, raw.length == 0 ? -1 : raw.length);
			if (raw.length > 0) {
				exchange.getResponseBody().write(raw);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	static Map<String, Object> message(String text) {
		Map<String, Object> map = new HashMap<>();
		map.put("message", text);
		return map;
	}
}
