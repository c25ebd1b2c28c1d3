/*
 * Shows map pins kept in the local GPS table on a MapView whose lifecycle calls are passed through
 * from the activity. On resume the map is obtained once, centred and drawn from table rows whose
 * till_date is still in the future. The first resume ever, and each Refresh menu tap, fetches the
 * pin list from the server, replaces the table when the list is not empty and redraws after each
 * insert. Tapping a marker's info window looks up that marker's row by name and shows its details
 * in a dialog.
 */
package com.drasaria.jainacharya;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapViewActivity extends FragmentActivity {
	private MapView mMapView;
	LatLng mLatLng;
	private GoogleMap mMap;
	String address = "";
	MenuItem itemRefresh,itemAddPin;
	String response = "";
	JSONArray products = null;
	JSONObject jsonObj;
	ProgressDialog dialog, dialog2;
	/**
	 * Parallel lists refilled by showPinsFromDB, so index i in each one belongs to the same drawn
	 * pin.
	 */
	ArrayList<String> dName = new ArrayList<String>();
	ArrayList<Integer> dId = new ArrayList<Integer>();
	ArrayList<String> dLatLng = new ArrayList<String>();
	ArrayList<String> dMessage = new ArrayList<String>();
	ArrayList<String> dCreatedBy = new ArrayList<String>();
	double latitude, longitude;
	Long currentTime, tillTime;
	EditText edtName, edtAddress, edtDesc, edtLatLng, edtTillDate;
	Button btnOk, btnCancel;
	String lats_lngs = ",";
	Dialog mDialog;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Camera target used by setUpMap at zoom level 4 before any pins are loaded.
	 */
	private static final LatLng DEFAULT_MARKER_POSITION = new LatLng(23.00, 78.00);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_view);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		mMapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate with the saved state before it can supply a map.
		mMapView.onCreate(savedInstanceState);
	}

	GoogleMap.OnInfoWindowClickListener listener = new GoogleMap.OnInfoWindowClickListener() {

		@Override
		public void onInfoWindowClick(Marker marker) {

			String title = marker.getTitle();
			String message = "";
			// A marker without a title shows no dialog at all.
			if (!title.equals("")) {
				AppDatabase db = new AppDatabase(getApplicationContext());
				db.open();
				// Escape single quotes so the name can be used inside the SQL literal
				Cursor c = db.fetchAlertWhere(AppDatabase.GPS_table, AppDatabase.GPS_Int,
						"name='" + title.replace("'", "''") + "'", "sr_no DESC");
				// Sorting by sr_no descending means the row with the highest sr_no is shown when
				// several rows share a name.
				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();

						// Each section is added only when its column holds text, so address " X "
						// with an empty description yields just "Address: X" followed by a blank
						// line.
						if (c.getString(3) != null && !c.getString(3).equals(""))
							message = message + "Address: "
									+ c.getString(3).trim() + "\n\n";

						if (c.getString(4) != null
								&& !c.getString(4).equals(""))
							message = message + "Description: "
									+ c.getString(4).trim() + "\n\n";

						if (c.getString(6) != null
								&& !c.getString(6).equals(""))
							message = message + "Pin Crated Date: "
									+ c.getString(6).trim() + "\n\n";

						if (!c.getString(7).equals("")
								&& !c.getString(7).equals("0"))
							message = message + "Pin Created By: "
									+ c.getString(7).trim() + "\n\n";

						// Column 8 is read as milliseconds and formatted by Global.getDMY.
						if (c.getString(8) != null
								&& !c.getString(8).equals(""))
							message = message + "Availabe here till : "
									+ Global.getDMY(c.getLong(8)) + "\n\n";
					}
					c.close();
				}
				db.close();

				ErrorDialog.show(MapViewActivity.this, title, message,
						R.drawable.pin_flag);

			}
		}
	};

	/**
	 * Only rows with till_date above the current time in milliseconds are drawn; when none
	 * qualify, the markers already on the map are left in place.
	 */
	private void showPinsFromDB() {
		AppDatabase db = new AppDatabase(getApplicationContext());
		try {
			db.open();
			Cursor c = db.fetchAlertWhere(AppDatabase.GPS_table, AppDatabase.GPS_Int,
					"till_date>" + System.currentTimeMillis(), "s_id desc");
			if (c != null) {
				if (c.getCount() > 0) {
					// Clearing before drawing makes each call replace the markers instead of
					// adding duplicates.
					mMap.clear();
					c.moveToFirst();
					dId.clear();
					dName.clear();
					dLatLng.clear();
					dMessage.clear();
					dCreatedBy.clear();
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						dId.add(c.getInt(1));
						dName.add(c.getString(2));
						dMessage.add(c.getString(4));
						dLatLng.add(c.getString(5));
						dCreatedBy.add(c.getString(8));
						// The stored location is "lat,lng", so "22.7,75.8" becomes LatLng(22.7,
						// 75.8); a malformed value throws, ends the loop through the catch below,
						// and the finally still closes the database.
						String lats[] = c.getString(5).split(",");
						mLatLng = new LatLng(Double.parseDouble(lats[0]),
								Double.parseDouble(lats[1]));

						mMap.addMarker(new MarkerOptions().position(mLatLng)
								.title(c.getString(2))
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.pin_flag))
								.infoWindowAnchor(0.5f, 0.5f));

						c.moveToNext();
					}
				}
				// Set even when no rows matched, so markers already shown keep opening the detail
				// dialog.
				mMap.setOnInfoWindowClickListener(listener);
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {

		case android.R.id.home:
			// The Up button navigates one level up in the app structure.
			NavUtils.navigateUpFromSameTask(this);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

		mMapView.onResume();
		setUpMapIfNeeded();

		// The flag persists across launches and is set as soon as the fetch starts, so the
		// automatic fetch happens only once whether or not it succeeds; later updates come from
		// the Refresh item.
		if (!Global.getPreferenceBoolean(getApplicationContext(), "pref_map",
				false)) {
			getMapListfromServer();
			Global.setPreferenceBoolean(getApplicationContext(), "pref_map",
					true);

		}

	}

	private void setUpMapIfNeeded() {
		// The map is fetched once; if getMap returns null, setup and pin loading are tried again
		// on the next resume.
		if (mMap == null) {
			mMap = ((MapView) findViewById(R.id.map)).getMap();

			if (mMap != null) {
				setUpMap();

				showPinsFromDB();

			}
		}
	}

	protected void getMapListfromServer() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				dialog2 = ProgressDialog.show(MapViewActivity.this, "",
						"Updating Map Settings...", true);
			}

			@Override
			protected Void doInBackground(Void... params) {

				Map<String, String> param = new HashMap<String, String>();
				// The server receives the current time in milliseconds as text.
				param.put("current_date", System.currentTimeMillis() + "");
				response = "";
				try {
					// On IOException, response stays empty, which leads to the "Map Upload
					// Failed." branch.
					response = Controller.post(Global.MapContentUrl, param);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Global.debug("MapListActivity", "respose " + response);

				return null;
			}

			@Override
			protected void onPostExecute(Void res) {

				if (!response.equals("")) {
					try {
						JSONObject json = new JSONObject(response);
						int success = json.getInt("success");
						if (success == 1) {
							products = json.getJSONArray("data");

							// Removing a list from itself empties it.
							dName.removeAll(dName);
							dLatLng.removeAll(dLatLng);
							dMessage.removeAll(dMessage);
							dCreatedBy.removeAll(dCreatedBy);

							// The table is wiped only when the server sent at least one pin, so an
							// empty data array keeps the old pins.
							if (products.length() > 0) {
								AppDatabase db = new AppDatabase(getApplicationContext());
								db.open();
								db.cleanTable(AppDatabase.GPS_Int);
								db.close();
							}
							for (int i = 0; i < products.length(); i++) {
								JSONObject c = products.getJSONObject(i);
								String id = c.getString("id");
								String name = c.getString("name");
								String address = c.getString("address");
								String ll = c.getString("lati_long");
								String expiry_date = c.getString("expiry_date");
								String c_date = c.getString("created_date");
								String created_by = c.getString("created_by");

								Global.debug("MapActivity", "ID " + id);
								Global.debug("MapActivity", "Name " + name);
								Global.debug("MapActivity", "LatLng " + ll);
								Global.debug("MapActivity", "");

								// The field order must match what createAlert expects for GPS_Int.
								// The description slot is left empty, and the expiry is stored as
								// milliseconds.
								String values[] = { id, name, address, "", ll,
										c_date, created_by,
										getLongTillTime(expiry_date) + "" };

								// The database is opened and closed for every row, and
								// showPinsFromDB below reopens it to redraw.
								AppDatabase db = new AppDatabase(getApplicationContext());
								db.open();
								db.createAlert(AppDatabase.GPS_table, AppDatabase.GPS_Int, values);
								db.close();
								// Pins are redrawn after every insert.
								showPinsFromDB();
							}

						} else if (success == 0) {
							showDialogs("Map Update",
									"" + json.getString("msg"),
									R.drawable.warning);
							dialog2.dismiss();

						} else {
							showDialogs("Map Update",
									"Unknown Error, Please Check Network Parameters.",
									R.drawable.warning);
							dialog2.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A missing field in a later row lands here, and rows already inserted
						// stay in the table.
						showDialogs("Map Update", "Map Upload Failed.",
								R.drawable.warning);
					}
				} else {
					showDialogs("Map Update", "Map Upload Failed.",
							R.drawable.warning);
					if (dialog2 != null)
						dialog2.dismiss();
				}
				// Closes the progress dialog on the success path and on JSON errors, which the
				// branches above do not dismiss.
				if (dialog2 != null)
					dialog2.dismiss();
			}
		}.execute();
	}
	MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			boolean consumed = true;
			// Both menu items share this listener and are told apart by identity with the fields
			// saved in onCreateOptionsMenu.
			if (item == itemRefresh) {
				getMapListfromServer();
			} 
			else if (item == itemAddPin) {
				startActivity(new Intent().setClass(getApplicationContext(),MarkerDemoActivity.class));
			} 
			else {
				consumed = false;
			}

			return consumed;
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_map, menu);

		itemRefresh = menu.findItem(R.id.refresh);
		itemRefresh.setOnMenuItemClickListener(menuItemClickListener);
		
		itemAddPin = menu.findItem(R.id.add_pin);
		itemAddPin.setOnMenuItemClickListener(menuItemClickListener);
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Text with "/" is read day/month/year and text with "-" is read year-month-day, with the
	 * month lowered by one because Calendar months start at zero. The time of day stays at the
	 * current clock time, and text with neither separator returns the current moment.
	 */
	protected Long getLongTillTime(String date) {

		Calendar calendar = Calendar.getInstance();

		if (date.contains("/")) {
			String dates[] = date.split("/");
			calendar.set(Integer.parseInt(dates[2]),
					Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[0]));
		}
		if (date.contains("-")) {
			String dates[] = date.split("-");
			calendar.set(Integer.parseInt(dates[0]),
					Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2]));
		}

		return calendar.getTimeInMillis();
	}

	/**
	 * Moves the camera to the default position.
	 * <p>
	 * This should only be called once and when we are sure that {@link #mMap}
	 * is not null.
	 */
	private void setUpMap() {
		configureMap(mMap, DEFAULT_MARKER_POSITION.latitude, DEFAULT_MARKER_POSITION.longitude);
	}

	private void configureMap(GoogleMap map, double lat, double lon) {
		if (map != null) {
			// MapsInitializer is called before CameraUpdateFactory is used, which needs it, and
			// the my-location layer is turned on here.
			MapsInitializer.initialize(getApplicationContext());
			map.setMyLocationEnabled(true);
			CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(
					lat, lon), 4);
			map.animateCamera(camera);
		}
	}

	/*
	 * Lifecycle callbacks of the activity are forwarded to the MapView.
	 */
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	protected void showDialogs(String mTitle, String mMsg, int resId) {
		ErrorDialog.show(MapViewActivity.this, mTitle, mMsg, resId,
				new ErrorDialog.OnCloseListener() {
					@Override
					public void OnClose() {
						Log.i("DialogsDemo", "Error dialog has been closed!");
					}
				});
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Passed on so the MapView can release memory as well.
		mMapView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView stores its own state in the same bundle that onCreate later hands back to
		// it.
		mMapView.onSaveInstanceState(outState);
	}
}
