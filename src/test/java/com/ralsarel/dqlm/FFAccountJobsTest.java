/*
 * Tests the platform layer that FFApplication sets up: startup settings, consent and permissions,
 * Google login, auto login, logout, AppsFlyer and the account center. FFHost drives the game:
 * start(grant) launches it, login answers the Google account picker, and events records the
 * callbacks the platform makes, such as "sdk login", "logout" or "bind true". Library side effects
 * are checked through ShadowLog messages for their tags. Tests that change process must stop the
 * old host themselves, because HostTests stops only the host in the field when the test ends.
 */
package com.ralsarel.dqlm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.signin.AccountPickerActivity;
import com.ixmevia.sdk.HostTests;
import com.valratec.mobile.Lhwl_Platform;
import com.valratec.mobile.haiwai.Lhwl_AppsFlyerControl;
import com.valratec.mobile.net.service.BaseService;
import com.valratec.mobile.net.status.Lhwl_BaseInfo;
import com.valratec.mobile.net.status.Lhwl_UserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Platform init, Google login, auto login, logout, AppsFlyer and the account center (J21-J25, J31-J33). */
@RunWith(RobolectricTestRunner.class)
public class FFAccountJobsTest extends HostTests<FFHost> {
	public FFAccountJobsTest() {
		super(new FFHost());
	}

