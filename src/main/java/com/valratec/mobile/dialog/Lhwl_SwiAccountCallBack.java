/*
 * Outcomes of the auto-login popup: session login or account switch.
 */
package com.valratec.mobile.dialog;

public interface Lhwl_SwiAccountCallBack {
	void timeOutLogin();

	void swiAccount();
}
