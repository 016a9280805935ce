/*
 * Turns per-file download progress into launcher UI updates: the fraction done, a step event and
 * the speed.
 */
package com.elvorix.common;

import com.elvorix.download.ProgressCallback;

final class DownloadProgressListener implements ProgressCallback {
	private JamLauncher manager;
	private int total;
	DownloadProgressListener(JamLauncher manager, int total){
		this.manager = manager;
		this.total = total;
	}
	@Override
	public void onProgress(Long index, Long downloaded, Long length,
			Long speed) {
		// The cast makes this a float division. A zero length therefore yields NaN or Infinity
		// instead of throwing.
		manager.ui.onProgress((float)downloaded.longValue() / length.longValue());

		if (downloaded.equals(0L)){
			// The index is zero-based, so the second of five files shows as step 6 with 2 of 5.
			manager.ui.onStep(6, (int)(index.longValue() + 1L), total);
		}else if(downloaded.equals(length)){
			manager.ui.onStep(10, (int)(index.longValue() + 1L), total);
			// A finished file shows a speed of zero.
			speed = 0L;
		}
		manager.ui.onSpeed(speed);
	}

}
