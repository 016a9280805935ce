/*
 * Declares the one callback through which permission checks report whether all were granted.
 */
package com.valratec.mobile.permission;

public class PermissionCallBack {
	public interface PermissionCallBackListener {
		void onPCBResult(boolean isSuccess);
	}
}
