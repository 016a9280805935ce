/*
 * Static pass-throughs to Logger: setLevel calls setLogLevel and showMessage calls showToast.
 */
package com.elvorix.download;

import android.content.Context;

public class AppLogger extends Logger {
	public static void setLevel(int level) { setLogLevel(level); }
	public static void showMessage(Context ctx, String message) { showToast(ctx, message); }
}
