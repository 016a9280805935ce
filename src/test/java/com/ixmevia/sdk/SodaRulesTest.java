/*
 * Checks the rules under the SDK jobs by rewriting the SDK's loaded config through reflection.
 * Covered are URLs joined from SODA_BASE_URL or SODASERVER_URL, the MD5 sign over the order fields
 * sent to the game server, the order check and completion calls, and failed login and order
 * answers. config() returns the live params map, so a put takes effect on the SDK's next call.
 * load() replaces the whole SDKParams and the base URL. Tests that need a session start the host
 * and sign in before changing config.
 */
package com.ixmevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixmevia.sdk.utils.EncryptUtils;
import com.ixmevia.sdk.verify.SOrder;
import com.ixmevia.sdk.verify.SodaProxy;
import com.ralsarel.dqlm.FFApplication;
import com.valratec.mobile.haiwai.Lhwl_CallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import standin.GameServerRoutes;

/** The rules the game SDK jobs rest on: server URLs from the config, the game server's signs, failed answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FFApplication.class)
public class SodaRulesTest extends HostTests<SodaHost> {
	public SodaRulesTest() {
		super(new SodaHost());
	}

	/** The SDK's loaded config, changed in place. */
	@SuppressWarnings("unchecked")
	static Map<String, String> config() throws Exception {
		// Reads the private params map of the SDKParams that SodaSDK currently holds, so changes
		// to it are seen by later SDK calls.
		Field f = SDKParams.class.getDeclaredField("params");
		f.setAccessible(true);
		return (Map<String, String>) f.get(SodaSDK.getInstance().getSDKParams());
	}

	/** Config as if the asset held these pairs, with SODA_BASE_URL = base. */
	static void load(String base, String... pairs) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// pairs must come as key then value, with an even count.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		Field params = SodaSDK.class.getDeclaredField("developInfo");
		params.setAccessible(true);
		// Replaces the SDK's parameters and its base URL in place; a null base means no
		// SODA_BASE_URL.
		params.set(SodaSDK.getInstance(), new SDKParams(map));
		Field url = SodaSDK.class.getDeclaredField("sodaBaseUrl");
		url.setAccessible(true);
		url.set(SodaSDK.getInstance(), base);
	}

	@Test
	public void serverUrlsJoinTheBaseOrFallBackToTheServerUrl() throws Exception {
		SodaSDK sdk = SodaSDK.getInstance();
		load("http://h/", "SODA_AUTH_URL", "a/auth", "SODASERVER_URL", "http://s//", "SODA_APPID", "x1");
		assertEquals("http://h/a/auth", sdk.getAuthURL());
		assertEquals("http://s/user/getToken", sdk.getLoginURL());
		assertEquals("http://s/pay/getOrderID", sdk.getOrderURL());
		assertEquals("http://s/pay/check", sdk.getPayCheckURL());
		assertEquals(0, sdk.getAppID());

		load(null, "SODA_AUTH_URL", "http://abs/auth", "SODA_ORDER_URL", "", "DISABLE_SODAORDER", "");
		assertEquals("http://abs/auth", sdk.getAuthURL());
		// With no server URL the login URL is null, the empty SODA_ORDER_URL gives "", and the
		// empty DISABLE_SODAORDER still turns isGetOrder false. The absolute auth URL is used
		// unchanged.
		assertNull(sdk.getLoginURL());
		assertEquals("", sdk.getOrderURL());
		assertFalse(sdk.isGetOrder());
		assertTrue(sdk.isAuth());

		load(null);
		// With no entries: isAuth is false, the app key is "", and the channel name falls back to
		// "soda".
		assertFalse(sdk.isAuth());
		assertEquals("", sdk.getAppKey());
		assertEquals("soda", sdk.getCurrChannelName());
	}

	@Test
	public void orderSignCoversNotifyUrlAndSingleGameIdsAndCheckAndCompleteAreSigned() throws Exception {
		JSONObject auth = host.start().signIn("g-5001");
		PayParams p = new PayParams();
		p.setProductId("gem 60");
		p.setRoleId("r1");
		p.setServerId("1");
		p.setRoleName("Hero");
		p.setPayNotifyUrl("http://n/x");
		SOrder order = SodaProxy.getOrder(p);
		Map<String, String> sent = GameServerRoutes.orders.get(order.getOrderId());
		assertEquals(auth.getString("token"), sent.get("clientToken"));
		String key = "dqlm-soda-appkey-1001";
		// Worked sign: goodsCode, roleId and serverID are joined without separators,
		// "&notifyUrl=..." and the app key follow, the whole string is URL-encoded (the space in
		// "gem 60" included), and then MD5 is taken.
		assertEquals(EncryptUtils.md5(URLEncoder.encode("goodsCode=gem 60roleId=r1serverID=1&notifyUrl=http://n/x" + key, "UTF-8")), sent.get("sign"));

		// Single-game mode: the app's ids join the sign.
		config().put("SODA_SINGLE_GAME", "true");
		// In single-game mode with an empty notify URL, "&appID=1001&channelID=61&subChannelID=3"
		// takes the place of the notifyUrl part in the signed string.
		config().put("SODA_Sub_Channel", "3");
		p.setPayNotifyUrl("");
		order = SodaProxy.getOrder(p);
		sent = GameServerRoutes.orders.get(order.getOrderId());
		assertEquals("1001", sent.get("appID"));
		assertEquals(EncryptUtils.md5(URLEncoder.encode("goodsCode=gem 60roleId=r1serverID=1&appID=1001&channelID=61&subChannelID=3" + key, "UTF-8")), sent.get("sign"));

		p.setOrderID(order.getOrderId());
		// The check answers suc 1 with state 0 until completePay marks the order, then state 1. A
		// wrong app key makes the server refuse the completion.
		assertEquals(1, (int) (Integer) SodaHost.get(SodaProxy.check(p), "suc"));
		assertEquals(0, (int) (Integer) SodaHost.get(SodaProxy.check(p), "state"));
		assertTrue(SodaProxy.completePay(p));
		assertEquals(1, (int) (Integer) SodaHost.get(SodaProxy.check(p), "state"));
		config().put("SODA_APPKEY", "wrong");
		assertFalse(SodaProxy.completePay(p));
	}

	@Test
	public void singleGameOrderWithoutLoginSendsTheRoleIdItSigns() throws Exception {
		host.start();
		config().put("SODA_SINGLE_GAME", "true");
		PayParams p = new PayParams();
		p.setProductId("gem60");
		p.setRoleId("r1");
		p.setServerId("1");
		p.setRoleName("Hero");
		Map<String, String> sent = GameServerRoutes.orders.get(SodaProxy.getOrder(p).getOrderId());
		// Without a login the token sent is "0", but the roleId is still sent and signed.
		// subChannelID is absent from the sign because this test sets no sub channel.
		assertEquals("0", sent.get("clientToken"));
		assertEquals("r1", sent.get("roleId"));
		assertEquals(EncryptUtils.md5(URLEncoder.encode("goodsCode=gem60roleId=r1serverID=1&appID=1001&channelID=61dqlm-soda-appkey-1001", "UTF-8")), sent.get("sign"));
	}

	@Test
	public void failedAnswersGiveTheFailureToastOrAnEmptyResultAndNoPayment() throws Exception {
		host.start();
		String login = "{\"uid\":\"u1\",\"appid\":\"61\",\"sessionid\":\"s1\"}";
		host.game.auth(SodaHost.AUTH);
		// With the wrong key the game server rejects the sign. The failure toast appears, though
		// OnSDKLoginSuc has already carried the channel's payload.
		config().put("SODA_APPKEY", "wrong");
		SodaSDK.getInstance().onLoginResult(login);
		SodaHost.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(login, host.last("OnSDKLoginSuc"));

		ShadowToast.reset();
		config().put("SODA_APPKEY", "dqlm-soda-appkey-1001");
		// An auth URL with no route gives a toast and no OnAuthSuc.
		config().put("SODA_AUTH_URL", "http://127.0.0.1:18080/soda/missing");
		SodaSDK.getInstance().onLoginResult(login);
		SodaHost.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertNull(host.last("OnAuthSuc"));

		// An order the server refuses (unknown token) is not paid.
		host.game.pay(String.format(SodaJobsTest.PAY, "1", "u1", "no-such-token"));
		// server comes from ServerTests and records each request line. The order request is
		// awaited, then the looper is idled once more, so the channel had its chance to receive
		// pay params.
		SodaHost.waitFor(() -> server.received.contains("POST /soda/pay/getOrderID"));
		SodaHost.idle();
		assertNull(Lhwl_CallBack.getInstance().twPayParams);
	}
}
