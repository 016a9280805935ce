/*
 * Handles a fatal error dialog. Whatever the choice, it logs the message, reports event 1550 -
 * code and exits the app. For example, code -12 reports 1562.
 */
package com.elvorix.common;

import com.elvorix.download.ChoiceListener;
import com.elvorix.download.Logger;
import com.elvorix.report.EventReporter;

final class FinalErrorListener implements ChoiceListener {

	private JamLauncher manager;
	private String message;
	private int code;
	
	FinalErrorListener(JamLauncher manager, String message, int code){
		this.manager = manager;
		this.message = message;
		this.code = code;
	}
	
	@Override
	public void onChoice(int choice) {
		Logger.error(message);
		EventReporter.report(1550 - code, message);
		manager.exitApp();
		
		return;
	}
}
