/*
 * Action that restarts the update flow by fetching the version info again.
 */
package com.elvorix.common;

final class RestartCallback implements Action {

	private JamLauncher manager;
	RestartCallback(JamLauncher manager){
		this.manager = manager;
	}
	@Override
	public void invoke() {
		manager.fetchVersionInfo();
	}

}
