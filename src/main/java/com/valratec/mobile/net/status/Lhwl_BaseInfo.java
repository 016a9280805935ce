/*
 * Static string settings, each "" until set, so a read made before they are filled gets "" and not
 * null.
 */
package com.valratec.mobile.net.status;

/**
 * The app's platform settings, filled once by Lhwl_Application.
 */
public class Lhwl_BaseInfo {
	public static String fb_senderid = "";
	public static String appsf_dev_key = "";
	public static String gsdkVersion = "";
	public static String facebook_app_id = "";
	public static String agent_id = "";
	public static String site_id = "";
	public static String gAppId = "";
	public static String gAppKey = "";
	public static String buglyVersion = "";
}
