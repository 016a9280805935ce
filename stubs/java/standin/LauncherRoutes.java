// Stand-in for the launcher's servers: version check, logic files and patches (with Range), events, crash upload.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LauncherRoutes {
	/** Logic version the version JSON announces; 1 is the shipped one (nothing to update), 2 has changed files. */
	public static int lvlVersion = 2;

	/** When set, the version check answers 500. */
	public static boolean versionFails;

	/** How many patch file requests answer 404 before patches are served again. */
	public static int patchFailures;

	/** Bodies of the crash reports posted to /crash. */
	public static final List<String> crashes = Collections.synchronizedList(new ArrayList<String>());

	/** Query parameters of each event received at /sa/, in arrival order. */
	public static final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	static void register(StandInServer s) {
		s.route("/version/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				if (versionFails) {
					StandInServer.sendText(ex, 500, "version check unavailable");
					return;
				}
				Map<String, String> q = StandInServer.params(ex.getRequestURI().getRawQuery());
				String base = "http://" + ex.getRequestHeaders().getFirst("Host");
				StandInServer.sendJson(ex, "{\"code\":0,\"lvlVersion\":\"" + lvlVersion + "\",\"resUrl\":\"" + base + "/res\","
						+ "\"resQueryUrl\":\"" + base + "/query\",\"appVersion\":\"" + q.get("v") + "\",\"saUrl\":\"" + base + "/sa/1.gif\"}");
			}
		});
		s.route("/res/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				File file = new File(new File(StandInServer.dataDir, "launcher"), ex.getRequestURI().getPath().substring("/res/".length()));
				if (patchFailures > 0 && !file.getName().endsWith(".lvl")) {
					patchFailures--;
					StandInServer.sendText(ex, 404, "patch unavailable");
					return;
				}
				if (!file.isFile()) {
					StandInServer.sendText(ex, 404, "not found");
					return;
				}
				byte[] data = Files.readAllBytes(file.toPath());
				String range = ex.getRequestHeaders().getFirst("Range");
				Matcher m = range == null ? null : RANGE.matcher(range);
				if (m == null || !m.matches()) {
					StandInServer.send(ex, 200, "application/octet-stream", data);
					return;
				}
				int from = Integer.parseInt(m.group(1));
				int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
				if (from > to) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
					StandInServer.sendText(ex, 416, "");
					return;
				}
				byte[] part = new byte[to - from + 1];
				System.arraycopy(data, from, part, 0, part.length);
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
				StandInServer.send(ex, 206, "application/octet-stream", part);
			}
		});
		s.route("/sa/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// params come unencoded: a space in them ends the request target, so only the text before it arrives
				Map<String, String> q = StandInServer.params(ex.getRequestURI().getRawQuery());
				events.add(q);
				System.out.println("[server] event " + q.get("event") + " params=" + q.get("params"));
				StandInServer.sendText(ex, 200, "");
			}
		});
		s.route("/crash", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String body = new String(StandInServer.readBody(ex), StandardCharsets.UTF_8);
				crashes.add(body);
				System.out.println("[server] crash report, " + body.length() + " chars: "
						+ body.trim().split("\n")[0]);
				StandInServer.sendText(ex, 200, "ok");
			}
		});
	}
}
