/*
 * Binder service stub whose isEmulator result comes from native code, and whose kill stops the
 * service and ends the process.
 */
package com.elvorix.common;

import com.android.internal.telephony.IEmulatorCheck;

final class EmulatorCheckStub extends IEmulatorCheck.Stub{

	private ECService service = null;
	EmulatorCheckStub(ECService service){
		this.service = service;
	}
	
	@Override
	public final boolean isEmulator() {
		return SodaX.che();
	}

	@Override
	public final void kill() {
		service.stopSelf();
		// The exit is posted 500 ms after stopSelf.
		service.handler.postDelayed(new ExitTask(this), 500);
	}

}
