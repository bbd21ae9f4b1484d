// Stand-in for the app's web service (its maker's servers, which can't be had here): PIN create /
// get-key / change, sign-on site lookup, login-script version and download, tracking and heartbeat
// posts, the partner pages, activation (a sign-in service) and the token (subscription) check.
// One small HTTP server on 127.0.0.1: plain HTTP on 8089 and HTTPS on 8443 (for the app's secure
// requests, with a self-signed certificate made by keytool into target/ and trusted through the
// javax.net.ssl.trustStore settings). Its data files are read from stubs/server; the login script
// it serves is the app's own src/main/assets/cgps.js.
package com.gardalio.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The app's web service on this machine. Tests call {@link #start()} and read what the app posted
 * to the tracking service with {@link #posts(String)}.
 */
public final class WebServiceStandIn {

	public static final int HTTP_PORT = 8089;
	public static final int HTTPS_PORT = 8443;
	/** The login-script version that the version check answers ("key=1.1"). */
	public static final String SCRIPT_VERSION = "1.1";
	/** The last line of the downloaded login script, which tells it from the app's own copy. */
	public static final String SCRIPT_END = "/* Login script " + SCRIPT_VERSION + " of the web service. */\n";
	/** What the version check answers after "key="; a test may set another answer. */
	public static volatile String versionAnswer = SCRIPT_VERSION;

	private static final File DIR = new File("stubs/server");
	/** The login script that the download answers: the app's own page script, as the service's newer version of it. */
	private static final File SCRIPT = new File("src/main/assets/cgps.js");
	private static final File KEYSTORE = new File("target/webservice-standin.p12");
	private static final String STORE_PASS = "standin";
	private static final Gson GSON = new Gson();
	private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();
	/**
	 * The recorded posts and the base URL are kept in the system properties: each Robolectric
	 * sandbox loads its own copy of this class, and all of them share the one server of the JVM.
	 */
	@SuppressWarnings("unchecked")
	private static final List<String[]> POSTS = (List<String[]>) System.getProperties()
			.computeIfAbsent("webservice-standin.posts", name -> new CopyOnWriteArrayList<String[]>());
	private static final String BASE_URL = "webservice-standin.url";

	/** A device's PIN record: its public key, its PIN hash, its vault passphrase and its wrong PINs in a row. */
	private static final class Device {
		PublicKey key;
		String pin;
		byte[] passphrase = new byte[32];
		int wrongPins;
	}

	private WebServiceStandIn() {
	}

	/** Starts the server once per JVM and returns its plain HTTP base URL. */
	public static String start() {
		synchronized (System.class) {
			if (System.getProperty(BASE_URL) != null) {
				return System.getProperty(BASE_URL);
			}
			try {
				trustOwnCertificate();
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
				for (HttpServer server : new HttpServer[] { http, https }) {
					server.createContext("/", WebServiceStandIn::handle);
					server.setExecutor(Executors.newCachedThreadPool());
					server.start();
				}
			} catch (Exception e) {
				throw new IllegalStateException("Web-service stand-in could not start on ports " + HTTP_PORT + " and " + HTTPS_PORT
						+ " (is one started by the README's command still running?)", e);
			}
			System.setProperty(BASE_URL, "http://127.0.0.1:" + HTTP_PORT);
			return System.getProperty(BASE_URL);
		}
	}

	/** The bodies posted to the path (e.g. "/tracking/logdata") since the last {@link #clearPosts()}, oldest first. */
	public static List<String> posts(String path) {
		List<String> bodies = new ArrayList<>();
		for (String[] post : POSTS) {
			if (post[0].equals(path)) {
				bodies.add(post[1]);
			}
		}
		return bodies;
	}

	public static void clearPosts() {
		POSTS.clear();
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println("Web-service stand-in on " + start() + " and https://127.0.0.1:" + HTTPS_PORT);
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		try {
			if (path.startsWith("/pin/")) {
				reply(exchange, 200, "application/json", pin(path, JsonParser.parseString(body).getAsJsonObject()));
			} else if (path.equals("/tn/get_by_dbid")) {
				reply(exchange, 200, "application/json", site(query.get("dbid")));
			} else if (path.equals("/js/version")) {
				reply(exchange, 200, "text/plain", "key=" + versionAnswer);
			} else if (path.equals("/js/download") && SCRIPT.isFile()) {
				reply(exchange, 200, "application/javascript", read(SCRIPT) + SCRIPT_END);
			} else if (path.startsWith("/tracking/")) {
				POSTS.add(new String[] { path, body });
				System.out.println("Web-service stand-in: " + path + " " + body);
				reply(exchange, 200, "application/json", answer(0, null));
			} else if (path.equals("/partner/valid")) {
				boolean valid = query.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
						&& query.getOrDefault("pin", "").matches("[0-9]+");
				reply(exchange, 200, "application/json", valid ? "{\"valid\":true}"
						: "{\"error\":\"The email address or confirmation code is not valid.\"}");
			} else if (path.startsWith("/api/verifyTokenId/")) {
				reply(exchange, 200, "application/json", "{\"valid\":false}");
			} else if (path.startsWith("/sites/") && "POST".equals(exchange.getRequestMethod())) {
				reply(exchange, 200, "text/html", "<html><body><p>Signed in as "
						+ query(body).getOrDefault("username", "").replace("<", "&lt;") + ".</p></body></html>");
			} else if ((path.startsWith("/pages/") || path.startsWith("/sites/")) && !path.contains("..")
					&& new File(DIR, path).isFile()) {
				reply(exchange, 200, "text/html", read(new File(DIR, path)));
			} else {
				reply(exchange, 404, "text/plain", "Not found");
			}
		} catch (RuntimeException e) {
			reply(exchange, 400, "text/plain", String.valueOf(e));
		}
	}

	/**
	 * PIN create, get-key and change, with the error codes that PinResultCallback reads: wrong PINs
	 * 101, 102, 103, then 104 (the record is dropped); an unknown device or a bad signature 105.
	 */
	private static String pin(String path, JsonObject request) throws IOException {
		String guid = string(request, "Guid");
		Device device = DEVICES.get(guid);
		if (path.equals("/pin/create")) {
			device = new Device();
			device.key = publicKey(string(request, "PublicKey"));
			device.pin = string(request, "PIN");
			if (device.key == null || device.pin.isEmpty()) {
				return answer(1, null);
			}
			new SecureRandom().nextBytes(device.passphrase);
			DEVICES.put(guid, device);
			return answer(0, null);
		}
		if (device == null || !signed(device, guid, string(request, "Sign"))) {
			return answer(105, null);
		}
		if (path.equals("/pin/change")) {
			if (!device.pin.equals(string(request, "OldPIN"))) {
				return answer(101, null);
			}
			device.pin = string(request, "NewPIN");
			return answer(0, null);
		}
		if (device.pin.equals(string(request, "pin"))) {
			device.wrongPins = 0;
			try {
				Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				rsa.init(Cipher.ENCRYPT_MODE, device.key);
				return answer(0, Base64.getEncoder().encodeToString(rsa.doFinal(device.passphrase)));
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		device.wrongPins++;
		if (device.wrongPins > 3) {
			DEVICES.remove(guid);
			return answer(104, null);
		}
		return answer(100 + device.wrongPins, null);
	}

	/** The sign-on site with the database id from sites.json, or error 1 when there is none. */
	private static String site(String databaseId) throws IOException {
		for (JsonElement site : JsonParser.parseString(read(new File(DIR, "sites.json"))).getAsJsonArray()) {
			if (site.getAsJsonObject().get("DatabaseId").getAsString().equals(databaseId)) {
				return answer(0, site);
			}
		}
		return answer(1, null);
	}

	private static String answer(int code, Object responseObject) {
		Map<String, Object> answer = new HashMap<>();
		answer.put("Error", Map.of("Code", code));
		answer.put("ResponseObject", responseObject);
		return GSON.toJson(answer);
	}

	/** The public key from its XML form: {@code <RSAKeyValue><Modulus>..</Modulus><Exponent>..</Exponent></RSAKeyValue>}. */
	private static PublicKey publicKey(String xml) {
		Matcher m = Pattern.compile("<Modulus>([^<]+)</Modulus>\\s*<Exponent>([^<]+)</Exponent>").matcher(xml);
		try {
			return m.find() ? KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
					new BigInteger(1, Base64.getDecoder().decode(m.group(1))),
					new BigInteger(1, Base64.getDecoder().decode(m.group(2))))) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Whether sign is the device key's SHA1withRSA signature of the Guid. */
	private static boolean signed(Device device, String guid, String sign) {
		try {
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(device.key);
			check.update(guid.getBytes(StandardCharsets.UTF_8));
			return check.verify(Base64.getDecoder().decode(sign));
		} catch (Exception e) {
			return false;
		}
	}

	private static String string(JsonObject request, String name) {
		JsonElement value = request.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] nameValue = pair.split("=", 2);
				values.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return values;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Makes a self-signed certificate for 127.0.0.1 with keytool, once, and has this JVM trust it. */
	private static void trustOwnCertificate() throws IOException, InterruptedException {
		if (!KEYSTORE.isFile()) {
			KEYSTORE.getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
					"-keystore", KEYSTORE.getPath(), "-storepass", STORE_PASS, "-keypass", STORE_PASS)
					.inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		System.setProperty("javax.net.ssl.trustStore", KEYSTORE.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASS);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	private static SSLContext serverContext() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(KEYSTORE)) {
			store.load(in, STORE_PASS.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, STORE_PASS.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}
}
