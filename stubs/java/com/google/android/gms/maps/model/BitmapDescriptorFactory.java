/*
 * Stand-in for the Google Maps Android API v2 that draws nothing, so the app's code can run here.
 */
package com.google.android.gms.maps.model;

/**
 * Makes {@link BitmapDescriptor}s; no image is loaded.
 */
public final class BitmapDescriptorFactory {
	/** The hue of a green marker, in degrees. */
	public static final float HUE_GREEN = 120.0f;

	private BitmapDescriptorFactory() {
	}

	/** An icon taken from the drawable resource {@code resourceId}. */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	/** The default marker pin tinted with {@code hue} (degrees, 0 to 360). */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
