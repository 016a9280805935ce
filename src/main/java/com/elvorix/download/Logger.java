/*
 * Writes Android log output under one tag, filtered by a shared static level, and shows toasts and
 * dialogs. The levels are debug 0, warning 1 and error 2. A message is logged only when logLevel
 * is at or below its level, so the default error level lets only errors through until setLogLevel
 * lowers it. Toasts and dialogs are not filtered by level.
 */
package com.elvorix.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class Logger {
	private static String tag = "Unity";
	/**
	 * Never assigned, so it stays 0.
	 */
	private static int debugLevel;
	private static int warningLevel = 1;
	private static int errorLevel = 2;
	private static int logLevel = errorLevel;

	/* Stack Trace */

	private static String getStackTraceString() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();

		StringBuilder stackTrace = new StringBuilder();

		for (StackTraceElement element : stack)
			stackTrace.append(element.toString() + "/n");

		return stackTrace.toString();
	}

	/**
	 * Get the textual description of a file, including its path
	 * and, for an existing file, its MD5 hash
	 */
	// 打印文件信息
	public static String describeFile(File file) {
		// With the default level of 2, which is above 0, this returns "" and never hashes the
		// file.
		if (logLevel > debugLevel) {
			return "";
		}
		boolean isFile = file.exists() && file.isFile();
		StringBuilder builder = new StringBuilder();
		builder.append(" path:").append(file.getAbsolutePath());
		if (isFile) {
			builder.append(" md5:").append(FileUtils.md5(file));
		} else {
			builder.append(" not exsit");
		}
		return builder.toString();
	}

	/**
	 * For example, 0 turns on debug, warning and error output, and 3 turns all of it off.
	 */
	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void showToast(Context ctx, String message) {
		String logText = "showToast:" + message;
		if (logLevel <= debugLevel) {
			Log.d(tag, logText);
		}

		// The toast is shown even when logging is filtered out.
		Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
	}

	public static void showDialog(Context ctx, String title, String message, String ok, String cancel,
			final ChoiceListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title).setMessage(message);
		// A button is added only when its label is non-null and non-empty, so passing neither
		// leaves a dialog with no buttons.
		if (ok != null && !ok.equals("")) {
			builder.setPositiveButton(ok, new DialogClickListener(listener));
		}

		if (cancel != null && !cancel.equals("")) {
			builder.setNegativeButton(cancel, new DialogCancelListener(listener));
		}
		// With setCancelable(false), back presses and outside taps do not dismiss the dialog; key
		// handling goes through this listener.
		builder.setOnKeyListener(new DialogKeyListener());
		builder.setCancelable(false);

		// ctx must be an Activity; any other Context makes this cast throw ClassCastException.
		Activity activity = (Activity) ctx;
		boolean canShow = false;
		if (activity.isFinishing() == false) {
			canShow = true;
			// isDestroyed() exists only from API 17, so older devices check isFinishing() alone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (activity.isDestroyed()) {
					canShow = false;
				}
			}
		}
		// Skipping show() on a finishing or destroyed Activity avoids a window error.
		if (canShow) {
			builder.create().show();
		}
	}

	public static void printException(Exception err) {
		if (logLevel <= debugLevel) {
			err.printStackTrace();
		}
	}

	public static void logDebug(String message) {
		if (logLevel <= debugLevel) {
			Log.d(tag, message);
		}
	}

	@SuppressWarnings("unused")
	private static void logFormatted(String format, Object... args) {
		String logText = String.format(format, args);

		Log.d(tag, logText);
	}

	@SuppressWarnings("unused")
	private static void noop() {
	}

	public static void logWarning(String message) {
		if (logLevel <= warningLevel) {
			Log.w(tag, message);
		}
	}

	public static void logError(String message) {
		if (logLevel <= errorLevel) {
			Log.e(tag, message);
		}
	}

	/**
	 * These short aliases send info and log strings to the debug level, and every exception alias
	 * goes through printException.
	 */
	public static void debug(String s) { logDebug(s); }
	public static void info(String s) { logDebug(s); }
	public static void info(Exception e) { printException(e); }
	public static void warn(String s) { logWarning(s); }
	public static void error(String s) { logError(s); }
	public static void exception(Exception e) { printException(e); }
	public static void logException(Exception e) { printException(e); }
	public static void log(String s) { logDebug(s); }
	public static void log(Exception e) { printException(e); }
}
