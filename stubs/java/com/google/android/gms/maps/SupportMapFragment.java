/*
 * Stand-in for the Google Maps Android API v2 that draws nothing, so the app's code can run here.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment showing one {@link GoogleMap} in a {@link MapView}. It can be created from a
 * layout's {@code <fragment>} tag or subclassed.
 */
public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	public SupportMapFragment() {
	}

	/** Returns a {@link MapView} showing this fragment's map. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return new MapView(inflater.getContext(), getMap());
	}

	/**
	 * This fragment's map, always the same one and never null, also when called before the view
	 * exists (for example from {@code onCreate}).
	 */
	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
