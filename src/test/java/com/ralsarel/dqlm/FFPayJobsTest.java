/*
 * Pays through FFPay and the SDK's user plug-in after a Google sign-in on an FFHost, and checks
 * where each payment goes and what it answers. PlatformRoutes.chargeFlag is set just before
 * FFPay.pay, and the outcome shows up as a "pay <status>" entry in host.events, an alert dialog, a
 * toast or an activity the game started. The pay page is built from that started intent, and its
 * script bridge is called through FFHost.callPayPage. Role data sent through host.user is read
 * back from Lhwl_Platform's mExtraData with FFHost.get. The @After step restores the static
 * routing state that every test shares.
 */
package com.ralsarel.dqlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixmevia.sdk.HostTests;
import com.ixmevia.sdk.PayParams;
import com.ixmevia.sdk.UserExtraData;
import com.valratec.mobile.Lhwl_Platform;
import com.valratec.mobile.activity.Lhwl_PayActivity;
import com.valratec.mobile.billing.GooglePlay;
import com.valratec.mobile.net.service.BaseService;
import com.valratec.mobile.net.status.Lhwl_UserInfo;
import com.valratec.mobile.utils.RechargeType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformRoutes;
import standin.StandInServer;

/** Pay routing, the pay page and its bridge, role data (J26-J28) and the failure contracts. */
@RunWith(RobolectricTestRunner.class)
public class FFPayJobsTest extends HostTests<FFHost> {
	/**
	 * Each test builds its own FFHost, which the HostTests base exposes as host.
	 */
	public FFPayJobsTest() {
		super(new FFHost());
	}

	/**
	 * The flag, GooglePlay.paidProducts and the recharge type are static, so they outlive a test.
	 * Without this reset, a test that marks gem60 paid or sets flag "0" would change the route and
	 * the answer of the next test. Flag "2" is put back because it sends a payment straight to the
	 * pay page.
	 */
	@After
	public void resetPay() {
		PlatformRoutes.chargeFlag = "2";
		GooglePlay.paidProducts.clear();
		RechargeType.setType(RechargeType.ALL_TYPE);
	}

	/**
	 * A fixed order for role r1 on server s1 in which only the product varies. The CP order id is
	 * built from it, so "gem60" gives "cp-gem60".
	 */
	static PayParams order(String productId) {
		PayParams p = new PayParams();
		p.setProductId(productId);
		p.setServerId("s1");
		p.setServerName("Server 1");
		p.setRoleId("r1");
		p.setRoleName("Hero");
		p.setRoleLevel(30);
		p.setOrderID("cp-" + productId);
		return p;
	}

	/**
	 * PlatformRoutes.chargeFlag picks the route this payment takes, and each call uses a fresh
	 * FFPay.
	 */
	void pay(String flag, String productId) {
		PlatformRoutes.chargeFlag = flag;
		new FFPay().pay(order(productId));
	}

	/**
	 * Flag "0" buys through GooglePlay billing. While the product is missing from paidProducts the
	 * answer is "pay -62". Once "gem60" is added, the same order answers "pay -63".
	 */
	@Test
	public void googlePlayFlagBuysThroughBillingWhichAnswersUnpaidUnlessSetPaid() {
		host.start(true).login("g-2601", "hal@example.com");
		pay("0", "gem60");
		FFHost.waitFor(() -> host.events.contains("pay -62"));
		GooglePlay.paidProducts.add("gem60");
		pay("0", "gem60");
		FFHost.waitFor(() -> host.events.contains("pay -63"));
	}

