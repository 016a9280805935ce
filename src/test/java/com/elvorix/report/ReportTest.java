/*
 * Drives EventReporter and the crash path with a paused looper and reads what reached the server
 * through LauncherRoutes. Events arrive as maps of request parameters and crash uploads as text
 * bodies.
 */
package com.elvorix.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.elvorix.AppContext;
import com.elvorix.common.JamService;
import com.elvorix.download.FileUtils;

import java.io.File;
import java.io.StringWriter;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.AppStart;
import standin.ExitTrap;
import standin.LauncherRoutes;
import standin.ServerTests;

/** J7 event reporting and J8 crash capture and upload, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReportTest extends ServerTests {
	private static Map<String, String> event(String code) throws Exception {
		AppStart.drive(() -> AppStart.events().contains(code), 3000);
		// Locks the shared events list while scanning it, because the server adds to it while
		// requests arrive.
		synchronized (LauncherRoutes.events) {
			for (Map<String, String> event : LauncherRoutes.events) {
				if (code.equals(event.get("event"))) {
					return event;
				}
			}
		}
		throw new AssertionError("no event " + code + " in " + AppStart.events());
	}

	@Test
	public void j7_eventsReachTheServerWithTheirParams() throws Exception {
		// Covers both report and reportLinear. Each event carries app, version, device id, params
		// and a numeric launch id and time. Linear events also carry a numeric interval and the
		// same launch id.
		EventReporter.report(1500, "login_ok");
		EventReporter.reportLinear(1501, "a");
		EventReporter.reportLinear(1502, "b");
		Map<String, String> event = event("1500");
		assertEquals("com.veldevel.dqlm.an", event.get("app"));
		assertEquals("1", event.get("v"));
		assertEquals(AppContext.getDeviceId(), event.get("deviceId"));
		assertEquals("login_ok", event.get("params"));
		assertTrue(event.get("launchId").matches("\\d+") && event.get("time").matches("\\d+"));
		assertTrue(event("1502").get("interval").matches("\\d+"));
		assertEquals(event.get("launchId"), event("1502").get("launchId"));
	}

	@Test
	public void j8_crashLeavesASlotThatJamServiceUploads() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LauncherRoutes.crashes.clear();
		// An uncaught exception on a plain thread reaches the app's default handler. The handler
		// writes crash_0.log and exits with status 1, which ExitTrap records. join makes sure that
		// has happened before the file is read.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		thread.start();
		thread.join();
		File slot = new File(app.getFilesDir(), "crash/crash_0.log");
		StringWriter text = new StringWriter();
		FileUtils.readFileText(slot, text);
		assertTrue(text.toString().contains("IllegalStateException: boom"));
		assertEquals(Integer.valueOf(1), ExitTrap.exits.get(ExitTrap.exits.size() - 1));

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(JamService.class.getName(), service.getComponent().getClassName());
		// Starting JamService with the intent the crash path queued uploads the slot. The body
		// starts with a CRASH marker and the slot path, then includes a logs section.
		Robolectric.buildService(JamService.class, service).create().startCommand(0, 1);
		assertTrue(AppStart.drive(() -> !LauncherRoutes.crashes.isEmpty(), 10000));
		String body = LauncherRoutes.crashes.get(0);
		assertTrue(body.startsWith("\n>> CRASH:" + slot.getAbsolutePath()));
		assertTrue(body.contains("boom") && body.contains("\n>> ADB-LOGS:\n"));
	}

	@Test
	public void j8_jamServiceSurvivesItsStickyRestart() {
		JamService service = Robolectric.buildService(JamService.class).create().get();
		// A sticky restart passes a null intent. The service must accept it and still return
		// START_STICKY.
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
	}
}
