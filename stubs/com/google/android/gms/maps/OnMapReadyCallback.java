// Stand-in for Google Play services' OnMapReadyCallback (a host program on the phone).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
