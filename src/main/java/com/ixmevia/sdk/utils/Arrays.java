/*
 * Searches in order for an equal string. A null array gives false and null entries are skipped, so
 * a null value never matches.
 */
package com.ixmevia.sdk.utils;

public class Arrays {
    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            if (item != null && item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
