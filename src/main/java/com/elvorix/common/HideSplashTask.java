/*
 * Removes the splash overlay from the Unity player and clears the field, so showSplash can add it
 * again.
 */
package com.elvorix.common;

final class HideSplashTask implements Runnable {

	private JamUnityActivity activity;
	HideSplashTask(JamUnityActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.mUnityPlayer.removeView(activity.splashView);
		activity.splashView = null;
	}

}
