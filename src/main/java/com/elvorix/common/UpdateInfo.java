package com.elvorix.common;

/**
 * Public fields describing the installed package: its package.json and platform.json values and
 * the APPID meta-data.
 */
public final class UpdateInfo{

	public int versionCode;
	public String versionUrl;
	public int installedLvl;
	public String game;
	public String appId;
		
}
