/*
 * Stand-in for the Google Maps Android API v2 that draws nothing, so the app's code can run here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map held in memory: its markers, its camera and its listeners. Nothing is drawn. Get one
 * from {@link MapView#getMap()} or {@link SupportMapFragment#getMap()}.
 * <p>
 * {@link #getMarkers()}, {@link #getCameraTarget()}, {@link #getCameraZoom()},
 * {@link #dragMarker}, {@link #clickMarker} and {@link #clickInfoWindow} let a test or device
 * stand-in look at the map and act on it as a user would.
 */
public final class GoogleMap {

	/** Told when the user taps a marker's info window. */
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	/** Told as the user drags a draggable marker. */
	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	/** Told when the user taps a marker. */
	public interface OnMarkerClickListener {
		/** Returns true if the click was handled. */
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2f;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMarkerDragListener markerDragListener;
	private OnMarkerClickListener markerClickListener;

	GoogleMap() {
	}

	/** Adds a marker made from {@code options} and returns it. */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
	}

	/** Applies {@code update} at once. */
	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		if (update.zoom != null) {
			cameraZoom = update.zoom;
		}
	}

	/** Applies {@code update} at once, like {@link #moveCamera}; there is no animation. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** Turns the my-location layer on or off; the stand-in shows no location. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Sets the info-window listener; null removes it. */
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		this.infoWindowClickListener = listener;
	}

	/** Sets the marker-drag listener; null removes it. */
	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		this.markerDragListener = listener;
	}

	/** Sets the marker-click listener; null removes it. */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	/** The markers now on the map, oldest first, as a read-only snapshot. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/** Where the camera points; (0,0) until the app moves it. */
	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	/** The camera's zoom level; 2 until the app sets one. */
	public float getCameraZoom() {
		return cameraZoom;
	}

	/**
	 * Drags {@code marker} to {@code to} as a user would: the drag listener, if set, hears
	 * onMarkerDragStart, then the marker moves, then onMarkerDrag and onMarkerDragEnd.
	 *
	 * @throws IllegalArgumentException if the marker is not on this map
	 * @throws IllegalStateException if the marker is not draggable
	 */
	public void dragMarker(Marker marker, LatLng to) {
		checkOnMap(marker);
		if (!marker.isDraggable()) {
			throw new IllegalStateException("marker is not draggable: " + marker.getTitle());
		}
		OnMarkerDragListener listener = markerDragListener;
		if (listener != null) {
			listener.onMarkerDragStart(marker);
		}
		marker.setPosition(to);
		if (listener != null) {
			listener.onMarkerDrag(marker);
			listener.onMarkerDragEnd(marker);
		}
	}

	/**
	 * Taps {@code marker}: calls the click listener if one is set.
	 *
	 * @return what the listener returned, or false when there is none
	 * @throws IllegalArgumentException if the marker is not on this map
	 */
	public boolean clickMarker(Marker marker) {
		checkOnMap(marker);
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/**
	 * Taps {@code marker}'s info window: calls the info-window listener if one is set.
	 *
	 * @throws IllegalArgumentException if the marker is not on this map
	 */
	public void clickInfoWindow(Marker marker) {
		checkOnMap(marker);
		if (infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	private void checkOnMap(Marker marker) {
		if (!markers.contains(marker)) {
			throw new IllegalArgumentException("marker is not on this map");
		}
	}
}
