/*
 * Receives the binding to the emulator-check service and queries it once. The result is posted to
 * the UI thread through EmulatorResultTask.
 */
package com.elvorix.common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.internal.telephony.IEmulatorCheck;
import com.elvorix.AppContext;
import com.elvorix.download.Logger;

final class EmulatorServiceConnection implements ServiceConnection{
	
	final JamLaunchActivity activity;
	EmulatorServiceConnection(final JamLaunchActivity activity){
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		IEmulatorCheck c = IEmulatorCheck.Stub.asInterface(service);

		// The result stays -1 when the binder cannot be converted or the remote call throws.
		final Integer[] result = new Integer[] {-1};
		if (c != null){
			try {
				result[0] = c.isEmulator() ? 1 : 0;
				// The unbind happens only after a successful query. After a RemoteException the
				// service stays bound.
				activity.unbindService(this);
			} catch (RemoteException e) {
				// The process-wide emulator info is marked -1 as well, so other code can see that
				// the check failed.
				AppContext.emulatorInfo = -1;
				Logger.warn("ECService crash:" + e.toString());
			}
		}
		activity.runOnUiThread(new EmulatorResultTask(this, result));
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
