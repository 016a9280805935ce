/*
 * Runnable posted to the UI thread that hands the emulator check result to the launch activity.
 */
package com.elvorix.common;

final class EmulatorResultTask implements Runnable {

	private EmulatorServiceConnection owner;
	private Integer[] results;
	
	EmulatorResultTask(EmulatorServiceConnection owner, Integer[] result){
		this.owner = owner;
		this.results = result;
	}
	
	@Override
	public void run() {
		owner.activity.handleResult(results[0].intValue());
	}

}
