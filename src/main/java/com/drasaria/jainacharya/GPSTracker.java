package com.drasaria.jainacharya;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The device's last known location, from the first enabled provider that has one, and its
 * geocoded address.
 */
public class GPSTracker {

	Context mContext;
	Location location;

	public GPSTracker(Context context) {
		mContext = context;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (location == null && locationManager.isProviderEnabled(provider)) {
				location = locationManager.getLastKnownLocation(provider);
			}
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	/**
	 * The address lines joined by ", ", or "" when there is no location or no address for it.
	 */
	public String getAddress() {
		if (location == null) {
			return "";
		}
		try {
			List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty()) {
				return "";
			}
			Address address = addresses.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(address.getAddressLine(i));
			}
			return sb.toString();
		} catch (IOException e) {
			Global.debug("GPSTracker", "Geocoder failed: " + e);
			return "";
		}
	}
}
