package com.valratec.mobile.statistics.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Util {
	/** A string resource by name; "" when the app has none, since this runs during app start. */
	public static String getString(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		// getIdentifier gives 0 for an unknown name; that maps to "" instead of letting getString
		// throw.
		return id == 0 ? "" : context.getString(id);
	}

	/** null when the meta-data is missing. */
	public static Integer getIntFromMetaData(Context context, String key) {
		Bundle metaData = metaData(context);
		// containsKey is checked first because getInt returns 0 for a missing key, which would
		// look like a real 0.
		return metaData == null || !metaData.containsKey(key) ? null : metaData.getInt(key);
	}

	public static String getStringFromMetaData(Context context, String key) {
		Bundle metaData = metaData(context);
		return metaData == null ? null : metaData.getString(key);
	}

	private static Bundle metaData(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
