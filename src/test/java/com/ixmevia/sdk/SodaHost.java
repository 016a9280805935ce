package com.ixmevia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elvorix.AppContext;
import com.google.android.gms.auth.api.signin.AccountPickerActivity;
import com.ixmevia.sdk.base.PluginFactory;
import com.ixmevia.sdk.platform.SodaPlatform;
import com.ixmevia.sdk.plugin.SodaPay;
import com.ixmevia.sdk.plugin.SodaUser;
import com.ixmevia.sdk.utils.PluginsUtils;
import com.ralsarel.dqlm.FFSDK;
import com.valratec.mobile.Lhwl_Platform;
import com.valratec.mobile.haiwai.Lhwl_CallBack;
import com.valratec.mobile.net.status.Lhwl_UserInfo;
import com.valratec.mobile.permission.PermissionApply;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Host side of the game SDK jobs: a fresh process (the singletons an earlier test left are
 * dropped and the Application's SDK bootstrap runs again), the game activity SodaUnityContext as
 * the launcher starts it, the system's answers, and what Unity receives.
 */
public class SodaHost {
	static final String AUTH = "{\"serverIP\":\"127.0.0.1\",\"groupId\":\"ff\",\"channel\":\"61\",\"gameId\":\"1001\",\"serverID\":\"1\"}";

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;
	public SodaUnityContext game;
	/** plugin.json as this process reads it; null for the shipped asset. */
	String plugins;

	/**
	 * A null plugins value leaves pluginConfig null, and the shipped asset is read.
	 */
	SodaHost start() throws Exception {
		launch(true, plugins == null ? null : new JSONObject(plugins));
		return this;
	}

	protected void launch(boolean grantPermissions, JSONObject pluginConfig) {
		// Nulling these statics makes each getInstance build a fresh object, as in a new process.
		// This must happen before the bootstrap call below.
		Object[][] singletons = {{SodaSDK.class, "instance"}, {SodaPlatform.class, "instance"}, {SodaUser.class, "instance"},
				{SodaPay.class, "instance"}, {PluginsUtils.class, "instance"}, {PluginFactory.class, "instance"},
				{FFSDK.class, "instance"}, {Lhwl_Platform.class, "mInstance"}, {Lhwl_CallBack.class, "mInstance"},
				{Lhwl_UserInfo.class, "mInstance"}, {PermissionApply.class, "mInstance"}, {AppContext.class, "pluginConfig"}};
		for (Object[] s : singletons) {
			set((Class<?>) s[0], (String) s[1], null);
		}
		AppContext.pluginConfig = pluginConfig;
		Application app = RuntimeEnvironment.getApplication();
		SodaSDK.getInstance().onAppAttachBaseContext(app, app.getBaseContext());
		if (grantPermissions) {
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		}
		// A tee: every byte goes to the buffer that last and unityOutput read, and to the real
		// stdout. Autoflush is on.
		stdout = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				stdout.write(b);
			}
		}, true));
		beforeGame();
		// get creates the activity before setup runs onCreate, so the FFSDK field below already
		// points at it.
		ActivityController<SodaUnityContext> controller = Robolectric.buildActivity(SodaUnityContext.class);
		game = controller.get();
		// FFSDK keeps the activity its class first saw; a new process would see this one.
		set(FFSDK.class, "activity", game);
		controller.setup();
		idle();
	}

	/** Runs after the SDK bootstrap, before the game activity starts. */
	protected void beforeGame() {
	}

	public void stop() {
		if (stdout != null) {
			System.setOut(stdout);
		}
	}

	/** Everything printed since start, the messages to Unity among it. */
	public String unityOutput() {
		return out.toString();
	}

	/** auth() with the Google account picker answered; returns the OnAuthSuc payload. */
	JSONObject signIn(String googleId) throws Exception {
		game.auth(AUTH);
		idle();
		Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).receiveResult(signIn, Activity.RESULT_OK, AccountPickerActivity.account(signIn, googleId, googleId + "@example.com"));
		waitFor(() -> last("OnAuthSuc") != null);
		return new JSONObject(last("OnAuthSuc"));
	}

	/** The payload of the latest message to Unity with this method, or null. */
	String last(String method) {
		String found = null;
		String prefix = "UnitySendMessage (sodasdk_callback)." + method + "(";
		for (String line : out.toString().split("\n")) {
			if (line.startsWith(prefix)) {
				// Strips the prefix and the closing parenthesis, and keeps looping so the latest
				// match wins. For example, "...OnLogout()" yields "".
				found = line.substring(prefix.length(), line.length() - 1);
			}
		}
		return found;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the servers answer on other threads. */
	public static void waitFor(BooleanSupplier condition) {
		// At most 400 rounds of 15 ms sleep, about 6 s. The final idle and check let a condition
		// met in the last round pass.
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

	/**
	 * Static fields only, since the receiver is null.
	 */
	static void set(Class<?> c, String field, Object value) {
		try {
			Field f = c.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads a field declared on the runtime class itself. A field inherited from a superclass is
	 * not found.
	 */
	public static Object get(Object o, String field) {
		try {
			Field f = o.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
