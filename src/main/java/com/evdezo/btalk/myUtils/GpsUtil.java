package com.evdezo.btalk.myUtils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.evdezo.btalk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GpsUtil {
    /**
     * The newest last known fix of the enabled providers, or null.
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            } catch (SecurityException e) {
                LogUtil.e("GpsUtil", "getLastKnownLocation " + e);
            }
        }
        return best;
    }

    /**
     * The Korean address at the coordinates, or null when the geocoder finds none.
     */
    public static Address getAddress(Context context, double latitude, double longitude) {
        try {
            List<Address> list = new Geocoder(context, Locale.KOREA).getFromLocation(latitude, longitude, 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            LogUtil.e("GpsUtil", "getAddress " + e);
            return null;
        }
    }

    /**
     * The Korean addresses the geocoder finds for the name (at most 10), or an empty list.
     */
    public static List<Address> getAddresses(Context context, String name) {
        try {
            List<Address> list = new Geocoder(context, Locale.KOREA).getFromLocationName(name, 10);
            if (list != null) return list;
        } catch (Exception e) {
            LogUtil.e("GpsUtil", "getAddresses " + e);
        }
        return new ArrayList<Address>();
    }
}
