package com.valratec.mobile.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valratec.mobile.dialog.Lhwl_ShouquanDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions the platform needs before it starts: the consent dialog explains them, then the
 * system asks for them, and the listener learns whether all were granted.
 */
public class PermissionApply {
	private static PermissionApply mInstance;
	/**
	 * Permission results carrying any other code are ignored.
	 */
	private static final int REQUEST_CODE = 10086;

	/**
	 * Null until initPermission runs; it must run before any check, since missing iterates it.
	 */
	public String[] permissions;
	private PermissionCallBack.PermissionCallBackListener mListener;

	public static PermissionApply getInstance() {
		if (mInstance == null) {
			mInstance = new PermissionApply();
		}
		return mInstance;
	}

	public void initPermission() {
		// With scoped storage (Android 10+) storage is no longer granted to this app, and waiting for
		// it would keep the platform from ever starting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
		} else {
			permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
		}
	}

	public void checkStartMustPermission(Activity activity, PermissionCallBack.PermissionCallBackListener listener) {
		// Kept because checkAll and the permission result both report to this listener.
		mListener = listener;
		// Nothing is missing, so the listener hears true at once and no dialog shows.
		if (missing(activity).length == 0) {
			listener.onPCBResult(true);
			return;
		}
		// Here the listener is called only later, from checkAll or the permission result.
		new Lhwl_ShouquanDialog().show(activity.getFragmentManager(), "shouquan");
	}

	public void checkAll(Activity activity) {
		String[] missing = missing(activity);
		if (missing.length == 0) {
			mListener.onPCBResult(true);
		} else {
			activity.requestPermissions(missing, REQUEST_CODE);
		}
	}

	public boolean checkHaveOne(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
		if (requestCode != REQUEST_CODE || mListener == null) {
			return;
		}
		// An empty result, as when the request is interrupted, counts as not granted.
		boolean allGranted = grantResults.length > 0;
		for (int result : grantResults) {
			allGranted &= result == PackageManager.PERMISSION_GRANTED;
		}
		mListener.onPCBResult(allGranted);
	}

	private String[] missing(Context context) {
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (!checkHaveOne(context, permission)) {
				missing.add(permission);
			}
		}
		return missing.toArray(new String[0]);
	}
}
