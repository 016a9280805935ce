/*
 * Integer codes for network kinds, as returned by HttpHelper.getNetworkType.
 */
package com.elvorix.download;

public final class NetworkType {
    public static final int NONE = 1;
    public static final int MOBILE = 2;
    public static final int WIFI = 3;
    public static final int UNKNOWN = 0;
    public static final int TWO_G = 4;
    public static final int THREE_G = 5;
    public static final int FOUR_G = 6;

    private static final int[] types = {NONE, MOBILE, WIFI};

    private NetworkType(String pkg, int code) {
    }

    /**
     * Returns a copy, so callers cannot alter the shared array of NONE, MOBILE and WIFI.
     */
    public static int[] getTypes() {
        return types.clone();
    }
}
