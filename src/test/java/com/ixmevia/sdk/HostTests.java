package com.ixmevia.sdk;

import org.junit.After;

import standin.ServerTests;

/** Base of the game SDK and platform test classes: each test gets its own host, stopped after it. */
public abstract class HostTests<H extends SodaHost> extends ServerTests {
	protected H host;

	protected HostTests(H host) {
		this.host = host;
	}

	/**
	 * Restores the System.out that start redirected, so output does not pile up across tests.
	 */
	@After
	public void stopHost() {
		host.stop();
	}
}
