/*
 * Removes one system property when run as a PrivilegedAction, returning its previous value or
 * null.
 */
package com.elvorix.download;

import java.security.PrivilegedAction;

final class ClearPropertyAction implements PrivilegedAction {

	private String key;

	ClearPropertyAction(String key) {
		this.key = key;
	}

	@Override
	public final Object run() {
		return System.clearProperty(key);
	}
}
