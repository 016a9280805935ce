package com.valratec.mobile.log;

import com.valratec.mobile.utils.UtilCom;

/** The platform's debug log, on only when the game turns debug on. */
public class Log {
	/**
	 * Silent until UtilCom.setIsDebug(true), then the same as android.util.Log.i.
	 */
	public static void i(String tag, String msg) {
		if (UtilCom.isDebug()) {
			android.util.Log.i(tag, msg);
		}
	}
}
