/*
 * Null, empty and whitespace-only strings such as "  " all count as empty.
 */
package com.ixmevia.sdk;

public class SDKTools {
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
