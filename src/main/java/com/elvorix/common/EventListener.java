/*
 * Completion callback carrying an event code and variable parameters.
 */
package com.elvorix.common;

public interface EventListener
{
	void onComplete(int event, Object... params);
}
