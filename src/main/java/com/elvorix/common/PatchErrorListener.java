/*
 * Reacts to the user's choice in a patch error dialog. Choice 1 logs the message, reports 1300 -
 * code and exits. Any other choice reports 1400 - code and asks the launcher to recover for that
 * code. For example, code -12 gives 1312 or 1412.
 */
package com.elvorix.common;

import com.elvorix.download.ChoiceListener;
import com.elvorix.download.Logger;
import com.elvorix.report.EventReporter;

final class PatchErrorListener implements ChoiceListener {

	private JamLauncher manager;
	private String message;
	private int code;
	
	PatchErrorListener(JamLauncher manager, String message, int code){
		this.manager = manager;
		this.message = message;
		this.code = code;
	}
	
	@Override
	public void onChoice(int choice) {
		if (choice == 1){
			Logger.error(message);
			EventReporter.report(1300 - code, message);
			manager.exitApp();
			
			return;
		}
		
		EventReporter.report(1400 - code, message);
		
		manager.onRecoverRequested(code);
	}
}
