/*
 * Forwards a step's result id and parameters to the launcher's step error handling.
 */
package com.elvorix.common;

import com.elvorix.download.ResultCallback;

final class ModuleCallback implements ResultCallback {

	private JamLauncher manager;
	ModuleCallback(JamLauncher manager){
		this.manager = manager;
	}
	
	@Override
	public void onResult(int stepId, Object[] params) {
		manager.onStepError(stepId, params);
	}

}
