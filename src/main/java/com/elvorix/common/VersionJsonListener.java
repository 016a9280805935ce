/*
 * Handles the version JSON response. A failed request opens a retry dialog with code -3 that
 * refetches the version info. A successful one is parsed, its raw text is stored in AppContext and
 * the object is passed to applyRemoteVersion.
 */
package com.elvorix.common;

import com.elvorix.AppContext;
import com.elvorix.download.Logger;
import com.elvorix.download.ResponseCallback;

import org.json.JSONObject;

final class VersionJsonListener implements ResponseCallback {

	final JamLauncher manager;
	VersionJsonListener(JamLauncher manager){
		this.manager = manager;
	}
	
	
	@Override
	public void onResult(int code, String result, String reason) {
		if (code != 0) {
			manager.showRetryDialog(reason, -3, new RetryVersionCallback(this));
			return;
		}
		
		try
		{
			JSONObject obj = new JSONObject(result);
			// The raw text is stored only after parsing succeeds, but before applyRemoteVersion
			// runs, so it stays set even if that call throws.
			AppContext.versionJsonText = result;
			manager.applyRemoteVersion(obj);
		}
		catch (Exception e)
		{
			// Exceptions from applyRemoteVersion land here too and show the same -4 retry dialog
			// as a parse error.
			Logger.exception(e);
			reason =("parse version config seems result ist a json format, failed " + e.toString());
			manager.showRetryDialog(reason, -4, new ParseErrorCallback(this));
		}
	}
}
