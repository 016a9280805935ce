/*
 * On each tick, reports result -1 to the launch activity. This is the same value as a failed
 * emulator query.
 */
package com.elvorix.common;

import com.elvorix.download.TickListener;

final class LaunchFailureCallback implements TickListener {

	private JamLaunchActivity activity;
	LaunchFailureCallback(JamLaunchActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onTick() {
		this.activity.handleResult(-1);
	}

}
