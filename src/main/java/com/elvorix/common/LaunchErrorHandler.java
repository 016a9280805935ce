/*
 * Handles any choice in the launch error dialog by showing launch event -1 with a fixed
 * broken-resource message.
 */
package com.elvorix.common;

import com.elvorix.download.ChoiceListener;

final class LaunchErrorHandler implements ChoiceListener {

	private JamLaunchActivity activity;
	LaunchErrorHandler(JamLaunchActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onChoice(int choice) {
		JamLaunchActivity.showLaunchEvent(activity, -1, "launcher resource broken");
	}

}
