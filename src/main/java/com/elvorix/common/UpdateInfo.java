package com.elvorix.common;

/**
 * Public fields describing one update file.
 */
public final class UpdateInfo{

	public int index;
	public String name;
	public int size;
	public String md5;
	public String path;
		
}
