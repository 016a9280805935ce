/*
 * Wraps a String map, and every typed read goes back to it by key. Lookups never throw for a
 * missing key: getString gives null, getInt 0 and getBoolean false.
 */
package com.ixmevia.sdk;

import java.util.Map;

/**
 * Key/value view of the developer config asset.
 */
public class SDKParams {
    private final Map<String, String> params;

    public SDKParams(Map<String, String> params) {
        this.params = params;
    }

    public boolean contains(String key) {
        return params.containsKey(key);
    }

    public String getString(String key) {
        return params.get(key);
    }

    public int getInt(String key) {
        try {
            // Surrounding spaces are trimmed, so " 12 " gives 12. A missing key throws
            // NullPointerException and "abc" throws NumberFormatException, and both are caught and
            // return 0.
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        // Only "true" in any case counts; "1", "yes" and a missing key all give false.
        return "true".equalsIgnoreCase(params.get(key));
    }
}
