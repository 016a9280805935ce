package com.elvorix.common;

import com.elvorix.download.VoidCallback;

/**
 * The constructor ignores its argument and invoke does nothing.
 */
final class SplashCallback implements VoidCallback {
	
	private JamUnityActivity activity;

	SplashCallback(JamUnityActivity activity){
	}
	@Override
	public void invoke() {
	}

}
