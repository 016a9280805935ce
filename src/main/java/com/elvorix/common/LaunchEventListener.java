/*
 * Forwards completion parameters to showLaunchEvent with 0, ignoring the event code.
 */
package com.elvorix.common;

final class LaunchEventListener implements EventListener{
	private JamLaunchActivity activity;
	
	LaunchEventListener(JamLaunchActivity activity){
		this.activity = activity;
	}
	@Override
	public void onComplete(int event, Object... params)
	{
		JamLaunchActivity.showLaunchEvent(activity, 0, params);		
	}
}
