package com.valratec.mobile.net.service;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The platform server's addresses, all derived from one base URL.
 */
public class BaseService {
	/**
	 * Empty until setUrl runs. testNetWork then cannot form a URL and only logs the failure.
	 */
	public static String BASE_URL = "";
	/** The pay page; its query is appended directly, so it ends with "?". */
	public static String URL_DSFPAY = "";
	public static String URL_SERVICE = "";
	public static String URL_RESETPWD = "";

	public static void setUrl(String url) {
		BASE_URL = url + "/platform/api";
		URL_DSFPAY = url + "/platform/pay?";
		URL_SERVICE = url + "/platform/service";
		URL_RESETPWD = url + "/platform/resetpwd";
	}

	/** Only logs whether the server answers. */
	public static void testNetWork() {
		// The address is read now, so a later setUrl does not change this check.
		final String url = BASE_URL;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Up to 5 s to connect and 5 s to read, so about 10 s at most before it logs.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					Log.i("BaseService", "testNetWork " + url + " -> " + conn.getResponseCode());
					conn.disconnect();
				} catch (Exception e) {
					Log.i("BaseService", "testNetWork " + url + " failed: " + e);
				}
			}
		}).start();
	}
}
