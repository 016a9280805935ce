// Stand-in for the game's account and order server (SodaProxy): auth, server login, orders, pay check/complete, install tracking.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GameServerRoutes {
	/** The key the game server shares with the app (SODA_APPKEY in developer_config.properties). */
	public static final String APP_KEY = "dqlm-soda-appkey-1001";

	/** Token issued at auth -> account id. */
	public static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	/** Order id -> the fields of the request that asked for it; "state" becomes "1" once completed. */
	public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<String, Map<String, String>>();

	/** Bodies of the install tracking requests, in arrival order. */
	public static final List<String> tracks = Collections.synchronizedList(new ArrayList<String>());

	private static final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private static final Set<String> roles = Collections.synchronizedSet(new HashSet<String>());

	static void register(StandInServer s) {
		s.route("/soda/user/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = StandInServer.params(ex);
				// Auth and server login share /user/getToken unless configured apart; only login sends a clientToken.
				StandInServer.sendJson(ex, p.containsKey("clientToken") ? login(p) : auth(p));
			}
		});
		s.route("/soda/pay/getOrderID", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = StandInServer.params(ex);
				// A single game orders without a login: clientToken "0" with the app's ids.
				if (!tokens.containsKey(p.get("clientToken")) && !("0".equals(p.get("clientToken")) && p.containsKey("appID"))) {
					StandInServer.sendJson(ex, "{\"code\":10003,\"msg\":\"token invalid\"}");
					return;
				}
				String orderId = "SO" + (100001 + orders.size());
				p.put("state", "0");
				orders.put(orderId, p);
				StandInServer.sendJson(ex, "{\"code\":10000,\"obj\":{\"orderId\":\"" + orderId + "\",\"goodsCode\":" + JSONObject.quote(p.get("goodsCode")) + "}}");
			}
		});
		s.route("/soda/pay/check", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = StandInServer.params(ex);
				Map<String, String> order = orders.get(p.get("orderID"));
				boolean ok = order != null && md5("appID=" + p.get("appID") + "channelID=" + p.get("channelID") + "orderID=" + p.get("orderID")
						+ "t=" + p.get("t") + APP_KEY).equals(p.get("sign"));
				StandInServer.sendJson(ex, "{\"suc\":" + (ok ? 1 : 0) + ",\"state\":" + (ok ? order.get("state") : "0") + "}");
			}
		});
		s.route("/soda/pay/complete", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = StandInServer.params(ex);
				Map<String, String> order = orders.get(p.get("orderID"));
				boolean ok = order != null && md5("appID=" + p.get("appID") + "channelID=" + p.get("channelID") + "orderID=" + p.get("orderID")
						+ "channelOrderID=" + p.get("channelOrderID") + "t=" + p.get("t") + APP_KEY).equals(p.get("sign"));
				if (ok) {
					order.put("state", "1");
				}
				StandInServer.sendText(ex, 200, ok ? "SUCCESS" : "FAIL");
			}
		});
		s.route("/api/v2/event/device_track", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				tracks.add(new String(StandInServer.readBody(ex), StandardCharsets.UTF_8));
				StandInServer.sendJson(ex, "{\"code\":10000}");
			}
		});
	}

	/** Checks the sign, then issues a token for the channel user named in ext (one account per uid). */
	static String auth(Map<String, String> p) {
		String ext = p.get("ext");
		if (ext == null || !md5("appID=" + p.get("appId") + "channelID=" + p.get("channelId") + "extension=" + ext + APP_KEY).equals(p.get("sign"))) {
			return "{\"code\":\"10001\",\"msg\":\"sign error\"}";
		}
		try {
			String uid = new JSONObject(ext).getString("uid");
			String accountId = accounts.get(uid);
			if (accountId == null) {
				accountId = String.valueOf(10001 + accounts.size());
				accounts.put(uid, accountId);
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, accountId);
			return new JSONObject().put("code", "10000").put("obj", new JSONObject().put("accountId", accountId).put("thirdId", uid)
					.put("thirdName", uid).put("token", token).put("ext", ext).put("channelId", p.get("channelId"))).toString();
		} catch (JSONException e) {
			return "{\"code\":\"10002\",\"msg\":\"bad ext\"}";
		}
	}

	/** The server's port; createRole is 1 on the account's first login to that server. */
	static String login(Map<String, String> p) throws IOException {
		String accountId = tokens.get(p.get("clientToken"));
		if (accountId == null) {
			return "{\"code\":\"10003\",\"msg\":\"token invalid\"}";
		}
		String port = StandInServer.data("game/servers.properties").getProperty(String.valueOf(p.get("serverId")));
		if (port == null) {
			return "{\"code\":\"10004\",\"msg\":\"no such server\"}";
		}
		boolean first = roles.add(accountId + "@" + p.get("serverId"));
		return "{\"code\":\"10000\",\"obj\":{\"port\":\"" + port + "\",\"createRole\":\"" + (first ? 1 : 0) + "\"}}";
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
