package com.elvorix.download;

/**
 * Ready signal; AssetExtractor.extract accepts one but never calls it.
 */
public abstract interface ReadyCallback {
	public abstract void onReady();
}
