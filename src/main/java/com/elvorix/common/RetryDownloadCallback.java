/*
 * Retry action that starts downloading the changed files again through the launcher.
 */
package com.elvorix.common;

final class RetryDownloadCallback implements Action {

	private JamLauncher manager;
	RetryDownloadCallback(JamLauncher manager){
		this.manager = manager;
	}
	@Override
	public void invoke() {
		manager.downloadChangedFiles();
	}

}
