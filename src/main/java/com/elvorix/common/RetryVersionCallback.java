/*
 * Retry action for a failed version request (-3) that fetches the version info again.
 */
package com.elvorix.common;

final class RetryVersionCallback implements Action {

	private VersionJsonListener parent;
	RetryVersionCallback(VersionJsonListener parent){
		this.parent = parent;
	}
	
	@Override
	public void invoke() {
		parent.manager.fetchVersionInfo();
	}

}
