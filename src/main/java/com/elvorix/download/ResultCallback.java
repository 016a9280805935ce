package com.elvorix.download;

/**
 * Result of a patch run: 0 on success, else an error code; params are {code, message, failed}.
 */
public interface ResultCallback {
	/**
	 * stepId repeats params[0]; params[2] is the list of failed PatchInfo objects.
	 */
	void onResult(int stepId, Object[] params);
}
