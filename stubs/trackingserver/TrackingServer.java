// Stand-in for the tracking server (an ad service): HTTPS on 127.0.0.1:443, reached as a1.tracking.example
// through the JVM's hosts file. It answers /app/status with XML, every other /app/ path with 200, and
// decrypts xa to record each request: function, fields and the auth header.
package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TrackingServer {
	/** The AES key that the tracking protocol shares between the SDK and the server. */
	private static final byte[] aesKey = "AES_KEY_16_BYTES".getBytes(StandardCharsets.US_ASCII);

	/** One request as the server saw it. */
	public static final class Request {
		public final String function;
		public final Map<String, String> fields;
		public final String auth;

		Request(String function, Map<String, String> fields, String auth) {
			this.function = function;
			this.fields = fields;
			this.auth = auth;
		}

		@Override
		public String toString() {
			return function + " auth=" + auth + " " + fields;
		}
	}

	public static final List<Request> received = new CopyOnWriteArrayList<Request>();
	private static volatile String[] status = {"active", "", "active"};
	private static HttpsServer server = null;

	private TrackingServer() {
	}

	/** Starts the server once; the key store is given by -Dtracking.keystore. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		char[] password = System.getProperty("tracking.keystore.password").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("tracking.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/app/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** What /app/status answers; null or unset gives active, empty and active. */
	public static void setStatus(String browserStatus, String notOpenBrowserVersion, String packetStatus) {
		status = new String[] {browserStatus, notOpenBrowserVersion, packetStatus};
	}

	/** Forgets the received requests and the status set. */
	public static void reset() {
		received.clear();
		setStatus("active", "", "active");
	}

	/** The requests received for one function, waiting up to timeoutMs until there are count of them. */
	public static List<Request> await(String function, int count, long timeoutMs) throws InterruptedException {
		long end = System.nanoTime() + timeoutMs * 1000000L;
		List<Request> found = requests(function);
		while (found.size() < count && System.nanoTime() < end) {
			Thread.sleep(20);
			found = requests(function);
		}
		return found;
	}

	public static List<Request> requests(String function) {
		List<Request> found = new ArrayList<Request>();
		for (Request request : received) {
			if (request.function.equals(function)) {
				found.add(request);
			}
		}
		return found;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String function = exchange.getRequestURI().getPath().substring("/app/".length());
		Map<String, String> fields = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("xa=")) {
					fields = decrypt(URLDecoder.decode(pair.substring(3), "UTF-8"));
				}
			}
		}
		Request request = new Request(function, fields, exchange.getRequestHeaders().getFirst("auth"));
		received.add(request);

		String body = "ok";
		if ("status".equals(function)) {
			String[] now = status;
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><application>"
					+ "<browserStatus>" + now[0] + "</browserStatus>"
					+ "<notOpenBrowserVersion>" + now[1] + "</notOpenBrowserVersion>"
					+ "<packetStatus>" + now[2] + "</packetStatus></application>";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Base64 of AES over "k=v&k=v..." back to its fields, each value URL-decoded. */
	public static Map<String, String> decrypt(String xa) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
			String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(xa)), StandardCharsets.UTF_8);
			for (String pair : plain.split("&")) {
				int equals = pair.indexOf('=');
				fields.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("xa does not decrypt: " + xa, e);
		}
		return fields;
	}
}
