package com.elvorix.download;

import java.io.File;

/**
 * One changed logic file to fetch: where from, where to, and its md5; a zipMd5 means the url
 * serves it zipped.
 */
public class PatchInfo extends DownloadTask {
	String path;
	int fromVersion;
	int toVersion;
	String zipMd5;
	int zipSize;

	/**
	 * size and md5 describe the unzipped file; zipSize and zipMd5 describe the zip when the url
	 * serves one.
	 */
	public PatchInfo(String path, String url, File target, int size, String md5, int fromVersion, int toVersion,
			String zipMd5, int zipSize) {
		super(url, target, size, md5);
		this.path = path;
		this.fromVersion = fromVersion;
		this.toVersion = toVersion;
		this.zipMd5 = zipMd5;
		this.zipSize = zipSize;
	}
}