	/**
	 * Flags "1" and "3" both show a chooser with two items, and item 1 starts Lhwl_PayActivity.
	 * Flag "2" starts that page without a chooser. Flag "-1" only toasts tw_net_error. THIRD_TYPE
	 * overrides flag "0", so a chooser appears, and its item 0 ends in billing's -62.
	 */
	@Test
	public void chargeFlagRoutesEachPayment() {
		host.start(true).login("g-2602", "ivy@example.com");
		for (String flag : new String[]{"1", "3"}) {
			// Clearing first makes the wait see this flag's dialog and not the one left by the
			// flag before.
			ShadowAlertDialog.reset();
			pay(flag, "gem60");
			FFHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		}
		// This is the dialog left by the last flag in the loop, "3".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Lhwl_PayActivity.class.getName(), shadowOf(host.game).getNextStartedActivity().getComponent().getClassName());
		pay("2", "gem60");
		FFHost.waitFor(() -> shadowOf(host.game).peekNextStartedActivity() != null);
		assertEquals(Lhwl_PayActivity.class.getName(), shadowOf(host.game).getNextStartedActivity().getComponent().getClassName());

		// After the reset, the null check further down proves that flag "-1" shows no dialog at
		// all.
		ShadowAlertDialog.reset();
		pay("-1", "gem60");
		FFHost.waitFor(() -> ShadowToast.showedToast(host.string("tw_net_error")));
		// getNextStartedActivity gives null when nothing is queued, which proves that no pay page
		// was started.
		assertNull(shadowOf(host.game).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The game's recharge type outranks the server's flag.
		RechargeType.setType(RechargeType.THIRD_TYPE);
		pay("0", "gem60");
		FFHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		FFHost.waitFor(() -> host.events.contains("pay -62"));
	}

	/**
	 * Taking the intent off the game's list builds the page as the system would. It also keeps
	 * later peek checks from seeing the same intent again.
	 */
	Lhwl_PayActivity openPayPage(String productId) {
		pay("2", productId);
		FFHost.waitFor(() -> shadowOf(host.game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(host.game).getNextStartedActivity();
		return Robolectric.buildActivity(Lhwl_PayActivity.class, intent).setup().get();
	}

	/**
	 * The loaded URL starts with BaseService.URL_DSFPAY and "lang=", and it carries the user's
	 * name and uid, appid 61, os 3, cp_data and the product. The bridge's getData gives the
	 * product and the user name back as JSON. Its success call finishes the page, reports -63 and
	 * toasts tw_pay_second.
	 */
	@Test
	public void payPageIsBuiltForTheUserAndItsSuccessClosesIt() throws Exception {
		host.start(true).login("g-2701", "jo@example.com");
		Lhwl_PayActivity page = openPayPage("gem120");
		Lhwl_UserInfo user = Lhwl_UserInfo.getInstance();
		WebView web = (WebView) page.findViewById(page.getResources().getIdentifier("pay_web_view_id", "id", page.getPackageName()));
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(BaseService.URL_DSFPAY + "lang="));
		assertTrue(url, url.contains("&username=" + user.getUserName() + "&uid=" + user.getUid() + "&appid=61&os=3&cp_data="));
		assertTrue(url, url.contains("gem120"));
		JSONObject data = new JSONObject((String) FFHost.callPayPage(page, "getData"));
		assertEquals("gem120", data.getString("productID"));
		assertEquals(user.getUserName(), data.getString("user_name"));

		FFHost.callPayPage(page, "success", "Paid by card", "1.99");
		// The effects of the bridge call are checked only after the host idles.
		FFHost.idle();
		assertTrue(page.isFinishing());
		assertTrue(host.events.contains("pay -63"));
		assertTrue(ShadowToast.showedToast(host.string("tw_pay_second")));
	}

	/**
	 * The bridge's fail call finishes the page, toasts the message it was given and reports one
	 * -62. Its googlePlay call sends the unpaid gem60 to billing, which reports a second -62.
	 */
	@Test
	public void payPageFailAndGooglePlayChoicesReportTheirResults() throws Exception {
		host.start(true).login("g-2702", "kim@example.com");
		Lhwl_PayActivity page = openPayPage("gem60");
		FFHost.callPayPage(page, "fail", "Payment cancelled");
		FFHost.idle();
		assertTrue(page.isFinishing());
		assertTrue(ShadowToast.showedToast("Payment cancelled"));
		assertEquals(1, host.count("pay -62"));

		page = openPayPage("gem60");
		FFHost.callPayPage(page, "googlePlay", "0.99", "gem60");
		// The count has to reach 2 because the -62 from the fail call is still in events.
		FFHost.waitFor(() -> host.count("pay -62") == 2);
		assertTrue(page.isFinishing());
	}

	/**
	 * SDK role JSON for the given dataType, with an empty serverName and the level as the string
	 * "30".
	 */
	UserExtraData role(int dataType) throws Exception {
		return new UserExtraData(new JSONObject().put("dataType", dataType).put("serverID", "s1").put("serverName", "")
				.put("roleID", "r1").put("roleName", "Hero").put("roleLevel", "30").put("moneyNum", "100").toString());
	}

	/**
	 * The level string "30" is kept as the int 30. The empty server name is replaced by a fixed
	 * text, and an empty level is kept as 0.
	 */
	@Test
	public void roleDataIsKeptForThePayPage() throws Exception {
		host.start(true);
		host.user.submitExtraData(role(4));
		Object kept = Lhwl_Platform.getInstance().mExtraData;
		assertEquals("Hero", FFHost.get(kept, "roleName"));
		assertEquals(30, FFHost.get(kept, "roleLevel"));
		assertEquals("暂时没能获取", FFHost.get(kept, "serverName"));

		// A new role may have no level yet; its data is still kept.
		host.user.submitExtraData(new UserExtraData(new JSONObject().put("dataType", 4).put("roleName", "Newbie").put("roleLevel", "").toString()));
		kept = Lhwl_Platform.getInstance().mExtraData;
		assertEquals("Newbie", FFHost.get(kept, "roleName"));
		assertEquals(0, FFHost.get(kept, "roleLevel"));
	}

	@Test
	public void sdkDataTypesMapToPlatformTypes() throws Exception {
		host.start(true);
		// Each row is {SDK dataType, platform dataType}: SDK 4 is stored as 1, 2 stays 2, 0
		// becomes 3, 1 becomes 4 and 3 becomes 0.
		int[][] mapping = {{4, 1}, {2, 2}, {0, 3}, {1, 4}, {3, 0}};
		for (int[] m : mapping) {
			host.user.submitExtraData(role(m[0]));
			assertEquals("sdk type " + m[0], m[1], FFHost.get(Lhwl_Platform.getInstance().mExtraData, "dataType"));
		}
	}

	/**
	 * With the server URL pointing at loopback port 1, a payment toasts tw_net_error and starts no
	 * page. A login toasts tw_login_fail and adds no "sdk login" event. The finally block points
	 * BaseService back at StandInServer.BASE so that later tests reach the server again.
	 */
	@Test
	public void unreachableServerGivesTheFailureAnswersNotNull() {
		host.start(true).login("g-2901", "lee@example.com");
		BaseService.setUrl("http://127.0.0.1:1");
		try {
			pay("0", "gem60");
			FFHost.waitFor(() -> ShadowToast.showedToast(host.string("tw_net_error")));
			assertNull(shadowOf(host.game).getNextStartedActivity());

			// The saved account's auto login cannot reach the server either.
			int logins = host.count("sdk login");
			host.user.login();
			FFHost.waitFor(() -> ShadowToast.showedToast(host.string("tw_login_fail")));
			// An unchanged count shows that the failed auto login never answered the SDK.
			assertEquals(logins, host.count("sdk login"));
		} finally {
			BaseService.setUrl(StandInServer.BASE);
		}
	}
}
