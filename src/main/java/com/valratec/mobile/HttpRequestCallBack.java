package com.valratec.mobile;

/**
 * Answer of a platform request, delivered on the main thread and never null.
 */
public interface HttpRequestCallBack {
	/**
	 * Runs after the shared loader has been hidden. An empty result can mean the request failed.
	 */
	void httpRequestCallBackListener(String result);
}
