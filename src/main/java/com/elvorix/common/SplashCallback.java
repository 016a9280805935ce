package com.elvorix.common;

import com.elvorix.download.ReadyCallback;

/**
 * The constructor ignores its argument and onReady does nothing.
 */
final class SplashCallback implements ReadyCallback {
	
	private JamUnityActivity activity;

	SplashCallback(JamUnityActivity activity){
	}
	@Override
	public void onReady() {
	}

}
