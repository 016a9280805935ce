/*
 * Timer task that hands the next showSplash call to the owner activity's UI thread.
 */
package com.elvorix.download;

import java.util.TimerTask;

final class SplashTimerTask extends TimerTask {

	final SplashScreen owner;

	SplashTimerTask(final SplashScreen owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.activity.runOnUiThread(new SplashUiRunnable(this));
	}
}
