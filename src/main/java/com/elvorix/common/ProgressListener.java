/*
 * Receives launch progress fractions, step events and download speed in bytes per second.
 */
package com.elvorix.common;

public interface ProgressListener
{
	void onProgress(float percent);
	void onStep(int event, Object... params);
	void onSpeed(long bps);
}
