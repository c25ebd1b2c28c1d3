/*
 * Stand-in for the Google Maps Android API v2 that draws nothing, so the app's code can run here.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty view that holds one {@link GoogleMap}. The hosting activity forwards its lifecycle
 * calls here; the stand-in has nothing to do in them.
 */
public class MapView extends FrameLayout {
	private final GoogleMap map;

	public MapView(Context context) {
		this(context, (AttributeSet) null);
	}

	/** Used when a layout inflates the view. */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.map = new GoogleMap();
	}

	/** A view showing {@code map}, for {@link SupportMapFragment}. */
	MapView(Context context, GoogleMap map) {
		super(context);
		this.map = map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** This view's map, always the same one and never null. */
	public GoogleMap getMap() {
		return map;
	}
}
