/*
 * Keeps one shared UtilCom that holds the game activity for resource lookups and message dialogs,
 * plus a static debug switch and device identifiers. setActivity must run before showMessage;
 * until it does, getIdByName uses the control center's context.
 */
package com.valratec.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.valratec.mobile.Lhwl_ControlCenter;

import java.util.Locale;
import java.util.UUID;

/**
 * Holds the game activity the platform works on, and small helpers around it.
 */
public class UtilCom {
	private static final UtilCom mInfo = new UtilCom();
	/**
	 * Static and shared by every caller. Log.i and tptwLog read it on each call, so switching it
	 * on affects the next message.
	 */
	private static boolean isDebug;

	private Activity mActivity;

	public static UtilCom getInfo() {
		return mInfo;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/** Resource id by name, from the game activity, or the application before there is one. */
	public static int getIdByName(String type, String name) {
		Context context = mInfo.mActivity != null ? mInfo.mActivity : Lhwl_ControlCenter.getInstance().getContext();
		return getIdByName(context, type, name);
	}

	public static int getIdByName(Context context, String type, String name) {
		// getIdentifier returns 0 when no resource matches the name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static void showMessage(String title, String msg) {
		// The builder uses the stored activity as its context, so setActivity must have been
		// called first.
		new AlertDialog.Builder(mInfo.mActivity)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static void setIsDebug(boolean debug) {
		isDebug = debug;
	}

	public static boolean isDebug() {
		return isDebug;
	}

	public static void tptwLog(String msg) {
		if (isDebug) {
			Log.i("tptw", msg);
		}
	}

	public static String getSystemLang() {
		return Locale.getDefault().getLanguage();
	}

	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** A device id made on first use and kept. */
	public static String getOnlyDevice(Context context) {
		// The id lives in its own preferences file and survives restarts. A random UUID is made
		// and written only on a call that finds none stored.
		SharedPreferences prefs = context.getSharedPreferences("lhwl_device", Context.MODE_PRIVATE);
		String id = prefs.getString("device", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device", id).apply();
		}
		return id;
	}
}
