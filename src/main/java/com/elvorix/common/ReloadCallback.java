/*
 * Action that reapplies the logic update through the launcher.
 */
package com.elvorix.common;

final class ReloadCallback implements Action {

	private JamLauncher manager;
	ReloadCallback(JamLauncher manager){
		this.manager = manager;
	}
	
	@Override
	public void invoke() {
		manager.applyLogicUpdate();
	}

}
