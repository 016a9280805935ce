package com.ralsarel.dqlm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.elvorix.AppContext;
import com.google.android.gms.auth.api.signin.AccountPickerActivity;
import com.ixmevia.sdk.SodaSDK;
import com.ixmevia.sdk.SodaUnityContext;
import com.ixmevia.sdk.base.DefaultSodaSDKListener;
import com.ixmevia.sdk.base.PluginFactory;
import com.ixmevia.sdk.platform.SodaPlatform;
import com.ixmevia.sdk.plugin.SodaPay;
import com.ixmevia.sdk.plugin.SodaUser;
import com.ixmevia.sdk.utils.PluginsUtils;
import com.valratec.mobile.Lhwl_Platform;
import com.valratec.mobile.haiwai.Lhwl_CallBack;
import com.valratec.mobile.net.status.Lhwl_UserInfo;
import com.valratec.mobile.permission.PermissionApply;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Host side of the platform jobs: the game activity SodaUnityContext, the system's answers
 * (permissions, the Google account picker), and what the SDK, the platform listener and Unity receive.
 * The two static answers are also the runner's.
 */
public class FFHost {
	/** What reached the game SDK, the platform listener and Unity, in order. */
	final List<String> events = new CopyOnWriteArrayList<String>();
	final ByteArrayOutputStream unity = new ByteArrayOutputStream();
	private PrintStream stdout;
	SodaUnityContext game;
	/** The SDK's user plug-in facade, which hands the game's calls to FFUser. */
	SodaUser user;

	/**
	 * A new game in a new process: the singletons an earlier test left in this JVM are dropped, the
	 * Application's SDK bootstrap runs again, and SodaUnityContext starts as the launcher starts it.
	 */
	FFHost start(boolean grantPermissions) {
		Object[][] singletons = {{SodaSDK.class, "instance"}, {SodaPlatform.class, "instance"}, {SodaUser.class, "instance"},
				{SodaPay.class, "instance"}, {PluginsUtils.class, "instance"}, {PluginFactory.class, "instance"},
				{FFSDK.class, "instance"}, {Lhwl_Platform.class, "mInstance"}, {Lhwl_CallBack.class, "mInstance"},
				{Lhwl_UserInfo.class, "mInstance"}, {PermissionApply.class, "mInstance"}, {AppContext.class, "pluginConfig"}};
		for (Object[] singleton : singletons) {
			set((Class<?>) singleton[0], (String) singleton[1], null);
		}
		Application app = RuntimeEnvironment.getApplication();
		SodaSDK.getInstance().onAppAttachBaseContext(app, app.getBaseContext());
		ShadowLog.clear();
		stdout = System.out;
		System.setOut(new PrintStream(new java.io.OutputStream() {
			@Override
			public void write(int b) {
				unity.write(b);
				stdout.write(b);
			}
		}, true));
		if (grantPermissions) {
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		}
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
		ActivityController<SodaUnityContext> controller = Robolectric.buildActivity(SodaUnityContext.class);
		game = controller.get();
		// FFSDK keeps the activity its class first saw; a new process would see this one.
		set(FFSDK.class, "activity", game);
		controller.setup();
		idle();
		user = SodaUser.getInstance();
		wrapPlatformListener();
		return this;
	}

	void stop() {
		if (stdout != null) {
			System.setOut(stdout);
		}
	}

	/** Records what the platform hands FFSDK's listener, then passes it on. */
	void wrapPlatformListener() {
		final Lhwl_CallBack.TwCallBackListener ff = Lhwl_CallBack.getInstance().getCallBackListener();
		if (ff == null) {
			return;
		}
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
		Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).getNextStartedActivity();
		AccountPickerActivity picker = Robolectric.buildActivity(AccountPickerActivity.class, signIn).setup().get();
		picker.pick(googleId, email);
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
		shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
		game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		idle();
		return request;
	}

	/** What the pay page's script does: calls its "LhwlPay" bridge (the host's WebView runs no script). */
	public static Object callPayPage(Activity page, String method, Object... args) throws Exception {
		WebView web = (WebView) page.findViewById(page.getResources().getIdentifier("pay_web_view_id", "id", page.getPackageName()));
		Object bridge = shadowOf(web).getJavascriptInterface("LhwlPay");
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
		int before = count("sdk login");
		user.login();
		idle();
		pickGoogleAccount(googleId, email);
		waitFor(() -> count("sdk login") > before);
		return last("sdk login ");
	}

	int count(String prefix) {
		int n = 0;
		for (String e : events) {
			n += e.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	String last(String prefix) {
		String found = null;
		for (String e : events) {
			if (e.startsWith(prefix)) {
				found = e.substring(prefix.length());
			}
		}
		return found;
	}

	String unityOutput() {
		return unity.toString();
	}

	View view(View root, String id) {
		return root.findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName()));
	}

	String string(String name) {
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the server answers on other threads. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	static void reset(Class<?> c, String field) {
		set(c, field, null);
	}

	static void set(Class<?> c, String field, Object value) {
		try {
			Field f = c.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object get(Object o, String field) {
		try {
			Field f = o.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
