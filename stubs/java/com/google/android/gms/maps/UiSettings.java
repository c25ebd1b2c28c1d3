/*
 * Stand-in for the Google Maps Android API v2 that draws nothing, so the app's code can run here.
 */
package com.google.android.gms.maps;

/**
 * The map's gesture settings. Obtained from {@link GoogleMap#getUiSettings()}.
 */
public final class UiSettings {
	UiSettings() {
	}

	/** Whether pinch and double-tap zooming is allowed; the stand-in has no gestures. */
	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
