/*
 * A Robolectric shadow for Geocoder that answers both its name and coordinate lookups from one
 * static list, whatever arguments are passed. locate seeds the shadowed LocationManager with an
 * enabled GPS provider and a last known fix, and fills that list with one matching address. Tests
 * either call locate before building a screen that needs a place or assign the list directly, for
 * example an empty list when no address should be found.
 */
package com.evdezo.btalk;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** The phone's geocoder for tests: every Geocoder the app makes answers with these addresses. */
@Implements(Geocoder.class)
public class HostGeocoder {
    /**
     * Static and mutable, so it is shared by every shadowed Geocoder and keeps the last test's
     * value until a test assigns it again.
     */
    public static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Latitude, longitude and maxResults are all ignored, so the list is returned as it is
        // even when it holds more than maxResults entries.
        return addresses;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return addresses;
    }

    /** The phone's part: a last known location and its address. */
    public static void locate(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5665);
        here.setLongitude(126.978);
        here.setTime(System.currentTimeMillis());
        // The provider is switched on as well as given a fix, so code that asks which providers
        // are enabled also finds GPS.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.KOREA);
        address.setCountryName("대한민국");
        address.setAdminArea("서울특별시");
        address.setLocality("중구");
        address.setAddressLine(0, "대한민국 서울특별시 중구 세종대로 110");
        // singletonList is immutable, so code that tries to add to or remove from the returned
        // list gets an UnsupportedOperationException.
        addresses = Collections.singletonList(address);
    }
}
