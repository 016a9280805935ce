/*
 * Retry action for a failed level config request (-5) that fetches the remote logic again.
 */
package com.elvorix.common;

final class LevelConfigRetryCallback implements Action {

	private LevelConfigListener parent;
	LevelConfigRetryCallback(LevelConfigListener parent){
		this.parent = parent;
	}
	
	@Override
	public void invoke() {
		parent.manager.fetchRemoteLogic();
	}

}
