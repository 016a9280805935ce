/*
 * Loads the native "sodax" library when the class initializes. The result of che is what
 * EmulatorCheckStub returns as isEmulator.
 */
package com.elvorix.common;

public class SodaX {
	static {
		System.loadLibrary("sodax");
	}
	
	public native static boolean che();
}
