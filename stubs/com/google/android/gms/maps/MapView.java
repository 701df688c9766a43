// Stand-in for Google Play services' MapView (a host program on the phone): the plain view a map fragment shows.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
    }
}
