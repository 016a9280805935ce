package com.ralsarel.dqlm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.AccountPickerActivity;
import com.ixmevia.sdk.SodaHost;
import com.ixmevia.sdk.SodaSDK;
import com.ixmevia.sdk.base.DefaultSodaSDKListener;
import com.ixmevia.sdk.plugin.SodaUser;
import com.valratec.mobile.haiwai.Lhwl_CallBack;
import com.valratec.mobile.net.status.Lhwl_UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Host side of the platform jobs, on SodaHost's game: the system's answers (consent, the Google
 * account picker), the pay page's script, and what the SDK and the platform listener receive.
 * The static answers are also the runner's.
 */
public class FFHost extends SodaHost {
	/** What reached the game SDK and the platform listener, in order. */
	final List<String> events = new CopyOnWriteArrayList<String>();
	/** The SDK's user plug-in facade, which hands the game's calls to FFUser. */
	SodaUser user;

	/**
	 * The listener can only be wrapped after launch, since FFSDK sets it then; the user facade is
	 * taken after launch as well.
	 */
	FFHost start(boolean grantPermissions) {
		launch(grantPermissions, null);
		user = SodaUser.getInstance();
		wrapPlatformListener();
		return this;
	}

	@Override
	protected void beforeGame() {
		// Clears the log so that log checks only see this run.
		ShadowLog.clear();
		SodaSDK.getInstance().setSDKListener(new DefaultSodaSDKListener() {
			@Override
			public void onSDKLoginResult(String json) {
				events.add("sdk login " + json);
			}

			@Override
			public void onLogout() {
				events.add("sdk logout");
			}
		});
	}

	/** Records what the platform hands FFSDK's listener, then passes it on. */
	void wrapPlatformListener() {
		final Lhwl_CallBack.TwCallBackListener ff = Lhwl_CallBack.getInstance().getCallBackListener();
		// With no platform listener set, nothing is wrapped and "logout", "pay", "switch" and
		// "bind" are never recorded.
		if (ff == null) {
			return;
		}
		// Every callback is passed on unchanged; only the ones the tests check are recorded first.
		Lhwl_CallBack.getInstance().setOversCallback(game, new Lhwl_CallBack.TwCallBackListener() {
			public void onInitResult() { ff.onInitResult(); }
			public void onLoginResult(Lhwl_UserInfo u) { ff.onLoginResult(u); }
			public void onLogoutResult() { events.add("logout"); ff.onLogoutResult(); }
			public void onPayResult(int status) { events.add("pay " + status); ff.onPayResult(status); }
			public void onShareResult(boolean ok) { ff.onShareResult(ok); }
			public void onDZResult(boolean ok) { ff.onDZResult(ok); }
			public void onBindResult(boolean ok) { ff.onBindResult(ok); }
			public void onSwitchAccount() { events.add("switch"); ff.onSwitchAccount(); }
			public void onBindAccountResult(boolean ok) { events.add("bind " + ok); ff.onBindAccountResult(ok); }
			public void onAccountUpgrade(Lhwl_UserInfo u) { ff.onAccountUpgrade(u); }
		});
	}

	/** The account picker's answer, returned to the game activity as the system would. */
	void pickGoogleAccount(String googleId, String email) {
		answerAccountPicker(game, googleId, email);
	}

	/** The Google account picker the game asked for starts, the user picks this account, and its answer goes back. */
	public static void answerAccountPicker(Activity game, String googleId, String email) {
		// Sign-in is started for a result; popping it from both started lists keeps it from being
		// taken for a new start later.
		Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).getNextStartedActivity();
		AccountPickerActivity picker = Robolectric.buildActivity(AccountPickerActivity.class, signIn).setup().get();
		picker.pick(googleId, email);
		// Delivers the picker's result code and data to the game's onActivityResult.
		shadowOf(game).receiveResult(signIn, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The user taps OK on the platform's consent dialog and grants what the system then asks. */
	public static ShadowActivity.PermissionsRequest answerConsent(Activity game) {
		DialogFragment consent = (DialogFragment) game.getFragmentManager().findFragmentByTag("shouquan");
		consent.getView().findViewById(game.getResources().getIdentifier("tw_ok", "id", game.getPackageName())).performClick();
		idle();
		ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		int[] granted = new int[request.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		// Granted in the shadow application before the result is delivered, so a later permission
		// check agrees with what the result says.
		shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
		game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		idle();
		return request;
	}

	/** What the pay page's script does: calls its "LhwlPay" bridge (the host's WebView runs no script). */
	public static Object callPayPage(Activity page, String method, Object... args) throws Exception {
		WebView web = (WebView) page.findViewById(page.getResources().getIdentifier("pay_web_view_id", "id", page.getPackageName()));
		Object bridge = shadowOf(web).getJavascriptInterface("LhwlPay");
		// Takes the first public method with that name; overloads are not told apart, and args
		// must fit its parameters. An exception thrown by the bridge arrives wrapped by invoke.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Google sign-in end to end; returns the SDK's login JSON. */
	String login(String googleId, String email) {
		// Counted beforehand so the wait ends on this login's event, not an earlier one.
		int before = count("sdk login");
		user.login();
		// Runs the main looper so the login has asked for the account picker before it is
		// answered.
		idle();
		pickGoogleAccount(googleId, email);
		waitFor(() -> count("sdk login") > before);
		return lastEvent("sdk login ");
	}

	int count(String prefix) {
		int n = 0;
		for (String e : events) {
			n += e.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	/**
	 * The rest of the latest event with this prefix, or null if none has one.
	 */
	String lastEvent(String prefix) {
		String found = null;
		for (String e : events) {
			if (e.startsWith(prefix)) {
				found = e.substring(prefix.length());
			}
		}
		return found;
	}

	View view(View root, String id) {
		return root.findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName()));
	}

	String string(String name) {
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
	}
}
