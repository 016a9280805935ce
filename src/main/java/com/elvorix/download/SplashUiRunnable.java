/*
 * Runs on the UI thread and advances the owning splash screen to its next image.
 */
package com.elvorix.download;

final class SplashUiRunnable implements Runnable {
	private SplashTimerTask task;

	SplashUiRunnable(SplashTimerTask task) {
		super();
		this.task = task;
	}

	@Override
	public final void run() {
		this.task.owner.showSplash();
	}
}
