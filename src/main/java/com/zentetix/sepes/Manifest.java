/*
 * Holds the application's two custom permission names as string constants, grouped in a nested
 * permission class.
 */
package com.zentetix.sepes;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zentetix.sepes.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.zentetix.sepes.permission.MAPS_RECEIVE";
    }
}
