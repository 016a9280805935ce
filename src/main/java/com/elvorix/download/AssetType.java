/*
 * Asset kind codes kept as plain ints. 1, 3 and 4 are public and 2 sits in a private field. values
 * returns a fresh copy of all four, in order.
 */
package com.elvorix.download;

/**
 * Asset kinds kept as ordinal int constants.
 */
public final class AssetType {

    private AssetType(String s, int i) {
    }
    public static final int TYPE_SO;
    public static final int TYPE_APK;
    public static final int TYPE_OTHER;
    private static int reservedType;
    private static final int[] VALUES;

    static {
        TYPE_SO = 1;
        TYPE_APK = 3;
        TYPE_OTHER = 4;
        reservedType = 2;
        VALUES = new int[]{1, 2, 3, 4};
    }

    public static int[] values() {
        return VALUES.clone();
    }
}
