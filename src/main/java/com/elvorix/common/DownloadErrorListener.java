/*
 * Reacts to the user's choice in a download error dialog. Choice 1 logs the message, reports event
 * 1100 - code and exits the app. Any other choice reports 1200 - code and then runs the stored
 * callback. For example, code -5 gives 1105 or 1205.
 */
package com.elvorix.common;

import com.elvorix.download.ChoiceListener;
import com.elvorix.download.Logger;
import com.elvorix.report.EventReporter;

final class DownloadErrorListener implements ChoiceListener {

	private JamLauncher manager;
	private String message;
	private int code;
	private Action callback;
	
	DownloadErrorListener(JamLauncher manager, String message, int code, Action callback){
		this.manager = manager;
		this.message = message;
		this.code = code;
		this.callback = callback;
	}
	
	@Override
	public void onChoice(int choice) {
		if (choice == 1){
			Logger.error(message);
			EventReporter.report(1100 - code, message);
			manager.exitApp();
			
			return;
		}
		
		EventReporter.report(1200 - code, message);
		
		callback.invoke();
	}
}
