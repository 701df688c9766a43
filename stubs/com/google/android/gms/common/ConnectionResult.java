// Stand-in for Google Play services' ConnectionResult (a host program on the phone): the result codes.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
