package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the pay servers the app calls at fixed hosts (the QF pay server on port 30002 and
 * the Unicom pay platform at a fixed IP), neither of which can be had. It listens on this machine at
 * the JVM's http.proxyPort, so that with http.proxyHost=127.0.0.1 every request of the app reaches
 * it with its absolute URI, and it answers by path.
 */
public final class StubServer {
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		server.createContext("/", exchange -> {
			String reply;
			try {
				String body = read(exchange.getRequestBody());
				String path = exchange.getRequestURI().getPath();
				if (UnicomPayServer.PATH.equals(path)) {
					reply = UnicomPayServer.handle(form(body));
				} else {
					reply = QFPayServer.handle(path, new JSONObject(body)).toString();
				}
			} catch (Exception e) {
				reply = null;
			}
			byte[] bytes = reply == null ? new byte[0] : reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString("UTF-8");
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
