package com.elvorix.common;

/**
 * Public fields describing one update entry.
 */
public final class UpdateItem {

	public int level;
	public String label;
	public String url;
	public int version;
	public String hash;

}
