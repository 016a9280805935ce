package com.elvorix.download;

/**
 * Callback run when the splash sequence ends or its setup fails.
 */
public interface SplashFinishListener {
	void onFinished();
}
