/*
 * Stand-in for the Google Maps Android API v2 that draws nothing, so the app's code can run here.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on a map. Apps get one from {@code GoogleMap.addMarker}.
 */
public final class Marker {
	private LatLng position;
	private final String title;
	private final boolean draggable;

	/**
	 * Copies the settings of {@code options}. Called by {@code GoogleMap.addMarker}, which lives
	 * in another package; apps should use that method instead.
	 */
	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.title = options.title;
		this.draggable = options.draggable;
	}

	/** The title given in the options, or null when none was set. */
	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
