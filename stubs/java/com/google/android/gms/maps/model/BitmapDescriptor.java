/*
 * Stand-in for the Google Maps Android API v2 that draws nothing, so the app's code can run here.
 */
package com.google.android.gms.maps.model;

/**
 * A marker icon. It loads no bitmap. Made by {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
