package com.elvorix.common;

import com.elvorix.download.Logger;
import com.elvorix.download.ResponseCallback;
import com.elvorix.download.LogicFile;

final class LevelConfigListener implements ResponseCallback {

	final JamLauncher manager;
	LevelConfigListener(JamLauncher manager){
		this.manager = manager;
	}
	
	@Override
	public void onResult(int code, String result, String reason) {
		// A failed request is shown as -5; a failure to parse the remote logic or to start the
		// downloads of its changed files is shown as -6, and both retry by fetching the remote logic again.
		if (code != 0) {
			manager.showRetryDialog(reason, -5, new LevelConfigRetryCallback(this));
			return;
		}
		
		try
		{
			// remoteLogic is replaced before parsing, so a failed parse leaves a partly filled
			// object in place.
			manager.remoteLogic = new LogicFile();
			manager.remoteLogic.parseXml(result);
			manager.downloadChangedFiles();
		}
		catch (Exception e)
		{
			Logger.exception(e);
			reason =("parse version config, failed " + e.toString());
			manager.showRetryDialog(reason, -6, new LevelConfigErrorCallback(this));
		}	
	}
}
