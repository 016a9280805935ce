package com.ixmevia.sdk.verify;

/**
 * The game server's answer to a pay check.
 */
public class SCheckResult {
	/**
	 * Kept as the server sent them, with no range checks.
	 */
	private int suc;
	private int state;

	public SCheckResult(int suc, int state) {
		this.suc = suc;
		this.state = state;
	}
}
