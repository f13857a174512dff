// Stand-in for the app's web servers (api.fitband.example, the LIVE hosts, blob.example, files.example), which can't be
// had here. One in-process server, http on port 80 and https on 443 of ${standin.address}; the app keeps its URLs and the
// test JVM's hosts file (-Djdk.net.hosts.file) points the names at it. It stores what is posted and answers from that.
package com.caldavan.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Start once per JVM with {@link #start()}; {@link #reset()} between tests; {@link #store()} to see what was stored. */
public final class StandInServer {
	/** One endpoint: the decoded form in, the whole JSON body out. Runs under the store's lock. */
	interface Handler {
		JsonObject call(Map<String, String> form);
	}

	/** An answer with a code other than 0000, thrown by a handler. */
	static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String description) {
			super(description);
			this.code = code;
		}
	}

	static final Map<String, Handler> CORE = new HashMap<>(), LIVE = new HashMap<>();
	static final List<String> LIVE_HOSTS = Arrays.asList("live.example", "api.tracker-service.example",
			"live.fitband.example", "live.fitness-service.example");
	static final Store S = new Store();
	private static HttpServer http;
	private static HttpsServer https;

	private StandInServer() {
	}

	/** Listens on ${standin.address} (default 127.0.0.1) ports 80 and 443; does nothing if already started. */
	public static synchronized void start() {
		if (http != null)
			return;
		String addr = System.getProperty("standin.address", "127.0.0.1");
		CoreApi.register();
		LiveApi.register();
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-server");
			t.setDaemon(true);
			return t;
		});
		HttpServer h = null;
		try {
			h = HttpServer.create(new InetSocketAddress(addr, 80), 64);
			HttpsServer s = HttpsServer.create(new InetSocketAddress(addr, 443), 64);
			s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer x : new HttpServer[] { h, s }) {
				x.createContext("/", StandInServer::handle);
				x.setExecutor(pool);
				x.start();
			}
			http = h;
			https = s;
			System.out.println("Stand-in server listening on " + addr + ":80 (http) and :443 (https)");
		} catch (Exception e) {
			if (h != null)
				h.stop(0);
			throw new IllegalStateException("stand-in server can't listen on " + addr + ":80/443 (" + e
					+ "); another run may hold it: use -Dstandin.address=127.0.0.N", e);
		}
	}

	private static SSLContext sslContext() throws Exception {
		String file = System.getProperty("standin.keystore");
		if (file == null)
			throw new IllegalStateException("no -Dstandin.keystore (made by the build in target/standin)");
		char[] pass = System.getProperty("standin.keystorePassword", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** Forgets everything stored (accounts, data, firmware, watches) and restores the default LIVE settings. */
	public static void reset() {
		synchronized (S) {
			S.clear();
		}
	}

	/** What the server holds; read it under {@code synchronized (store())} if the app may still be posting. */
	public static Store store() {
		return S;
	}

	/** Operator: publish a firmware build; size, CRC32 and URL are computed from the bytes. */
	public static void addFirmware(String version, byte[] bytes, String comment) {
		synchronized (S) {
			S.firmwares.removeIf(f -> f.version.equals(version));
			S.firmwares.add(new Store.Firmware(version, bytes, comment, now()));
		}
	}

	/** Operator: register manufactured watches; sign-in/up with any other serial gets 0161. */
	public static void addWatch(String... serials) {
		synchronized (S) {
			S.watches.addAll(Arrays.asList(serials));
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod())) {
				blob(ex, host, path);
				return;
			}
			Handler h = host.equals("api.fitband.example") ? CORE.get(path) : LIVE_HOSTS.contains(host) ? LIVE.get(path) : null;
			if (h == null) {
				send(ex, 404, "text/plain", ("No " + host + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> form = form(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"));
			JsonObject out;
			synchronized (S) {
				try {
					out = h.call(form);
				} catch (Fail f) {
					out = env(f.code, f.getMessage(), null);
				} catch (RuntimeException e) { // unparsable JSON or numbers in a form field
					out = env("0190", "Bad data: " + e.getMessage(), null);
				}
			}
			send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void blob(HttpExchange ex, String host, String path) throws IOException {
		byte[] b = null;
		String type = "application/octet-stream";
		synchronized (S) {
			if (host.equals("blob.example") && path.startsWith("/avatar/")) {
				b = S.avatars.get(path.substring(8));
				type = "image/jpeg";
			} else if (host.equals("files.example") && path.startsWith("/firmware/")) {
				for (Store.Firmware f : S.firmwares)
					if (f.file.equals(path.substring(10)))
						b = f.bytes;
			}
		}
		if (b == null)
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, type, b);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** x-www-form-urlencoded with the charset of the Content-Type, ISO-8859-1 when it names none. */
	static Map<String, String> form(byte[] body, String contentType) throws UnsupportedEncodingException {
		String cs = "ISO-8859-1";
		if (contentType != null)
			for (String p : contentType.split(";"))
				if (p.trim().toLowerCase(Locale.ROOT).startsWith("charset="))
					cs = p.trim().substring(8).replace("\"", "");
		Map<String, String> m = new HashMap<>();
		for (String kv : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), cs), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), cs));
		}
		return m;
	}

	/** The app's envelope: {"response":{status,message,code,api_description},"result":...|null}. */
	static JsonObject env(String code, String description, JsonElement result) {
		boolean good = Arrays.asList("0000", "0001", "0007", "0008").contains(code);
		JsonObject r = new JsonObject(), o = new JsonObject();
		r.addProperty("status", good ? "success" : "fail");
		r.addProperty("message", good ? "OK" : "Error");
		r.addProperty("code", code);
		r.addProperty("api_description", description);
		o.add("response", r);
		o.add("result", result == null ? JsonNull.INSTANCE : result);
		return o;
	}

	static JsonObject ok(JsonElement result) {
		return env("0000", "Success", result);
	}

	static String need(Map<String, String> f, String key) {
		String v = f.get(key);
		if (v == null || v.trim().isEmpty())
			throw new Fail("0100", "Missing parameter: " + key);
		return v.trim();
	}

	static JsonElement json(Map<String, String> f, String key) {
		return JsonParser.parseString(need(f, key));
	}

	/** The user the form's username and token were issued to. */
	static Store.User auth(Map<String, String> f) {
		Long id = S.tokens.get(f.getOrDefault("token", ""));
		Store.User u = id == null ? null : S.user(id);
		if (u == null || !u.email.equalsIgnoreCase(f.getOrDefault("username", "").trim()))
			throw new Fail("0150", "Invalid token. Please sign in again.");
		return u;
	}

	/** The form's pair_id (or the given one), which must be one of the user's pairings. */
	static Store.Pairing pair(Store.User u, String pairId) {
		for (Store.Pairing p : S.pairings)
			if (String.valueOf(p.id).equals(pairId == null ? "" : pairId.trim()) && p.userId == u.id)
				return p;
		throw new Fail("0154", "This pairing does not belong to the user.");
	}

	static String now() {
		return fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	static String fmt(String pattern, long millis) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(millis));
	}
}
