package com.valratec.mobile.utils;

public class IsFastClickUtils {
	/**
	 * One time is shared by every caller, so a click on one button throttles all the others.
	 */
	private static long lastClickTime;

	/** True when the last accepted click was less than intervalMs ago; otherwise this click is accepted. */
	public static boolean isFastClick(long intervalMs) {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < intervalMs) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
