/*
 * Stand-in for the Google Maps Android API v2 that draws nothing, so the app's code can run here.
 */
package com.google.android.gms.maps.model;

/**
 * A marker icon. It loads no bitmap; it only remembers what it was made from, a drawable
 * resource id or a default-marker hue. Made by {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor {
	private final String description;

	BitmapDescriptor(String description) {
		this.description = description;
	}

	/** For example {@code resource:0x7f020001} or {@code defaultMarker(hue=120.0)}. */
	@Override
	public String toString() {
		return description;
	}
}
