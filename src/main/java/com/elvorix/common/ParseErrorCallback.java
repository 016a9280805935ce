/*
 * Retry action for a failed version JSON parse (-4) that fetches the version info again.
 */
package com.elvorix.common;

final class ParseErrorCallback implements Action {

	private VersionJsonListener parent;
	ParseErrorCallback(VersionJsonListener parent){
		this.parent = parent;
	}
	
	@Override
	public void invoke() {
		parent.manager.fetchVersionInfo();
	}

}
