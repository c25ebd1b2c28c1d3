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
	BitmapDescriptor icon;
	float infoWindowAnchorU = 0.5f;
	float infoWindowAnchorV = 0f;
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

	/** The marker's icon; null (the default) means the standard pin. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Where the info window sits on the icon, as fractions of its width and height. */
	public MarkerOptions infoWindowAnchor(float u, float v) {
		this.infoWindowAnchorU = u;
		this.infoWindowAnchorV = v;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}
}
