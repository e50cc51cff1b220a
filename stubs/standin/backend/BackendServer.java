/*
 * Stand-in for the app's backend server (its v3 HTTP API, the OAuth token endpoint, the "complex analytics"
 * service and the media files), plus the outside web services the app calls, for local tests only.
 */
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Entry point. Settings are system properties: standin.port (8480), standin.httpsPort (443, below 1 turns
 * HTTPS off), standin.keystore (target/standin-tls/server.p12), standin.keystorePassword (changeit),
 * standin.clientId (zalrodor-android), standin.clientSecret (local-standin-secret), standin.trialDays (7),
 * standin.minVersion (0), standin.stationSkips (6), standin.radioSkips (6), standin.familyLimit (4),
 * standin.audioSeconds (4).
 */
public final class BackendServer {

	static final String API = "/api/v3";
	static final String ANALYTICS = "/complex-analytics";

	private static BackendServer running;

	final int port;
	final Catalogue catalogue;
	final UserState state = new UserState();
	final Media media;
	private final AccountApi accountApi;
	private final MusicApi musicApi;
	private final LibraryApi libraryApi;
	private final OutsideServices outside;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private volatile String lastMedia;

	private BackendServer() throws IOException {
		port = intSetting("port", 8480);
		catalogue = new Catalogue("http://127.0.0.1:" + port);
		media = new Media(catalogue, intSetting("audioSeconds", 4));
		accountApi = new AccountApi(this);
		musicApi = new MusicApi(this);
		libraryApi = new LibraryApi(this);
		outside = new OutsideServices(this);
	}

	/** Starts the server once per JVM and returns the running instance. */
	public static synchronized BackendServer start() {
		if (running == null) {
			try {
				BackendServer server = new BackendServer();
				server.open();
				running = server;
			} catch (IOException e) {
				throw new IllegalStateException("stand-in backend failed to start", e);
			}
		}
		return running;
	}

	/** Clears every user, token and per-user record (tests call it between tests). */
	public static synchronized void reset() {
		if (running != null) {
			running.state.clear();
		}
	}

	/** For tests only: stops answering, so the app finds the server unreachable; start() opens it again. */
	public static synchronized void stop() {
		if (running != null) {
			for (HttpServer server : running.servers) {
				server.stop(0);
			}
			running = null;
		}
	}

	/** For tests only: the settings text each user last uploaded, joined; "" when none did. */
	public static synchronized String userSettings() {
		StringBuilder all = new StringBuilder();
		synchronized (start().state) {
			for (UserState.User u : running.state.byFacebookId.values()) {
				if (u.settings != null) {
					all.append(u.settings.isJsonPrimitive() ? u.settings.getAsString() : u.settings.toString());
				}
			}
		}
		return all.toString();
	}

	/** For tests only: the device data each user last sent, joined; "" when none did. */
	public static synchronized String mobileData() {
		StringBuilder all = new StringBuilder();
		synchronized (start().state) {
			for (UserState.User u : running.state.byFacebookId.values()) {
				if (u.mobileData != null) {
					all.append(u.mobileData.toString());
				}
			}
		}
		return all.toString();
	}

