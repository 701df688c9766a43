/*
 * The map fragment is added as a child in onCreateView, and the map arrives later in onMapReady.
 * From then on, each tap moves the single marker, stores latLng and sets address, using the
 * geocoded first address line or plain coordinates when none is found. Confirm needs a tapped
 * point, then requests a snapshot of the map. The listener is called, and the dialog closed, only
 * in the snapshot callback, so the listener gets the address, the point and the bitmap together.
 */
package com.evdezo.btalk.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.myUtils.GpsUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows a map starting at the last known location; a tap picks a place and its address, and
 * confirm hands the place, its address and a snapshot of the map to the listener.
 */
public class SelectMapDialog extends DialogFragment implements View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMapClickListener {

    private Context context;
    private IOnMapSelectListener iOnMapSelectListener;

    /**
     * Assigned in onMapReady; onMapClick and snapshot need it.
     */
    private GoogleMap map;
    private Marker marker;
    /**
     * Null until the first tap, and used by confirm as the sign that a place was picked.
     */
    private LatLng latLng;
    /**
     * Set together with latLng on every tap.
     */
    private String address;

    private TextView tv_address;

    public SelectMapDialog(Context context, IOnMapSelectListener iOnMapSelectListener) {
        this.context = context;
        this.iOnMapSelectListener = iOnMapSelectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.select_location));

        View view = inflater.inflate(R.layout.dialog_select_map, container, false);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        ((Button) view.findViewById(R.id.btn_confirm)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(this);

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // commitNow runs the transaction at once instead of queueing it.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment, "map").commitNow();
        // Asynchronous; onMapReady receives the map.
        mapFragment.getMapAsync(this);

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(this);

        LatLng last = MainApplication.mPreferOptions.getLastLocation();
        // The camera moves only when a last location is stored.
        if (last != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(last));
        }
        // Zoom is applied either way, so without a stored location the map zooms in on its default
        // position.
        map.moveCamera(CameraUpdateFactory.zoomTo(16));
    }

    @Override
    public void onMapClick(LatLng latLng) {
        this.latLng = latLng;
        // Removing the old marker keeps at most one on the map.
        if (marker != null) {
            marker.remove();
        }
        marker = map.addMarker(new MarkerOptions().position(latLng));

        Address found = GpsUtil.getAddress(context, latLng.latitude, latLng.longitude);
        // Example: with no address found, a tap at 37.5, 127.0 shows "37.5, 127.0".
        address = found != null ? found.getAddressLine(0) : latLng.latitude + ", " + latLng.longitude;
        tv_address.setText(address);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // Before any tap, confirm only shows a toast and keeps the dialog open.
                if (latLng == null) {
                    ToastUtil.show(context, getString(R.string.select_map_msg));
                    return;
                }
                // A non-null latLng can only come from onMapClick, which is registered on the map,
                // so map is set here.
                map.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        iOnMapSelectListener.OnSelectedLocation(address, latLng, bitmap);
                        dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Called once per confirm, from the snapshot callback.
     */
    public interface IOnMapSelectListener {
        void OnSelectedLocation(String address, LatLng latLng, Bitmap image);
    }
}
