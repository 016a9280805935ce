// Stand-in for the AppsFlyer 4.x SDK: keeps one install id per app and logs (tag "AppsFlyer") what it would send.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

/**
 * Unlike the AppsFlyer SDK, nothing is sent: events are only logged, the conversion listener given
 * to init is never called, and setDebugLog does nothing.
 */
public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

	private String devKey = "";
	private boolean tracking;

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	public void setDebugLog(boolean debug) {
	}

	public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
		devKey = key;
		return this;
	}

	public void enableUninstallTracking(String senderId) {
		Log.i(TAG, "uninstall tracking sender " + senderId);
	}

	public void startTracking(Application application, String key) {
		if (key != null && key.length() > 0) {
			devKey = key;
		}
		tracking = true;
		Log.i(TAG, "start tracking " + getAppsFlyerUID(application) + " key " + devKey);
	}

	/** Made on first use and kept, like the SDK's install id. */
	public String getAppsFlyerUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);
			prefs.edit().putString("uid", uid).commit();
		}
		return uid;
	}

	public void setCustomerUserId(String id) {
		Log.i(TAG, "customer user id " + id);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		if (!tracking) {
			return;
		}
		Log.i(TAG, "event " + eventName + " " + eventValues + " uid " + getAppsFlyerUID(context));
	}
}