	/** For tests only: the path of the last audio file served, or null. */
	public static String lastMedia() {
		return start().lastMedia;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	static String setting(String key, String fallback) {
		return System.getProperty("standin." + key, fallback);
	}

	static int intSetting(String key, int fallback) {
		return Integer.parseInt(setting(key, Integer.toString(fallback)).trim());
	}

	private void open() throws IOException {
		ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "standin-backend");
				t.setDaemon(true);
				return t;
			}
		});
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange x) throws IOException {
				serve(x, false);
			}
		});
		http.setExecutor(pool);
		startAsDaemon(http);
		log("listening on http://127.0.0.1:" + port);

		int httpsPort = intSetting("httpsPort", 443);
		if (httpsPort < 1) {
			return;
		}
		File keystore = new File(setting("keystore", "target/standin-tls/server.p12"));
		if (!keystore.isFile()) {
			log("HTTPS off: no key store at " + keystore.getAbsolutePath() + " (run scripts/standin-tls.sh)");
			return;
		}
		try {
			char[] password = setting("keystorePassword", "changeit").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(keystore);
			try {
				ks.load(in, password);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			https.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange x) throws IOException {
					serve(x, true);
				}
			});
			https.setExecutor(pool);
			startAsDaemon(https);
			log("listening on https://127.0.0.1:" + httpsPort + " for the outside services");
		} catch (Exception e) {
			log("HTTPS off: " + e);
		}
	}

	/** The server's dispatcher thread inherits the starter's daemon flag: a daemon one lets a test JVM end. */
	private void startAsDaemon(final HttpServer server) {
		servers.add(server);
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				server.start();
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static void log(String line) {
		System.out.println("[standin-backend] " + line);
	}

	private void serve(HttpExchange x, boolean secure) throws IOException {
		Call c = null;
		try {
			c = new Call(x);
			Object result;
			if (secure) {
				result = outside.handle(c);
			} else if (c.path.startsWith("/media/") || c.path.startsWith("/img/")) {
				if (c.path.startsWith("/media/")) {
					lastMedia = c.path;
				}
				media.serve(c);
				result = Call.SENT;
			} else {
				synchronized (state) {
					result = route(c);
				}
			}
			if (result == Call.NOT_FOUND) {
				throw new Fail(404, "Not found.");
			}
			if (result != Call.SENT) {
				c.send(c.status, (JsonElement) result);
			}
		} catch (Fail f) {
			if (c == null) {
				x.sendResponseHeaders(400, -1);
			} else {
				c.send(f.status, f.body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			if (c != null) {
				c.send(500, Fail.detail("Server error: " + e));
			}
		} finally {
			log(x.getRequestMethod() + " " + (secure ? "https://" + x.getRequestHeaders().getFirst("Host") : "")
					+ x.getRequestURI() + " -> " + (c == null ? 400 : c.sentStatus) + (c != null && c.user != null ? " user " + c.user.id : ""));
			x.close();
		}
	}

	private Object route(Call c) {
		String p = c.path;
		if (p.equals("/o/token")) {
			return accountApi.token(c);
		}
		if (p.startsWith(ANALYTICS + "/")) {
			return accountApi.complexAnalytics(c, p.substring(ANALYTICS.length() + 1));
		}
		if (!p.startsWith(API + "/")) {
			return Call.NOT_FOUND;
		}
		c.segments = p.substring(API.length() + 1).split("/");
		String first = c.segments[0];
		boolean open = first.equals("ping") || first.equals("version") || first.equals("country")
				|| first.equals("rest-auth") || (first.equals("partner") && c.segments.length == 2);
		if (!open) {
			authenticate(c);
		}
		Object result = accountApi.handle(c);
		if (result == Call.NOT_FOUND) {
			result = musicApi.handle(c);
		}
		if (result == Call.NOT_FOUND) {
			result = libraryApi.handle(c);
		}
		return result;
	}

	/** Every call but the open ones needs "Authorization: Bearer <access token issued here>". */
	private void authenticate(Call c) {
		String header = c.x.getRequestHeaders().getFirst("Authorization");
		String token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
		if (token.isEmpty()) {
			throw new Fail(401, "Authentication credentials were not provided.");
		}
		c.user = state.byAccessToken(token);
		if (c.user == null) {
			throw new Fail(401, "Invalid token.");
		}
	}

	/** An error answer: the status and a JSON body. */
	static final class Fail extends RuntimeException {
		final int status;
		final JsonElement body;

		Fail(int status, String detail) {
			this(status, detail(detail));
		}

		Fail(int status, JsonElement body) {
			super(body.toString());
			this.status = status;
			this.body = body;
		}

		static JsonObject detail(String text) {
			JsonObject o = new JsonObject();
			o.addProperty("detail", text);
			return o;
		}
	}

	/** One request: its path, query, body (JSON or form, whatever the Content-Type says) and user. */
	static final class Call {
		static final Object NOT_FOUND = new Object();
		static final Object SENT = new Object();

		final HttpExchange x;
		final String method;
		final String path;
		final Map<String, String> query;
		final Map<String, String> form = new LinkedHashMap<String, String>();
		final byte[] rawBody;
		JsonElement json = JsonNull.INSTANCE;
		String[] segments = new String[0];
		UserState.User user;
		int status = 200;
		int sentStatus;

		Call(HttpExchange x) throws IOException {
			this.x = x;
			method = x.getRequestMethod().toUpperCase();
			String p = x.getRequestURI().getRawPath();
			while (p.length() > 1 && p.endsWith("/")) {
				p = p.substring(0, p.length() - 1);
			}
			path = decode(p, false);
			query = parsePairs(x.getRequestURI().getRawQuery());
			rawBody = readAll(x.getRequestBody());
			String text = new String(rawBody, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{") || text.startsWith("[")) {
				try {
					json = JsonParser.parseString(text);
				} catch (RuntimeException e) {
					throw new Fail(400, "Malformed JSON body.");
				}
			} else {
				form.putAll(parsePairs(text));
			}
		}

		String segment(int i) {
			return i < segments.length ? segments[i] : null;
		}

		String query(String key) {
			return query.get(key);
		}

		/** A body field (form or JSON object) or, failing that, a query parameter. */
		String param(String key) {
			if (form.containsKey(key)) {
				return form.get(key);
			}
			if (json.isJsonObject() && json.getAsJsonObject().has(key)) {
				JsonElement e = json.getAsJsonObject().get(key);
				return e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
			}
			return query.get(key);
		}

		String required(String key) {
			String v = param(key);
			if (v == null || v.trim().isEmpty()) {
				throw new Fail(400, "Missing field: " + key + ".");
			}
			return v.trim();
		}

		int requiredInt(String key) {
			String v = required(key);
			try {
				return Integer.parseInt(v);
			} catch (NumberFormatException e) {
				throw new Fail(400, "Field " + key + " must be a whole number.");
			}
		}

		boolean flag(String key, boolean fallback) {
			String v = param(key);
			return v == null ? fallback : Boolean.parseBoolean(v.trim()) || v.trim().equals("1");
		}

		JsonElement jsonField(String key) {
			return json.isJsonObject() ? json.getAsJsonObject().get(key) : null;
		}

		void send(int code, JsonElement body) throws IOException {
			byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
			if (body != null) {
				x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			}
			sendBytes(code == 200 && body == null ? 204 : code, bytes);
		}

		void sendBytes(int code, byte[] bytes) throws IOException {
			x.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
			sentStatus = code;
			boolean noBody = code == 204 || method.equals("HEAD");
			x.sendResponseHeaders(code, noBody ? -1 : bytes.length == 0 ? -1 : bytes.length);
			if (!noBody && bytes.length > 0) {
				OutputStream out = x.getResponseBody();
				out.write(bytes);
				out.flush();
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}

		/** k=v&k2=v2; values %-decoded when they decode, else kept raw (the app sends some raw). */
		static Map<String, String> parsePairs(String text) {
			Map<String, String> pairs = new LinkedHashMap<String, String>();
			if (text == null || text.isEmpty()) {
				return pairs;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				pairs.put(decode(key, true), decode(value, true));
			}
			return pairs;
		}

		static String decode(String s, boolean form) {
			try {
				return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}
	}
}
