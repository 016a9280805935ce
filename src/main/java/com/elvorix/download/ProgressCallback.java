package com.elvorix.download;

/**
 * Progress of one file in a patch run: its 0-based index, bytes done, its length and the speed.
 */
public interface ProgressCallback {
	/**
	 * Within a patch run, speed is 0 in the reports at a file's start and end.
	 */
	void onProgress(Long index, Long downloaded, Long length, Long speed);
}
