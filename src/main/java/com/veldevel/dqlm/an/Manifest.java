/*
 * Holds the full name of the app's C2D_MESSAGE permission as a string constant in a nested class.
 */
package com.veldevel.dqlm.an;

@SuppressWarnings("unused")
public final class Manifest {
    @SuppressWarnings("unused")
    public static final class permission {
        public static final String C2D_MESSAGE = "com.veldevel.dqlm.an.permission.C2D_MESSAGE";
    }
}
