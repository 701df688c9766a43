/*
 * Holds the app's custom permission name strings as constants in a nested permission class.
 */
package com.evdezo.btalk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evdezo.btalk.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.evdezo.btalk.permission.MAPS_RECEIVE";
    }
}
