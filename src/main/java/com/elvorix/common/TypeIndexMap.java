package com.elvorix.common;

import com.elvorix.download.AssetType;

/**
 * Switch map over AssetType: 1 for native libraries, 2 for APKs, 0 (the default case) otherwise.
 */
final class TypeIndexMap {
	/**
	 * Indexed by the type constant minus one; any type not set below reads 0, the default case.
	 */
	static final int[] caseIndex = new int[AssetType.values().length];

	static {
		caseIndex[AssetType.TYPE_SO - 1] = 1;
		caseIndex[AssetType.TYPE_APK - 1] = 2;
	}
}
