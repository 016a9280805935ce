/*
 * Runs the launcher end to end under Robolectric with a paused main looper. Each test sets the
 * server's switches in LauncherRoutes and builds JamLaunchActivity. It then pumps the looper with
 * AppStart.drive until the game is requested or a dialog shows, and checks the screen, the
 * requests, the installed files and the event codes reported. tearDown resets those static
 * switches and recorded lists so they do not carry into the next test.
 */
package com.elvorix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;

import com.elvorix.AppContext;
import com.elvorix.download.AssetExtractor;
import com.elvorix.download.FileUtils;
import com.elvorix.download.LogicFile;

import java.io.File;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppStart;
import standin.ExitTrap;
import standin.LauncherRoutes;
import standin.ServerTests;

/** Jobs J1-J6 through the launcher as the app joins it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LaunchTest extends ServerTests {
	/**
	 * MD5 of the library as served for logic versions 1 and 2. Comparing the installed file
	 * against these shows which version ended up on disk.
	 */
	private static final String V1_MD5 = "a20363b381b64e028ca380fad2f125e8";
	private static final String V2_MD5 = "e96998bd768697c691d54760cd0ac219";

	private Application app;
	private JamLaunchActivity launcher;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppStart.install(app);
		// Each test starts with emulator info at -1. j2 expects the answered check to set it to 0,
		// and j3 expects it to stay -1 when no answer comes.
		AppContext.emulatorInfo = -1;
	}

	@After
	public void tearDown() {
		LauncherRoutes.lvlVersion = 2;
		LauncherRoutes.versionFails = false;
		LauncherRoutes.patchFailures = 0;
		AppStart.server.received.clear();
		LauncherRoutes.events.clear();
		ExitTrap.exits.clear();
	}

	private void launch() {
		launcher = Robolectric.buildActivity(JamLaunchActivity.class).setup().get();
	}

	private boolean gameRequested() {
		// Peeks rather than takes, so a later getNextStartedActivity still finds the game intent.
		return shadowOf(app).peekNextStartedActivity() != null;
	}

	private void driveToGame() throws Exception {
		assertTrue("game start", AppStart.drive(this::gameRequested, 20000));
	}

	private AlertDialog driveToDialog() throws Exception {
		assertTrue("dialog", AppStart.drive(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void assertEvents(String... codes) throws Exception {
		List<String> wanted = Arrays.asList(codes);
		// Events reach the server asynchronously, so they get a bounded wait first. The drive's
		// result is ignored so that a failure reports the full event list.
		AppStart.drive(() -> AppStart.events().containsAll(wanted), 3000);
		assertTrue(AppStart.events() + " has " + wanted, AppStart.events().containsAll(wanted));
	}

	private List<String> requests(String prefix) {
		// Keeps the request lines that begin with "GET " and the prefix, in the order received.
		// Query strings are left on.
		return Arrays.asList(AppStart.server.received.stream().filter(r -> r.startsWith("GET " + prefix)).toArray(String[]::new));
	}

	private static int logicVersion(File file) throws Exception {
		StringWriter text = new StringWriter();
		FileUtils.readFileText(file, text);
		LogicFile logic = new LogicFile();
		logic.parseXml(text.toString());
		return logic.getVersion();
	}

	private static File localLogic() {
		return new File(FileUtils.getConfigFile(), "logic.lvl");
	}

	private static File lib() {
		return new File(FileUtils.getLibFile(), "libmain.so");
	}

	@Test
	public void j1_appStartReadsConfigsAndReportsInit() throws Exception {
		// Checks the work done at application install: the packaged config, a 32 hex-digit device
		// id, asset extraction turned on and the lib directory created.
		assertEquals("dqlm", AppContext.packageConfig.getString("game"));
		assertTrue(AppContext.getDeviceId().matches("[0-9a-f]{32}"));
		assertTrue(AssetExtractor.enabled);
		assertTrue(FileUtils.getLibFile().isDirectory());
		assertEvents("100", "102");
	}

	@Test
	public void j2_j3_j4_splashThenLauncherScreenDownloadsChangedFilesAndStartsGame() throws Exception {
		launch();
		assertNotNull(((ImageView) launcher.getWindow().getDecorView().findViewWithTag("splashscreen1")).getDrawable());
		// Runs the looper briefly so ECService can answer the emulator check before its result is
		// read.
		AppStart.drive(() -> false, 300);
		assertFalse("emulator check answered by ECService", launcher.waitingEmulatorCheck);
		assertEquals(Integer.valueOf(0), AppContext.emulatorInfo);

		driveToGame();
		assertTrue(launcher.progressBar instanceof GameProgressBar);
		assertEquals("1.1.1", launcher.localVersionView.getText().toString());
		assertEquals("1.1.2", launcher.remoteVersionView.getText().toString());
		assertEquals("Starting the game…", launcher.mainTipView.getText().toString());
		assertEquals("100%", launcher.percentTipView.getText().toString());
		assertTrue(launcher.littleTipView.getText().toString().startsWith("Tip:"));
		// The local install is 1.1.1 and the server offers 1.1.2. Only the new file list and then
		// the changed library are fetched, compared with their queries stripped.
		assertEquals(Arrays.asList("GET /res/logic/2.lvl", "GET /res/logic/2/lib/arm64-v8a/libmain.so"),
				Arrays.asList(requests("/res/").stream().map(r -> r.replaceAll("\\?.*", "")).toArray()));
		assertEquals(V2_MD5, FileUtils.md5(lib()));
		assertEquals(2, logicVersion(localLogic()));
		assertEvents("150", "151", "152", "153", "1000", "1001", "1002", "1003", "1050");

		Intent game = shadowOf(app).getNextStartedActivity();
		// The game starts through an implicit intent with this action, limited to the app's
		// package. It must resolve to a JamUnityActivity subclass.
		assertEquals("com.android.main.dqlm", game.getAction());
		assertEquals(app.getPackageName(), game.getPackage());
		String gameActivity = app.getPackageManager().resolveActivity(game, 0).activityInfo.name;
		assertTrue(JamUnityActivity.class.isAssignableFrom(Class.forName(gameActivity)));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void j4_j6_nothingToUpdateStartsGameActivityWithSplashOverUnity() throws Exception {
		// With the server at logic version 1 there is nothing to update, so no /res/ request is
		// made and event 1001 is not reported.
		LauncherRoutes.lvlVersion = 1;
		launch();
		driveToGame();
		assertEquals(Arrays.asList(), requests("/res/"));
		assertFalse(AppStart.events().contains("1001"));

		// Starts the intent the launcher sent. The game activity must report the jam apk as its
		// package code path and hold the splash view inside its player view.
		JamUnityActivity game = (JamUnityActivity) AppStart.startNext(app);
		assertEquals(game.mUnityPlayer, game.splashView.getParent());
		assertEquals(FileUtils.getJamApk().getPath(), game.getPackageCodePath());
		assertTrue(FileUtils.getJamApk().isFile());
		game.hideSplash();
		AppStart.drive(() -> false, 100);
		assertNull(game.splashView);
		assertEquals(0, game.mUnityPlayer.getChildCount());
		assertEvents("1000", "1050", "1051", "1052");
	}

	@Test
	public void j3_countdownDecidesWhenEmulatorCheckNeverAnswers() throws Exception {
		// With ECService unbindable, the emulator check never answers and only the launcher's
		// countdown ends the wait. The elapsed-time check shows this takes at least 2000 ms, and
		// emulator info stays -1.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, ECService.class));
		long start = System.currentTimeMillis();
		launch();
		assertTrue(AppStart.drive(() -> !launcher.waitingEmulatorCheck, 4000));
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(Integer.valueOf(-1), AppContext.emulatorInfo);
		driveToGame();
	}

	@Test
	public void j4_failedVersionFetchShowsRetryAndRetryWorks() throws Exception {
		// The first version fetch fails and brings up the Retry/Quit dialog. The failure is
		// cleared before Retry is pressed, so the second attempt reaches the game.
		LauncherRoutes.versionFails = true;
		launch();
		AlertDialog dialog = driveToDialog();
		assertEquals("Error: Can not reach the update server. [Retry] [Quit]", AppStart.dialogText(dialog));
		assertEvents("1153");
		LauncherRoutes.versionFails = false;
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		driveToGame();
		assertEvents("1203", "1000", "1003");
	}

	@Test
	public void j4_quitEndsTheApp() throws Exception {
		LauncherRoutes.versionFails = true;
		launch();
		driveToDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The Quit path's ExitTrap.Exit comes out of AppStart.drive here. Reaching fail means no
		// exit was attempted, and the expected status is 0.
		try {
			AppStart.drive(() -> false, 200);
			fail("no exit");
		} catch (ExitTrap.Exit exit) {
			assertEquals(0, exit.status);
		}
		assertTrue(launcher.isFinishing());
		assertEvents("1103");
	}

	@Test
	public void brokenLocalLogicShowsRepairWhichRebuildsTheFiles() throws Exception {
		// Writes 1.extracted with the ABI name and a logic file whose version is not a number, so
		// the launcher shows the broken-list dialog. Repair must restore version 2 and its
		// library.
		FileUtils.writeText("arm64-v8a", new File(FileUtils.getElvorixDir(), "1.extracted"));
		FileUtils.writeText("<LogicAssets version=\"x\"/>", localLogic());
		launch();
		AlertDialog dialog = driveToDialog();
		assertEquals("Error: The local file list is broken. [Repair] [Quit]", AppStart.dialogText(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		driveToGame();
		assertEvents("1257", "1407");
		assertEquals(2, logicVersion(localLogic()));
		assertEquals(V2_MD5, FileUtils.md5(lib()));
	}

	@Test
	public void localFileFailingItsMd5IsFetchedAgain() throws Exception {
		LauncherRoutes.lvlVersion = 1;
		FileUtils.writeText("arm64-v8a", new File(FileUtils.getElvorixDir(), "1.extracted"));
		// A corrupt library under logic version 1 fails its MD5 check and is fetched again. That
		// makes two requests under /res/logic/1, and the installed file then matches V1_MD5.
		FileUtils.writeText("corrupt", lib());
		launch();
		driveToGame();
		assertEquals(2, requests("/res/logic/1").size());
		assertEquals(V1_MD5, FileUtils.md5(lib()));
	}

	@Test
	public void retryAfterFailedPatchDownloadDownloadsAgain() throws Exception {
		// a failed md5 check moves the file to /sdcard/tmp (DownloadManager); keep the host clean
		boolean hadSdcard = new File("/sdcard").exists();
		try {
			// One failed patch download ends the first attempt in the download-error dialog. Retry
			// fetches again, which gives two requests under /res/logic/2/ and the version 2
			// library.
			LauncherRoutes.patchFailures = 1;
			launch();
			AlertDialog dialog = driveToDialog();
			assertEquals("Error: Can not download the update. [Retry] [Quit]", AppStart.dialogText(dialog));
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			driveToGame();
			assertEquals(2, requests("/res/logic/2/").size());
			assertEquals(V2_MD5, FileUtils.md5(lib()));
			assertEvents("1161", "1211", "1003");
		} finally {
			if (!hadSdcard) {
				FileUtils.deleteRecursive(new File("/sdcard"));
			}
		}
	}
}
