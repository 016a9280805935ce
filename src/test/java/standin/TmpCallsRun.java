package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.AccountPickerActivity;
import com.ixmevia.sdk.SodaUnityContext;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.ralsarel.dqlm.FFApplication.class)
public class TmpCallsRun {
	@Test
	public void run() throws Exception {
		StandInServer server = StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		final SodaUnityContext game = Robolectric.buildActivity(SodaUnityContext.class, new Intent("com.android.main.dqlm")).setup().get();
		((UnityPlayerActivity) game).playCalls(new File(System.getProperty("calls")));
		AppStart.drive(() -> {
			ShadowActivity.IntentForResult r = shadowOf(game).getNextStartedActivityForResult();
			if (r != null && r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(AccountPickerActivity.class.getName())) {
				System.out.println("[host] account picker: picks g-42");
				shadowOf(game).receiveResult(r.intent, Activity.RESULT_OK, AccountPickerActivity.account(r.intent, "g-42", "p@example.com"));
			}
			return false;
		}, 7 * 3000 + 2000);
		if (ShadowAlertDialog.getLatestAlertDialog() != null) System.out.println("[dialog] " + AppStart.dialogText(ShadowAlertDialog.getLatestAlertDialog()));
		for (String l : server.received) if (l.contains("soda") || l.contains("device_track") || l.contains("charge")) System.out.println("[req] " + l);
		server.stop();
	}
}
