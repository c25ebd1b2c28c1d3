/*
 * Stand-in for the Google Maps Android API v2 that draws nothing, so the app's code can run here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: a new target and, optionally, a new zoom level. Made by
 * {@link CameraUpdateFactory} and applied by {@link GoogleMap#moveCamera} or
 * {@link GoogleMap#animateCamera}.
 */
public final class CameraUpdate {
	final LatLng target;
	/** The new zoom level, or null to keep the current one. */
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