	/**
	 * Each message is followed by a newline, so contains("signOut\n") matches a message that ends
	 * there.
	 */
	static String logs(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void appStartFillsPlatformSettingsAndStartsTracking() {
		// No host is started here: the application bootstrap alone must fill the platform statics
		// and start tracking.
		assertTrue(RuntimeEnvironment.getApplication() instanceof FFApplication);
		assertEquals("61", Lhwl_BaseInfo.gAppId);
		assertEquals("ffkey-dqlm", Lhwl_BaseInfo.gAppKey);
		assertEquals("1.0.0-dqlm", Lhwl_BaseInfo.buglyVersion);
		// The platform URL is the test server's base plus "/platform/api", and the third-party pay
		// URL ends in "?" so parameters can follow.
		assertEquals(StandInServer.BASE + "/platform/api", BaseService.BASE_URL);
		assertTrue(BaseService.URL_DSFPAY.endsWith("?"));
		String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(RuntimeEnvironment.getApplication());
		assertTrue(logs("AppsFlyer").contains("start tracking " + uid + " key " + Lhwl_BaseInfo.appsf_dev_key));
		assertEquals(uid, Lhwl_AppsFlyerControl.getInstance().getTrack_appsflyerId());
		assertTrue(logs("FirebaseApp").contains("initialized"));
		// Passes only once the platform's GET request has reached the server.
		FFHost.waitFor(() -> server.received.contains("GET /platform/api"));
	}

	@Test
	public void consentDialogThenPermissionThenPlatformInit() {
		// start(false) grants nothing beforehand, so the consent dialog shows and the platform is
		// not yet initialized.
		host.start(false);
		assertFalse(Lhwl_Platform.getInstance().isAPPinit);
		DialogFragment consent = (DialogFragment) host.game.getFragmentManager().findFragmentByTag("shouquan");
		TextView text = (TextView) host.view(consent.getView(), "tw_shouquan_content");
		assertEquals(host.string("tw_shouquan_readephonestate"), text.getText().toString());
		// Storage can never be granted on this Android version, so it is not asked for nor waited for.
		ShadowActivity.PermissionsRequest request = FFHost.answerConsent(host.game);
		assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
		// The platform initializes only after consent is answered and the permission request is
		// made.
		assertTrue(Lhwl_Platform.getInstance().isAPPinit);
	}

	@Test
	public void googleLoginReachesTheSdkWithPlatformSession() throws Exception {
		host.start(true);
		JSONObject login = new JSONObject(host.login("g-2301", "ann@example.com"));
		Lhwl_UserInfo user = Lhwl_UserInfo.getInstance();
		assertEquals("61", login.getString("appid"));
		assertEquals(user.getUid(), login.getString("uid"));
		assertEquals(user.getToken(), login.getString("sessionid"));
		// The user name is "gp" plus the uid, and the login toast puts that name in place of %1$s.
		assertEquals("gp" + user.getUid(), user.getUserName());
		assertTrue(ShadowToast.showedToast(host.string("tw_login_success").replace("%1$s", user.getUserName())));
	}

	@Test
	public void savedAccountLogsInWhenThePopupTimesOut() throws Exception {
		String uid = new JSONObject(host.start(true).login("g-2401", "bo@example.com")).getString("uid");
		// The first host is stopped here because the @After method will stop only the new host
		// assigned below; the new FFHost acts as a second process that finds the saved account.
		host.stop();
		host = new FFHost().start(true);
		host.user.login();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(host.string("tw_auto_login_tip1"),
				((TextView) host.view(popup.getContentView(), "overs_tv_loading_text")).getText().toString());
		// Left untouched, the auto-login popup times out and logs in once with the saved uid,
		// without opening the Google picker.
		FFHost.waitFor(() -> host.count("sdk login") == 1);
		assertEquals(uid, new JSONObject(host.lastEvent("sdk login ")).getString("uid"));
		assertNull(shadowOf(host.game).getNextStartedActivityForResult());
	}

	@Test
	public void tapOnThePopupStartsANewGoogleLogin() throws Exception {
		String first = new JSONObject(host.start(true).login("g-2402", "cy@example.com")).getString("uid");
		host.stop();
		host = new FFHost().start(true);
		host.user.login();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Tapping the switch button closes the popup and opens the Google account picker instead
		// of auto login; a new Google id gives a different uid.
		host.view(popup.getContentView(), "overs_btn_swi_account").performClick();
		assertFalse(popup.isShowing());
		assertEquals(AccountPickerActivity.class.getName(),
				shadowOf(host.game).peekNextStartedActivityForResult().intent.getComponent().getClassName());
		host.pickGoogleAccount("g-2403", "dee@example.com");
		FFHost.waitFor(() -> host.count("sdk login") == 1);
		assertNotEquals(first, new JSONObject(host.lastEvent("sdk login ")).getString("uid"));
	}

	@Test
	public void logoutSignsOutClearsTheUserAndTellsTheSdk() {
		host.start(true).login("g-2501", "eve@example.com");
		host.user.logout();
		FFHost.idle();
		// Logout clears both uid and token, tells the SDK, and signs out of Google.
		assertNull(Lhwl_UserInfo.getInstance().getUid());
		assertNull(Lhwl_UserInfo.getInstance().getToken());
		assertTrue(host.events.contains("logout"));
		assertTrue(host.events.contains("sdk logout"));
		assertTrue(logs("Lhwl_LoginGooglePlay").contains("signOut\n"));
	}

	@Test
	public void appsFlyerLoginEventFollowsLoginWithTheKeptUid() {
		host.start(true);
		String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(host.game);
		// af_login is not sent at start, only after login, with empty values and the AppsFlyer uid
		// kept at start.
		assertFalse(logs("AppsFlyer").contains("af_login"));
		host.login("g-3201", "fay@example.com");
		assertTrue(logs("AppsFlyer").contains("event af_login {} uid " + uid));
		assertEquals(uid, Lhwl_AppsFlyerControl.getInstance().getTrack_appsflyerId());
	}

	@Test
	public void accountCenterSwitchesAccountAndQueriesBinding() {
		host.start(true).login("g-3301", "gus@example.com");
		host.user.showAccountCenter();
		AlertDialog center = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 queries binding, which answers true for the logged-in user and false once the
		// user name is "nobody". Item 0 switches account, which also logs the SDK out.
		assertEquals(3, shadowOf(center).getItems().length);
		shadowOf(center).clickOnItem(2);
		FFHost.waitFor(() -> host.events.contains("bind true"));

		Lhwl_UserInfo.getInstance().setUserName("nobody");
		host.user.showAccountCenter();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		FFHost.waitFor(() -> host.events.contains("bind false"));

		host.user.showAccountCenter();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		FFHost.idle();
		assertTrue(host.events.contains("switch"));
		assertTrue(host.events.contains("sdk logout"));
	}
}
