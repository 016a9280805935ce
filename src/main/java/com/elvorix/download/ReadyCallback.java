package com.elvorix.download;

/**
 * Ready signal; AssetExtractor.injectResources accepts one but never calls it.
 */
public abstract interface ReadyCallback {
	public abstract void onReady();
}
