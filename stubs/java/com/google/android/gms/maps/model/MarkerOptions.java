/*
 * Stand-in for the Google Maps Android API v2 that draws nothing, so the app's code can run here.
 */
package com.google.android.gms.maps.model;

/**
 * Builder for a marker, passed to {@code GoogleMap.addMarker}. Every setter returns this
 * builder so calls can be chained.
 */
public final class MarkerOptions {
	LatLng position;
	String title;
	boolean draggable;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/** The marker's icon; the stand-in draws none. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	/** Where the info window sits on the icon; the stand-in draws none. */
	public MarkerOptions infoWindowAnchor(float u, float v) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}
}
