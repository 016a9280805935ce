/*
 * Drives the Unity game's calls on SodaUnityContext end to end under Robolectric, with
 * FFApplication as the application so the SDK bootstrap runs as in a real process. Most tests
 * start their own SodaHost, call a game method, and then check two things: the messages printed
 * for Unity, read back with host.last, and what reached the GameServerRoutes records or the
 * channel singletons. Server answers arrive on other threads, so the tests wait on them with
 * SodaHost.waitFor, which keeps pumping the main looper. The bootstrap test does not start a host;
 * it calls startProcess twice over the same saved preferences to act as two process starts.
 */
package com.ixmevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.elvorix.AppContext;
import com.ixmevia.sdk.analytics.SodaDataAPI;
import com.ixmevia.sdk.base.PluginFactory;
import com.ralsarel.dqlm.FFApplication;
import com.valratec.mobile.Lhwl_Platform;
import com.valratec.mobile.haiwai.Lhwl_CallBack;
import com.valratec.mobile.net.model.Lhwl_PayParams;
import com.valratec.mobile.net.status.Lhwl_UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import standin.ExitTrap;
import standin.GameServerRoutes;

/** The Unity game's calls on SodaUnityContext, through the SDK, the channel plug-ins and the game server (J9-J17, J20). */
@RunWith(RobolectricTestRunner.class)
@Config(application = FFApplication.class)
public class SodaJobsTest extends HostTests<SodaHost> {
	/**
	 * A format template with three %s slots, filled in this order: accountId, thirdId, token. The
	 * pay test fills them with the game server's userID, the channel's sdkUserID and the session
	 * token. roleLevel is the number 30 here.
	 */
	static final String PAY = "{\"productId\":\"gem60\",\"serverId\":\"1\",\"roleId\":\"r7\",\"roleName\":\"Hero\",\"productName\":\"60 gems\","
			+ "\"productDesc\":\"gems\",\"price\":6,\"buyNum\":1,\"coinNum\":60,\"serverName\":\"S1\",\"roleLevel\":30,\"payNotifyUrl\":\"\","
			+ "\"vip\":\"0\",\"orderId\":\"cp-1\",\"extension\":\"\",\"accountId\":\"%s\",\"thirdId\":\"%s\",\"thirdName\":\"\",\"token\":\"%s\","
			+ "\"ext\":\"\",\"channelId\":\"61\",\"connectId\":\"\"}";
	/**
	 * JUnit builds a new test instance for each test, so each test gets its own host, and
	 * HostTests stops that host afterwards.
	 */
	public SodaJobsTest() {
		super(new SodaHost());
	}

	/** A new process: the Application's attach runs the SDK bootstrap. */
	static FFApplication startProcess() {
		// Only the SDK, plug-in factory and analytics singletons are cleared, so the next attach
		// rebuilds exactly these. The channel singletons that SodaHost.launch also resets are left
		// alone.
		SodaHost.set(SodaSDK.class, "instance", null);
		SodaHost.set(PluginFactory.class, "instance", null);
		SodaHost.set(SodaDataAPI.class, "_instance", null);
		// Calls attachBaseContext directly, as the system does when it creates a new process, so
		// the SDK bootstrap runs inside it; sdk.getApplication must then return this object.
		FFApplication app = new FFApplication();
		app.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
		return app;
	}

