package com.elvorix.common;

/**
 * Public fields describing the remote version read from the version JSON.
 */
public final class UpdateItem {

	public int appVersion;
	public String saUrl;
	public String resUrl;
	public int lvlVersion;
	public String resQueryUrl;

}
