/*
 * Parameterless callback that the retry dialogs run when the user retries.
 */
package com.elvorix.common;

interface Action{
	void invoke();
}
