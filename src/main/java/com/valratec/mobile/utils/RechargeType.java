package com.valratec.mobile.utils;

/**
 * Which pay routes the game allows: ALL lets the server's charge flag decide, THIRD always shows the
 * chooser, ONLYTHIRD always opens the pay page.
 */
public class RechargeType {
	public static final int ALL_TYPE = 0;
	public static final int THIRD_TYPE = 1;
	public static final int ONLYTHIRD_TYPE = 2;

	/**
	 * ALL until setType runs; any other int is stored as given.
	 */
	private static int type = ALL_TYPE;

	public static void setType(int t) {
		type = t;
	}

	public static int getType() {
		return type;
	}
}
