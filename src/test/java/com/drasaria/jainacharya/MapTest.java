/*
 * Checks the all-India pin map and the two add-pin screens, MarkerDemoActivity and
 * MapsAddActivity. Before each test GPS is on with a fixed last known location, and the geocoding
 * shadow returns ADDRESS. The map tests look at the markers drawn from downloaded or locally
 * stored pins, where pins whose till time has passed are left off. The add-pin tests drag the
 * marker, fill and check the pin dialog, pick a date through the date dialog, and then look for
 * the new pin both in tbl_gps and in the server's reply.
 */
package com.drasaria.jainacharya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Calendar;

import device.PhoneShadows;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The all-India map of pins and the two screens that add a pin.
 */
public class MapTest extends AppTestSupport {

	static final String ADDRESS = "12 Temple Road, Indore";
	final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void gpsOn() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.72);
		here.setLongitude(75.86);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		PhoneShadows.Geocoding.address = ADDRESS;
	}

	static String field(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Months are zero-based as in DatePickerDialog, so (2099, 0, 1) is written as 2099-01-01 or
	 * 01/01/2099, depending on the screen.
	 */
	void pickDate(int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) dialog();
		picker.updateDate(year, month, day);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void mapDownloadsPinsOnFirstResumeAndShowsTheirDetails() {
		MapViewActivity map = open(MapViewActivity.class);
		GoogleMap googleMap = ((MapView) map.findViewById(R.id.map)).getMap();
		Marker temple = null;
		String titles = "";
		for (Marker marker : googleMap.getMarkers()) {
			titles += marker.getTitle() + ";";
			// Keeps the temple's marker so that its info window can be tapped below.
			if (marker.getTitle().equals("Sample Temple")) temple = marker;
		}
		// The title list is put in the failure message; one pin named in the data, Old Satsang,
		// must not be drawn.
		assertTrue(titles, titles.contains("Sample Upashray;") && !titles.contains("Old Satsang"));
		// The camera starts at 23,78 with zoom 4, whatever the GPS location set in gpsOn.
		assertEquals(new LatLng(23, 78), googleMap.getCameraTarget());
		assertEquals(4f, googleMap.getCameraZoom(), 0);

		googleMap.clickInfoWindow(temple);
		// The alert's title is the pin name; its message joins address, created date, creator and
		// till date, the last written as dd-MM-yyyy.
		assertEquals("Sample Temple: Address: Main Road, Sample City\n\nPin Crated Date: 2014-01-01\n\n"
				+ "Pin Created By: admin\n\nAvailabe here till : 31-12-2099\n\n", alertText());

		menu(map, R.id.add_pin);
		assertEquals(MarkerDemoActivity.class.getName(),
				shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refreshDrawsSeveralPinsWithoutHoldingTheScreen() {
		MapViewActivity map = open(MapViewActivity.class);
		long start = System.currentTimeMillis();
		// A blocking pause per pin would hold this call; the time check below proves that it does
		// not.
		menu(map, R.id.refresh);
		// Two pins come back; a pause of 2 s for each would take 4 s.
		assertTrue(System.currentTimeMillis() - start < 3500);
		String titles = "";
		for (Marker marker : ((MapView) map.findViewById(R.id.map)).getMap().getMarkers()) {
			titles += marker.getTitle() + ";";
		}
		assertTrue(titles, titles.contains("Sample Temple;") && titles.contains("Sample Upashray;"));
	}

	@Test
	public void mapShowsOnlyPinsNotYetExpired() {
		// Marks the first download as done, so the map draws only the two rows written below.
		Global.setPreferenceBoolean(context, "pref_map", true);
		long day = 24L * 60 * 60 * 1000;
		AppDatabase db = new AppDatabase(context).open();
		// Position 4 holds "lat,lng" and the last value is the till time in milliseconds, here one
		// day ahead; the next row is one day behind and must not be drawn.
		db.createAlert("tbl_gps", 1, new String[] { "7", "Kept", "", "", "21.1,79.1", "", "admin",
				"" + (System.currentTimeMillis() + day) });
		db.createAlert("tbl_gps", 1, new String[] { "8", "Gone", "", "", "21.2,79.2", "", "admin",
				"" + (System.currentTimeMillis() - day) });
		db.close();
		MapViewActivity map = open(MapViewActivity.class);
		GoogleMap googleMap = ((MapView) map.findViewById(R.id.map)).getMap();
		assertEquals(1, googleMap.getMarkers().size());
		assertEquals("Kept", googleMap.getMarkers().get(0).getTitle());
	}

	@Test
	public void tillDateIsReadInBothForms() {
		MapViewActivity map = open(MapViewActivity.class);
		Calendar slash = Calendar.getInstance();
		// getLongTillTime reads both dd/MM/yyyy and yyyy-MM-dd, the two forms the add-pin screens
		// write.
		slash.setTimeInMillis(map.getLongTillTime("25/12/2030"));
		Calendar dash = Calendar.getInstance();
		dash.setTimeInMillis(map.getLongTillTime("2030-12-25"));
		for (Calendar c : new Calendar[] { slash, dash }) {
			assertEquals(2030, c.get(Calendar.YEAR));
			assertEquals(Calendar.DECEMBER, c.get(Calendar.MONTH));
			assertEquals(25, c.get(Calendar.DAY_OF_MONTH));
		}
	}

	@Test
	public void addPinChecksTheFormThenPostsAndKeepsALocalCopy() {
		Global.setPreferenceString(context, "pref_ag_name", "Asha");
		MarkerDemoActivity add = open(MarkerDemoActivity.class);
		GoogleMap googleMap = ((SupportMapFragment) add.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Before the marker is dragged, done opens no dialog.
		menu(add, R.id.done);
		assertNull(dialog());

		googleMap.dragMarker(googleMap.getMarkers().get(0), new LatLng(22.5, 75.5));
		// A drag writes the marker's position as "lat,lng" into top_text, and the dialog later
		// copies it.
		assertEquals("22.5,75.5", ((TextView) add.findViewById(R.id.top_text)).getText().toString());
		menu(add, R.id.done);
		Dialog pin = dialog();
		assertEquals(ADDRESS, field(pin, R.id.edt_address));
		assertEquals("22.5,75.5", field(pin, R.id.edt_lat_lng));

		type(pin.getWindow().getDecorView(), R.id.edt_sadhu_name, "Muni");
		click(pin.findViewById(R.id.btn_ok));
		// A name alone is not enough: the checks stop first at the name, then below at an empty
		// till date, then at a past one.
		assertNotNull(((TextView) pin.findViewById(R.id.edt_sadhu_name)).getError());
		type(pin.getWindow().getDecorView(), R.id.edt_sadhu_name, "Muni Shri Tarun");
		click(pin.findViewById(R.id.btn_ok));
		assertNotNull(((TextView) pin.findViewById(R.id.edt_till_date)).getError());
		type(pin.getWindow().getDecorView(), R.id.edt_till_date, "2001-01-01");
		click(pin.findViewById(R.id.btn_ok));
		assertEquals("Invalid Date. Set future date", ((TextView) pin.findViewById(R.id.edt_till_date)).getError());

		click(pin.findViewById(R.id.edt_till_date));
		pickDate(2099, 0, 1);
		// This screen writes the picked date as yyyy-MM-dd; MapsAddActivity writes dd/MM/yyyy.
		assertEquals("2099-01-01", field(pin, R.id.edt_till_date));
		click(pin.findViewById(R.id.btn_ok));
		assertEquals("Success: Pin Created", alertText());
		closeAlert();
		assertTrue(add.isFinishing());

		AppDatabase db = new AppDatabase(context).open();
		// In the local copy, column 5 holds "lat,lng" and column 7 holds the creator, taken from
		// pref_ag_name.
		android.database.Cursor c = db.fetchAlertWhere("tbl_gps", 1, "name='Muni Shri Tarun'", null);
		assertEquals(1, c.getCount());
		assertEquals("22.5,75.5", c.getString(5));
		assertEquals("Asha", c.getString(7));
		c.close();
		db.close();
		// Posting the current time to the map URL returns the new pin, so the server received it.
		assertTrue(Global.sendToServer(Global.MapContentUrl, "current_date=" + System.currentTimeMillis())
				.contains("Muni Shri Tarun"));
	}

	/** Robolectric answers a null provider with null; Android throws. */
	@Implements(LocationManager.class)
	public static class NullProviderThrows extends ShadowLocationManager {
		@Implementation
		protected Location getLastKnownLocation(String provider) {
			// Throws on a null provider as Android does, so a screen that passes null when every
			// provider is off fails here.
			if (provider == null) throw new IllegalArgumentException("invalid null provider");
			return super.getLastKnownLocation(provider);
		}
	}

	@Test
	@Config(shadows = NullProviderThrows.class)
	public void addPinOpensWithEveryLocationProviderOff() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// With every provider off, the screen still opens with its one marker.
		for (String provider : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(provider, false);
		}
		MarkerDemoActivity add = open(MarkerDemoActivity.class);
		GoogleMap googleMap = ((SupportMapFragment) add.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, googleMap.getMarkers().size());
	}

	@Test
	public void secondAddPinScreenOpensTheDialogOnMarkerTapAfterADrag() {
		MapsAddActivity add = open(MapsAddActivity.class);
		GoogleMap googleMap = ((SupportMapFragment) add.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		Marker marker = googleMap.getMarkers().get(0);
		// Tapping the marker before any drag opens nothing.
		googleMap.clickMarker(marker);
		assertNull(dialog());

		googleMap.dragMarker(marker, new LatLng(24.5, 76.25));
		menu(add, R.id.done);
		Dialog pin = dialog();
		assertEquals("24.5,76.25", field(pin, R.id.edt_lat_lng));
		pin.dismiss();
		// After the dialog is dismissed, tapping the dragged marker opens it again.
		googleMap.clickMarker(marker);
		pin = dialog();
		type(pin.getWindow().getDecorView(), R.id.edt_sadhu_name, "Sadhvi Shri Mala");
		click(pin.findViewById(R.id.edt_till_date));
		pickDate(2099, 4, 5);
		assertEquals("05/05/2099", field(pin, R.id.edt_till_date));
		click(pin.findViewById(R.id.btn_ok));
		assertEquals("Success: Pin Created", alertText());
		closeAlert();
		assertTrue(add.isFinishing());
	}
}
