// Stand-in for the app's servers (launcher host, game server, platform server): one HTTP server on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StandInServer {
	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT;

	/** Folder with the server's data (version JSON, .lvl files, patch files). */
	public static File dataDir = new File(System.getProperty("standin.data", "stubs/server-data"));

	/** One line per request received, in order: "METHOD path?query". */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;

	private StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
	}

	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer(PORT);
		LauncherRoutes.register(s);
		PlatformRoutes.register(s);
		GameServerRoutes.register(s);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	/** Serves every path below prefix with the handler; each request is recorded first. */
	public void route(String prefix, final HttpHandler handler) {
		server.createContext(prefix, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String q = ex.getRequestURI().getRawQuery();
				received.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (q == null ? "" : "?" + q));
				try {
					handler.handle(ex);
				} finally {
					ex.close();
				}
			}
		});
	}

	public static byte[] readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Name/value pairs of a query string or form body. */
	public static Map<String, String> params(String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException e) {
				map.put(key, value);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return map;
	}

	/** A properties file from the server's data folder. */
	static Properties data(String path) throws IOException {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(new File(dataDir, path))) {
			props.load(in);
		}
		return props;
	}

	/** Query parameters and, for a form POST, the body's parameters. */
	public static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> map = params(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) {
			map.putAll(params(new String(readBody(ex), StandardCharsets.UTF_8)));
		}
		return map;
	}

	public static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	public static void sendText(HttpExchange ex, int code, String text) throws IOException {
		send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public static void sendJson(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}
}
