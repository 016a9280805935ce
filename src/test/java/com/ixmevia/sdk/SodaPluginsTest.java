/*
 * Checks how the plug-in classes named in plugin.json are loaded, and how the runtime permission
 * requests of both the SDK and the photo plug-in play out. Tests that need a custom plugin.json
 * set host.plugins before host.start, so launch parses it into AppContext.pluginConfig. The tests
 * then answer permission requests and started activities through Robolectric's shadow activity.
 * They check the dialogs, toasts and OnPortraitCallback messages that result. crop finishes the
 * crop step shared by the camera path and the gallery path.
 */
package com.ixmevia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.ixmevia.sdk.plugin.SodaUser;
import com.ixmevia.sdk.utils.PluginsUtils;
import com.ralsarel.dqlm.FFApplication;
import com.ralsarel.plugins.SPhotoer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Game plug-ins from plugin.json, the runtime permission flow and the photo plug-in (J18, J19). */
@RunWith(RobolectricTestRunner.class)
@Config(application = FFApplication.class)
public class SodaPluginsTest extends HostTests<SodaHost> {
	/**
	 * Each test instance gets a fresh SodaHost, and HostTests stops it after the test.
	 */
	public SodaPluginsTest() {
		super(new SodaHost());
	}

	/** A user plug-in that needs two permissions, to drive the SDK's own permission request. */
	public static class AskingUser extends SodaUserAdapter {
		@Override
		public boolean isSupportMethod(String flag) {
			// Answers false for every flag.
			return false;
		}

		@Override
		public String[] getPermissionArray() {
			// launch(true, ...) grants READ_PHONE_STATE beforehand, so only READ_SMS is left for
			// the SDK to request.
			return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS};
		}
	}

	@Test
	public void pluginsComeFromPluginJsonAndAbsentClassesAreSkipped() throws Exception {
		// Slot "2" and com.example.NoPlugin name absent classes. The game list is separated by a
		// comma and a space, and its entries are trimmed.
		host.plugins = "{\"sdk\":{\"1\":\"com.ixmevia.sdk.SodaPluginsTest$AskingUser\",\"2\":\"com.example.NoPay\"},"
				+ "\"game\":{\"plugins\":\"com.example.NoPlugin, com.ralsarel.plugins.SPhotoer\"}}";
		host.start();
		// Init still reports success although two named classes are absent.
		assertEquals("dqlm-soda-appkey-1001", host.last("OnInitSuc"));
		// Only SPhotoer is loaded, and it is keyed by its simple class name.
		assertEquals(1, PluginsUtils.getInstance().pluginsMap.size());
		assertTrue(PluginsUtils.getInstance().pluginsMap.get("SPhotoer") instanceof SPhotoer);
		// SodaUser hands the call to the loaded AskingUser, hence both permissions.
		assertEquals(2, SodaUser.getInstance().getPermissionArray().length);
	}

	@Test
	public void permissionRequestCallsTheSuccessOrFailHandler() throws Exception {
		host.plugins = "{\"sdk\":{\"1\":\"com.ixmevia.sdk.SodaPluginsTest$AskingUser\"}}";
		host.start();
		// Nothing is requested right after start; the request appears once the looper has run 1500
		// ms of delayed work.
		assertNull(shadowOf(host.game).getLastRequestedPermission());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		ShadowActivity.PermissionsRequest request = shadowOf(host.game).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.READ_SMS}, request.requestedPermissions);
		assertEquals(false, SodaHost.get(host.game, "isPermissioned"));

		// A result of -1 (PERMISSION_DENIED) brings up the settings dialog, which names the
		// missing permission as SMS.
		host.game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Permissions needed", shadowOf(dialog).getTitle().toString());
		assertEquals("The game needs these permissions to run: SMS. Please allow them in Settings.", shadowOf(dialog).getMessage().toString());
		// An interrupted request (no results) grants nothing either.
		ShadowAlertDialog.reset();
		// A result with no entries counts as not granted, so the dialog shows again after the
		// reset.
		host.game.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// The permission is granted in the shadow application as well as answered with 0
		// (PERMISSION_GRANTED). After that, isPermissioned becomes true.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
		host.game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
		assertEquals(true, SodaHost.get(host.game, "isPermissioned"));
	}

	/** The crop screen's answer: it writes the crop where the request says. */
	void crop(Uri expectedInput, int size) throws Exception {
		// The crop intent must ask for a size by size output and take the given input URI.
		ShadowActivity.IntentForResult crop = shadowOf(host.game).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(size, crop.intent.getIntExtra("outputX", 0));
		assertEquals(size, crop.intent.getIntExtra("outputY", 0));
		assertEquals(expectedInput, crop.intent.getData());
		File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writes an empty file at the EXTRA_OUTPUT path, as the crop screen would, before
		// reporting RESULT_OK with no data.
		new FileOutputStream(out).close();
		shadowOf(host.game).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// Unity receives "0;" followed by the absolute path of the cropped file.
		assertEquals("0;" + out.getAbsolutePath(), host.last("OnPortraitCallback"));
	}

	@Test
	public void cropPhotoAsksForTheCameraThenCropsFromCameraOrGallery() throws Exception {
		host.start();
		// Mode 1 takes the camera path, and it first asks for the CAMERA permission.
		SPhotoer.cropPhoto(1, 400, 400);
		ShadowActivity.PermissionsRequest request = shadowOf(host.game).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
		shadowOf(host.game).getNextStartedActivityForResult(); // the system's permission prompt
		// A denial shows the toast and starts no camera.
		host.game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
		assertEquals("Camera permission denied; no photo can be taken.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host.game).getNextStartedActivityForResult());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// After the grant, the same request code answered with 0 goes on to start the camera.
		host.game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
		ShadowActivity.IntentForResult camera = shadowOf(host.game).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes the photo to the file the provider URI names.
		new FileOutputStream(new File(host.game.getFilesDir(), "temp.jpg")).close();
		shadowOf(host.game).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The crop input is the URI that the camera intent named, at size 400.
		crop(photo, 400);

		// Mode 2 takes the gallery path: it asks for no permission and starts ACTION_PICK. The
		// picked URI is then passed to the crop as its input, at size 200.
		SPhotoer.cropPhoto(2, 200, 200);
		ShadowActivity.IntentForResult gallery = shadowOf(host.game).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(host.game).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop(picked, 200);
	}
}
