// Stand-in for Google Play services' UiSettings (a host program on the phone): which controls and gestures are on.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls, zoomGestures = true, scrollGestures = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }
}
