/*
 * Runs the whole app under Robolectric, with a paused looper, native graphics and landscape
 * qualifiers. start installs the app, builds the launcher from the package's launch intent, and
 * drives the main looper until the launcher starts an activity or shows an alert. It then starts
 * the game and plays the calls file, with answer acting for the user and the system on each pass.
 * Every wait goes through drive, whose conditions poll Robolectric shadows. The static answered
 * field is shared by playCalls, FFHost.answerConsent's result and answer, so that each permission
 * request is granted only once.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.auth.api.signin.AccountPickerActivity;
import com.ralsarel.dqlm.FFHost;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The start: runs the app in its host, Robolectric, against the stand-in server. It does the
 * host's part only: installs the native libs, connects bound services, drives the main looper while
 * real threads work, starts each activity the app asks for, prints the screens and saves PNGs to
 * target/screens. The static helpers are the same host for the tests.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class AppStart extends ServerTests {
	/** What the system does at install time: the native lib dir, and a binder for each service that binds. */
	public static void install(Application app) throws Exception {
		// Only the first entry of java.library.path is used: "/a:/b" gives "/a" on Unix.
		app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path").split(File.pathSeparator)[0];
		// services is null when the package declares none, which is why the loop falls back to an
		// empty array.
		ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
		for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
			ComponentName name = new ComponentName(info.packageName, info.name);
			Intent intent = new Intent().setComponent(name);
			// Each declared service is created through Robolectric. Only a service whose onBind
			// returns a binder is registered, so a later bindService to that component gets this
			// binder back.
			Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().get();
			IBinder binder = service.onBind(intent);
			if (binder != null) {
				shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
			}
		}
	}

	/** Runs the main looper, keeping its clock with real time, while real threads work, until done or the timeout. */
	public static boolean drive(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		// Each pass moves the main looper forward by the real time since the last pass, so delayed
		// posts fire as background threads work. done is checked after idling, and before the
		// timeout, so a condition met on the last pass still returns true. drive(() -> false, ms)
		// simply runs the looper for about ms; with a 20 ms sleep, 700 ms is roughly 35 passes.
		long end = System.currentTimeMillis() + timeoutMs;
		long last = System.currentTimeMillis();
		while (true) {
			long now = System.currentTimeMillis();
			// The first pass idles for 0 ms, which runs only the tasks that are already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			if (done.getAsBoolean()) {
				return true;
			}
			if (now > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Starts the next activity the app asked for, as the system would; null if there is none. */
	public static Activity startNext(Application app) throws ClassNotFoundException {
		// Reads the application-level list, not an activity's, and takes the intent off it.
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		// The class comes from resolving the intent, and setup takes the activity through create,
		// start and resume.
		return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
	}

	/** "tag=text" of every TextView with a tag, in layout order. */
	public static String texts(View view) {
		// Only tagged TextViews count. start polls for the launcher's "lbl_main_tips" this way.
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return String.join(" | ", out);
	}

	/** The text of every TextView (buttons included), in layout order. */
	static String allTexts(View view) {
		// A TextView, buttons included, becomes one bracketed item and is not looked into. A title
		// "Hi" and a button "OK" give "[Hi] [OK]".
		if (view instanceof TextView) {
			return "[" + ((TextView) view).getText() + "]";
		}
		List<String> out = new ArrayList<String>();
		// The instanceof test in the loop condition makes a plain View give "", which the caller
		// then skips.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = allTexts(((ViewGroup) view).getChildAt(i));
			if (!text.isEmpty()) {
				out.add(text);
			}
		}
		return String.join(" ", out);
	}

	private static void collect(View view, List<String> out) {
		// Preorder walk: a view is recorded before its children.
		if (view instanceof TextView && view.getTag() != null) {
			out.add(view.getTag() + "=" + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Draws the decor view at its current size. It needs a laid-out window, since createBitmap
	 * rejects a width or height of zero. A second save under the same name overwrites the first.
	 */
	public static File savePng(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the folder is made on the first save.
		File file = new File("target/screens", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[host] saved " + file);
		return file;
	}

	/**
	 * Gives "title: message" and then each visible button in positive, neutral, negative order,
	 * for example "Error: Offline [Retry]".
	 */
	public static String dialogText(AlertDialog dialog) {
		ShadowAlertDialog shadow = shadowOf(dialog);
		String text = shadow.getTitle() + ": " + shadow.getMessage();
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
			if (dialog.getButton(which) != null && dialog.getButton(which).getVisibility() == View.VISIBLE) {
				text += " [" + dialog.getButton(which).getText() + "]";
			}
		}
		return text;
	}

	/** Event codes the stand-in server received, in arrival order. */
	public static List<String> events() {
		List<String> out = new ArrayList<String>();
		// Copies the list while holding its own monitor and keeps only each event's "event" value.
		synchronized (LauncherRoutes.events) {
			for (Map<String, String> event : LauncherRoutes.events) {
				out.add(event.get("event"));
			}
		}
		return out;
	}

	/** The Unity engine plays the calls file; the host answers the account picker and shows each dialog. */
	static void playCalls(Application app, final Activity game) throws Exception {
		// The file comes from the "calls" system property and defaults to calls.txt. If there is
		// no such file, nothing is played.
		File calls = new File(System.getProperty("calls", "calls.txt"));
		if (!calls.isFile()) {
			return;
		}
		// Blank lines and "#" lines don't count. The count sets the play time to (count + 1) *
		// CALL_GAP_MS, so 4 calls give 5 gaps.
		long count = Files.readAllLines(calls.toPath()).stream().filter(l -> !l.trim().isEmpty() && !l.startsWith("#")).count();
		// Waits up to 2 s for the "shouquan" consent dialog. Its answered request is stored so
		// that answer does not grant it a second time.
		drive(() -> game.getFragmentManager().findFragmentByTag("shouquan") != null, 2000);
		if (game.getFragmentManager().findFragmentByTag("shouquan") != null) {
			System.out.println("[dialog] " + allTexts(game.getFragmentManager().findFragmentByTag("shouquan").getView()));
			answered = FFHost.answerConsent(game);
			System.out.println("[host] consent: taps OK, grants " + String.join(", ", answered.requestedPermissions));
		}
		// What was started before the game plays (the game itself, the consent's permission prompt) is answered already.
		while (shadowOf(game).getNextStartedActivityForResult() != null) {
			// Each entry taken off the game's for-result list also drops one entry from the
			// app-level list, which keeps the two in step.
			shadowOf(app).getNextStartedActivity();
		}
		((UnityPlayerActivity) game).playCalls(calls);
		// A one-slot array lets the lambda remember the last dialog it printed.
		final Dialog[] shown = {null};
		// The condition is always false, so answer runs on every pass for the whole budget.
		// Checked exceptions are wrapped because BooleanSupplier cannot throw them.
		drive(() -> {
			try {
				answer(game, shown);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return false;
		}, (count + 1) * UnityPlayerActivity.CALL_GAP_MS);
	}

	/** The last permission request that the host has answered. */
	static ShadowActivity.PermissionsRequest answered;

	/** The camera, gallery and crop apps that the photo plug-in asks for. */
	static final List<String> PHOTO_APPS = java.util.Arrays.asList(MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_PICK, "com.android.camera.action.CROP");

	/** What the user, the system and the pages do while the game plays: account picker, pay page, browser, dialogs. */
	static void answer(Activity game, Dialog[] shown) throws Exception {
		// Peeks, so the intent stays queued until a branch takes it. On each pass the permission
		// is handled first, then the started intent, then the dialog.
		ShadowActivity.IntentForResult asked = shadowOf(game).peekNextStartedActivityForResult();
		Intent next = asked == null ? null : asked.intent;
		String action = next == null ? null : next.getAction();
		ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		// A request is new when it is not the same object as answered. Its zero-filled result
		// array means PERMISSION_GRANTED for every permission.
		if (request != null && request != answered) {
			answered = request;
			shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
			System.out.println("[host] permission prompt: grants " + String.join(", ", request.requestedPermissions));
			game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
		}
		if (next != null && next.getComponent() != null && AccountPickerActivity.class.getName().equals(next.getComponent().getClassName())) {
			System.out.println("[host] account picker: picks g-42 (player@example.com)");
			FFHost.answerAccountPicker(game, "g-42", "player@example.com");
		} else if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(action)) {
			taken(game); // the system's prompt, answered above
		} else if (PHOTO_APPS.contains(action)) {
			taken(game);
			Intent result = null;
			if (Intent.ACTION_PICK.equals(action)) {
				result = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
				System.out.println("[host] gallery: picks " + result.getData());
			} else {
				Uri out = next.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				try (OutputStream photo = game.getContentResolver().openOutputStream(out)) {
					Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
				}
				System.out.println("[host] " + (MediaStore.ACTION_IMAGE_CAPTURE.equals(action) ? "camera" : "crop") + ": writes " + out);
			}
			shadowOf(game).receiveResult(next, Activity.RESULT_OK, result);
		} else if (next != null && game.getPackageManager().resolveActivity(next, 0) == null) {
			taken(game);
			System.out.println("[host] opened in browser: " + next.getDataString());
		} else if (next != null) {
			taken(game);
			ResolveInfo info = game.getPackageManager().resolveActivity(next, 0);
			Activity page = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), next).setup().get();
			WebView web = (WebView) page.findViewById(page.getResources().getIdentifier("pay_web_view_id", "id", page.getPackageName()));
			System.out.println("[host] started " + info.activityInfo.name + (web == null ? "" : " showing " + shadowOf(web).getLastLoadedUrl()));
			savePng(page, "pay.png");
			View close = page.findViewById(page.getResources().getIdentifier("tw_iv_close_pay_way", "id", page.getPackageName()));
			if (close != null) {
				System.out.println("[host] the player closes the page without paying");
				close.performClick();
			}
		}
		// Prints each newly shown dialog once, and shown[0] holds the last one printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != shown[0] && dialog.isShowing()) {
			shown[0] = dialog;
			System.out.println("[dialog] " + (dialog instanceof AlertDialog ? dialogText((AlertDialog) dialog) + items((AlertDialog) dialog) : allTexts(dialog.getWindow().getDecorView())));
		}
	}

	/** Takes the intent the game started off both of the host's lists of started activities. */
	static void taken(Activity game) {
		// Always takes the head of the game's for-result list. The app-level head is dropped only
		// if filterEquals matches it, which compares action, data, type, component and categories,
		// so an unrelated entry stays queued.
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		Intent head = shadowOf(game.getApplication()).peekNextStartedActivity();
		if (head != null && head.filterEquals(intent)) {
			shadowOf(game.getApplication()).getNextStartedActivity();
		}
	}

	/**
	 * Gives "" for a dialog without a list, or " items [a, b]".
	 */
	static String items(AlertDialog dialog) {
		// ShadowAlertDialog.getItems() throws for a dialog that has no item list.
		return dialog.getListView() == null ? "" : " items " + java.util.Arrays.toString(shadowOf(dialog).getItems());
	}

	/**
	 * Launches the app, waits 700 ms for the splash and then up to 60 s for the launcher. It stops
	 * on a timeout or an alert; otherwise it starts the game, waits 300 ms and plays the calls. It
	 * ends with 500 ms more, then prints the server's events and its requests, leaving out "/sa/"
	 * ones.
	 */
	@Test
	public void start() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		install(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ComponentName main = launch.getComponent();
		final Activity launcher = Robolectric.buildActivity(Class.forName(main.getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("[host] launched " + main.getClassName());
		drive(() -> false, 700);
		System.out.println("[splash] " + (launcher.getWindow().getDecorView().findViewWithTag("splashscreen0") != null ? "splash images shown" : "no splash"));
		savePng(launcher, "splash.png");

		final String[] shown = {""};
		boolean ended = drive(() -> {
			String now = texts(launcher.getWindow().getDecorView());
			// Prints the launcher's texts only when they change and include the main tips.
			if (!now.equals(shown[0]) && now.contains("lbl_main_tips")) {
				System.out.println("[launcher] " + now);
				shown[0] = now;
			}
			return shadowOf(app).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null;
		}, 60000);
		savePng(launcher, "launcher.png");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An alert dialog is reported even when the wait also ended because an activity started.
		if (!ended || dialog != null) {
			System.out.println("[launcher] stopped: " + (dialog == null ? "timed out" : "dialog " + dialogText(dialog)));
		} else {
			Activity game = startNext(app);
			drive(() -> false, 300);
			System.out.println("[game] started " + game.getClass().getName() + " with action " + game.getIntent().getAction());
			System.out.println("[game] package code path " + game.getPackageCodePath());
			savePng(game, "game.png");
			playCalls(app, game);
		}
		drive(() -> false, 500);
		System.out.println("[server] events " + events());
		System.out.println("[server] requests:");
		// Iterates server.received while holding its monitor.
		synchronized (server.received) {
			for (String line : server.received) {
				if (!line.contains("/sa/")) {
					System.out.println("  " + line);
				}
			}
		}
	}
}
