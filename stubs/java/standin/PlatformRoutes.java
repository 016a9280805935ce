// Stand-in for the platform server (Google/auto login, user info, reset codes, charge flag, orders, pay/service/reset pages).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PlatformRoutes {
	/** What the charge-flag query answers: "0" Google Play, "1" chooser, "2" pay page, "-1" the query fails. */
	public static volatile String chargeFlag = "2";

	static class Account {
		String googleId, uid, uname, email, mobile = "", token;
	}

	private static final Map<String, Account> byGoogleId = new ConcurrentHashMap<String, Account>();
	private static final Map<String, Account> byName = new ConcurrentHashMap<String, Account>();
	private static final Map<String, String> resetSessions = new ConcurrentHashMap<String, String>();
	private static final AtomicInteger nextUid = new AtomicInteger(100001);
	private static final AtomicInteger nextOrder = new AtomicInteger(1);

	static void register(StandInServer s) {
		s.route("/platform/api", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = StandInServer.params(ex);
				String flag = chargeFlag;
				if ("charge_flag".equals(p.get("action")) && "-1".equals(flag)) {
					StandInServer.sendText(ex, 500, "charge flag unavailable");
					return;
				}
				StandInServer.sendJson(ex, api(p, flag).toString());
			}
		});
		s.route("/platform/pay", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				sendHtml(ex, payPage(StandInServer.params(ex)));
			}
		});
		s.route("/platform/service", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Account a = byName.get(String.valueOf(StandInServer.params(ex).get("uname")));
				sendHtml(ex, "<h2>Customer service</h2><p>" + (a == null ? "Please log in first." : "Player " + a.uname + " (uid " + a.uid + "): how can we help?") + "</p>");
			}
		});
		s.route("/platform/resetpwd", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String uname = resetSessions.get(String.valueOf(StandInServer.params(ex).get("sessionid")));
				sendHtml(ex, uname == null ? "<h2>This reset link has expired.</h2>"
						: "<h2>New password for " + uname + "</h2><form method='post'><input type='password' name='pwd'><input type='submit' value='Save'></form>");
			}
		});
	}

	static JSONObject api(Map<String, String> p, String flag) {
		try {
			String action = String.valueOf(p.get("action"));
			if (action.equals("google_login")) {
				String googleId = p.get("google_id");
				if (googleId == null || googleId.isEmpty()) {
					return fail("no Google account");
				}
				Account a = byGoogleId.get(googleId);
				if (a == null) {
					a = new Account();
					a.googleId = googleId;
					a.uid = String.valueOf(nextUid.getAndIncrement());
					a.uname = "gp" + a.uid;
					byGoogleId.put(googleId, a);
					byName.put(a.uname, a);
				}
				if (p.get("email") != null && !p.get("email").isEmpty()) {
					a.email = p.get("email");
				}
				return login(a);
			} else if (action.equals("auto_login")) {
				Account a = byName.get(String.valueOf(p.get("uname")));
				if (a == null || a.token == null || !a.token.equals(p.get("token"))) {
					return fail("session expired, please log in again");
				}
				return login(a);
			} else if (action.equals("get_user_info")) {
				Account a = byName.get(String.valueOf(p.get("uname")));
				if (a == null) {
					return fail("unknown user");
				}
				return ok(new JSONObject().put("email", a.email == null ? "" : a.email).put("mobile", a.mobile), "");
			} else if (action.equals("getpwd_phone_code") || action.equals("getpwd_mail_code")) {
				boolean phone = action.equals("getpwd_phone_code");
				Account a = byName.get(String.valueOf(p.get("uname")));
				String to = phone ? p.get("phone") : p.get("mail");
				if (a == null || to == null || to.isEmpty() || !to.equals(phone ? a.mobile : a.email)) {
					return fail("this " + (phone ? "phone" : "email") + " is not bound to the account");
				}
				String session = UUID.randomUUID().toString();
				resetSessions.put(session, a.uname);
				return ok(new JSONObject().put("sessionid", session), "code sent to " + to);
			} else if (action.equals("charge_flag")) {
				return ok(new JSONObject().put("flag", flag), "");
			} else if (action.equals("get_order")) {
				if (byName.get(String.valueOf(p.get("uname"))) == null || p.get("product_id") == null || p.get("product_id").isEmpty()) {
					return fail("cannot create order");
				}
				return ok(new JSONObject().put("orderID", "GP" + p.get("uid") + "-" + nextOrder.getAndIncrement()), "");
			}
			return fail("unknown action " + action);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject login(Account a) throws JSONException {
		a.token = UUID.randomUUID().toString();
		return ok(new JSONObject().put("google_id", a.googleId).put("uid", a.uid).put("uname", a.uname).put("token", a.token), "");
	}

	private static JSONObject ok(JSONObject data, String msg) throws JSONException {
		return new JSONObject().put("ret", 1).put("data", data).put("msg", msg);
	}

	private static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("ret", 0).put("msg", msg);
	}

	/** The page a WebView shows; its buttons call the app's "LhwlPay" bridge. */
	static String payPage(Map<String, String> p) throws IOException {
		Account a = byName.get(String.valueOf(p.get("username")));
		if (a == null || !a.uid.equals(p.get("uid"))) {
			return "<h2>Unknown player</h2><button onclick=\"LhwlPay.fail('unknown player')\">Close</button>";
		}
		String product;
		try {
			product = new JSONObject(String.valueOf(p.get("cp_data"))).optString("product_id");
		} catch (JSONException e) {
			product = "";
		}
		String price = StandInServer.data("platform/prices.properties").getProperty(product);
		if (price == null) {
			return "<h2>Product " + product + " is not for sale</h2><button onclick=\"LhwlPay.fail('Product not for sale')\">Cancel</button>";
		}
		return "<h2>Top up for " + a.uname + "</h2><p>" + product + ": " + price + "</p>"
				+ "<script>var d = JSON.parse(LhwlPay.getData());</script>"
				+ "<button onclick=\"LhwlPay.success('Paid by card', '" + price + "')\">Card " + price + "</button>"
				+ "<button onclick=\"LhwlPay.googlePlay('" + price + "', d.productID)\">Google Play</button>"
				+ "<button onclick=\"LhwlPay.fail('Payment cancelled')\">Cancel</button>";
	}

	private static void sendHtml(HttpExchange ex, String body) throws IOException {
		StandInServer.send(ex, 200, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
