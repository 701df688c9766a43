/*
 * A serializable place with id, address and coordinates, plus a bitmap, a LatLng and an isCheck
 * flag. Gson handles only the @Expose fields when it is set to exclude unannotated ones, and Java
 * serialization skips the transient ones.
 */
package com.evdezo.btalk.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Location implements Serializable {
	/**
	 * With Gson's excludeFieldsWithoutExposeAnnotation, only these four fields are read and
	 * written; bitmap, latLng and isCheck are left out.
	 */
	@Expose private long id;
	@Expose private String address;
	@Expose private double latitude, longitude;
	/**
	 * transient: Java serialization skips these, so after deserialization bitmap and latLng are
	 * null.
	 */
	private transient Bitmap bitmap;
	private transient LatLng latLng;
	private boolean isCheck = false;

	public long getId() { return id; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public Bitmap getBitmap() { return bitmap; }
	public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
	/**
	 * latLng has no getter here, and setting it does not change latitude or longitude.
	 */
	public void setLatLng(LatLng latLng) { this.latLng = latLng; }
	public boolean isCheck() { return isCheck; }
	public void setCheck(boolean isCheck) { this.isCheck = isCheck; }
}
