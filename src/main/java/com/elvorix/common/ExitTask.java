/*
 * Runnable that terminates the whole process with status 0.
 */
package com.elvorix.common;

final class ExitTask implements Runnable {

	private EmulatorCheckStub check;
	ExitTask(EmulatorCheckStub check){
	}
	@Override
	public void run() {
		System.exit(0);
	}

}
