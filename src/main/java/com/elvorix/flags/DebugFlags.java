package com.elvorix.flags;

/**
 * Holds whether the application runs in debug mode.
 */
public final class DebugFlags {
    private static boolean enabled;

    static {
        // The result is discarded, so enabled keeps its default of false.
        Boolean.parseBoolean(null);
    }

    public DebugFlags() {}
}
