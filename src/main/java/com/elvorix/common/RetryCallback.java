/*
 * Retry action that reapplies the logic update through the launcher.
 */
package com.elvorix.common;

final class RetryCallback implements Action {

	private JamLauncher manager;
	
	RetryCallback(JamLauncher manager){
		this.manager = manager;
	}
	@Override
	public void invoke() {
		manager.applyLogicUpdate();
	}

}