	/**
	 * Copies the recorded bodies to an array before scanning them, since server threads add to the
	 * collection. A body matches by plain substring on uuid, first flag and bundle id. The method
	 * returns false when nothing matches, so waitFor keeps polling.
	 */
	static boolean tracked(String deviceId, String first) {
		for (String body : GameServerRoutes.tracks.toArray(new String[0])) {
			if (body.contains("\"uuid\":\"" + deviceId + "\"") && body.contains("\"first\":\"" + first + "\"")
					&& body.contains("\"bundleId\":\"com.veldevel.dqlm.an\"")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void applicationBootstrapLoadsConfigAndTracksTheInstallOnce() {
		// Clearing the tracks and the analytics preferences makes this start count as a first
		// install; state saved by an earlier test would otherwise make isbFirstInstall false.
		GameServerRoutes.tracks.clear();
		RuntimeEnvironment.getApplication().getSharedPreferences("com.ixmevia.sdk.analytics.data", 0).edit().clear().commit();
		FFApplication app = startProcess();
		SodaSDK sdk = SodaSDK.getInstance();
		assertEquals(app, sdk.getApplication());
		assertEquals(1001, sdk.getAppID());
		assertEquals("Exit", sdk.getLocalization("quit_title"));
		// A key the localization table lacks answers the text "empty", not null.
		assertEquals("empty", sdk.getLocalization("no_such_text"));
		assertTrue(sdk.isbFirstInstall());
		String deviceId = AppContext.getDeviceID(app);
		// The first start tracks first "Y". The second start reads the same preferences, so it
		// tracks "N" for the same device id.
		SodaHost.waitFor(() -> tracked(deviceId, "Y"));

		startProcess();
		assertFalse(SodaSDK.getInstance().isbFirstInstall());
		SodaHost.waitFor(() -> tracked(deviceId, "N"));
	}

	@Test
	public void initSendsTheAppKeyAndSmallCallsAnswerFromConfig() throws Exception {
		host.start();
		SodaUnityContext game = host.game;
		assertEquals("dqlm-soda-appkey-1001", host.last("OnInitSuc"));
		assertEquals(61, game.getChannelID());
		assertEquals("ff", game.getChannelName());
		// Support comes from config: showAccountCenter is supported, exit is not.
		assertTrue(game.isSupportMethod("showAccountCenter"));
		assertFalse(game.isSupportMethod("exit"));
		assertEquals("", game.getOrderExt());
		assertEquals("", game.customCall(1, "{}"));
		assertTrue(game.getStatusHeight() > 0);
		assertEquals(0, game.getNotchHeight());
	}

	@Test
	public void authLogsInAtTheChannelThenAtTheGameServer() throws Exception {
		JSONObject auth = host.start().signIn("g-1101");
		// The channel login message comes before the auth message, and its uid and sessionid are
		// those the channel keeps in Lhwl_UserInfo.
		JSONObject channel = new JSONObject(host.last("OnSDKLoginSuc"));
		assertEquals(Lhwl_UserInfo.getInstance().getUid(), channel.getString("uid"));
		assertEquals(Lhwl_UserInfo.getInstance().getToken(), channel.getString("sessionid"));
		assertTrue(auth.getBoolean("isSuc"));
		assertFalse(auth.getBoolean("isSwitchAccount"));
		assertEquals(channel.getString("uid"), auth.getString("sdkUserID"));
		// ext carries the whole channel login payload as a JSON string.
		assertEquals(channel.toString(), auth.getString("ext"));
		// GameServerRoutes.tokens maps each token the server issued to its user, so this shows the
		// token was issued for this userID.
		assertEquals(auth.getString("userID"), GameServerRoutes.tokens.get(auth.getString("token")));
		assertEquals("61", auth.getString("channelId"));
	}

	@Test
	public void serverLoginAnswersPortAndCreateRoleAndNothingWithoutToken() throws Exception {
		host.start();
		// Before any sign-in there is no token, and the answer has an empty port and an empty
		// createRole.
		host.game.login("1");
		SodaHost.waitFor(() -> host.last("OnLoginSuc") != null);
		assertEquals("{\"port\":\"\",\"createRole\":\"\"}", host.last("OnLoginSuc"));

		host.signIn("g-1201");
		host.game.login("1");
		// last returns only the newest line, so each wait looks for a value the earlier answer
		// lacks: 7001 after the empty answer, "0" after createRole "1". The first login after
		// sign-in answers createRole "1" and a repeat answers "0".
		SodaHost.waitFor(() -> host.last("OnLoginSuc").contains("7001"));
		assertEquals("{\"port\":\"7001\",\"createRole\":\"1\"}", host.last("OnLoginSuc"));
		host.game.login("1");
		SodaHost.waitFor(() -> host.last("OnLoginSuc").contains("\"0\""));
		assertEquals("{\"port\":\"7001\",\"createRole\":\"0\"}", host.last("OnLoginSuc"));
	}

	@Test
	public void payTakesTheOrderIdFromTheGameServerAndHandsTheOrderToTheChannel() throws Exception {
		JSONObject auth = host.start().signIn("g-1301");
		String token = auth.getString("token");
		host.game.pay(String.format(PAY, auth.getString("userID"), auth.getString("sdkUserID"), token));
		// The channel's pay params are set only once the game server has answered with an order
		// id, so waiting on them waits for the whole order round trip.
		SodaHost.waitFor(() -> Lhwl_CallBack.getInstance().twPayParams != null);
		Lhwl_PayParams paid = Lhwl_CallBack.getInstance().twPayParams;
		// The channel's cpOrderId is the key GameServerRoutes.orders was filled under, which shows
		// the order id came from the game server.
		Map<String, String> order = GameServerRoutes.orders.get(paid.getCpOrderId());
		assertEquals(token, order.get("clientToken"));
		assertEquals("gem60", order.get("goodsCode"));
		assertEquals("r7", order.get("roleId"));
		assertEquals("gem60", paid.getPruductId());
		// The numeric roleLevel 30 reaches the channel as the string "30".
		assertEquals("30", paid.getRoleLevel());
	}

	@Test
	public void submitExtraDataReachesThePlatformWithTheMappedTypeAndFilterAnswersEmpty() throws Exception {
		host.start();
		String role = "{\"dataType\":4,\"serverID\":\"1\",\"serverName\":\"S1\",\"roleID\":\"r7\",\"roleName\":\"Hero\",\"roleLevel\":\"30\",\"moneyNum\":\"60\"}";
		host.game.submitExtraData(role);
		Object kept = Lhwl_Platform.getInstance().mExtraData;
		// The game's dataType 4 reaches the platform as 1, and the string roleLevel "30" becomes
		// the int 30, while moneyNum stays a string. The platform's kept data is read through
		// reflection on its private fields.
		assertEquals(1, SodaHost.get(kept, "dataType"));
		assertEquals("Hero", SodaHost.get(kept, "roleName"));
		assertEquals(30, SodaHost.get(kept, "roleLevel"));
		assertEquals("60", SodaHost.get(kept, "moneyNum"));
		assertEquals("{}", host.game.filterContent(role));
	}

	@Test
	public void logoutAndAccountCenterGoThroughTheChannel() throws Exception {
		host.start().signIn("g-1501");
		assertNull(host.last("OnLogout"));
		host.game.logout();
		SodaHost.idle();
		// OnLogout carries an empty payload, and the channel's uid is cleared along with it.
		assertEquals("", host.last("OnLogout"));
		assertNull(Lhwl_UserInfo.getInstance().getUid());

		host.game.showAccountCenter();
		assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	@Test
	public void backKeyShowsTheExitDialogWhoseExitButtonEndsTheProcess() throws Exception {
		host.start();
		// onKeyDown returns false for the back key and shows the exit dialog. Its positive button
		// only dismisses the dialog and leaves the activity running.
		assertFalse(host.game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(dialog).getTitle().toString());
		assertEquals("Do you want to leave the game?", shadowOf(dialog).getMessage().toString());
		assertEquals("Keep playing", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SodaHost.idle();
		assertFalse(dialog.isShowing());
		assertFalse(host.game.isFinishing());

		host.game.exit();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ExitTrap is installed only around the click, so the exit call the neutral button makes
		// surfaces as ExitTrap.Exit and its code goes into ExitTrap.exits. The finally block
		// uninstalls it even if the click throws something else.
		ExitTrap.install();
		try {
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			SodaHost.idle();
		} catch (ExitTrap.Exit expected) {
			// the process ends here
		} finally {
			ExitTrap.uninstall();
		}
		// The activity is finishing, and the recorded exit code is 0.
		assertTrue(host.game.isFinishing());
		assertEquals(Integer.valueOf(0), ExitTrap.exits.get(0));
		assertEquals("Exit game", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}
}
