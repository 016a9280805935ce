/*
 * Sets one system property to value when run as a PrivilegedAction, returning the previous value
 * or null.
 */
package com.elvorix.download;

import java.security.PrivilegedAction;

final class SetPropertyAction implements PrivilegedAction {
	private String key;

	private String value;

	SetPropertyAction(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public final Object run() {
		return System.setProperty(key, value);
	}
}
