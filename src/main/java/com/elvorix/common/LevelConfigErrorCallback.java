/*
 * Retry action for a failed parse of the level config (-6) that fetches the remote logic again.
 */
package com.elvorix.common;

final class LevelConfigErrorCallback implements Action {

	private LevelConfigListener parent;
	LevelConfigErrorCallback(LevelConfigListener parent){
		this.parent = parent;
	}
	
	@Override
	public void invoke() {
		parent.manager.fetchRemoteLogic();
	}

}
