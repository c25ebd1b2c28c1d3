/*
 * Stand-in for the Google Maps Android API v2 that draws nothing, so the app's code can run here.
 */
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Prepares the map classes for use. The stand-in needs no preparation.
 */
public final class MapsInitializer {
	private MapsInitializer() {
	}

	/** Does nothing. */
	public static void initialize(Context context) {
	}
}
