/*
 * Lets the user drop a pin on a map, describe it in a form, upload it to a server and then store
 * it locally. Dragging the marker records its coordinates as "lat,lng" text. Tapping the marker or
 * the Done menu item opens the form, but only once a drag has happened. OK validates the input and
 * posts it on a background thread, and a successful reply writes the record to the local database
 * and closes the activity when the user dismisses the message. The marker position, coordinate
 * text and hue are kept across recreation through saved instance state, and the static till-date
 * field is shared with the date picker fragment.
 */
package com.drasaria.jainacharya;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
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

@SuppressLint("NewApi")
public class MapsAddActivity extends FragmentActivity {

	private static final LatLng DEFAULT_MARKER_POSITION = new LatLng(23, 78);

	private static final String MARKER_POSITION = "markerPosition";
	private static final String OTHER_OPTIONS = "options";
	private static final String MARKER_INFO = "markerInfo";
	private static final String LATS_LNGS = "latsLngs";
	/**
	 * Static so that the static DatePickerFragment can write the picked date into it; it is
	 * reassigned each time the form dialog is built.
	 */
	static EditText edtTillDate;
	MenuItem itemDone;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_map_add, menu);

		// The Done item follows the same path as tapping the marker, so the form opens only after
		// the marker has been dragged.
		itemDone = menu.findItem(R.id.done);
		itemDone.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				confirmShowPin();
				return true;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The cast requires the fragment under R.id.map in this layout to be a SaveStateMapFragment;
	 * any other type throws ClassCastException.
	 */
	protected void confirmShowPin() {
		((SaveStateMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).confirmShowPin();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_add);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Add New Pin on Map");

	}

	/**
	 * Map fragment that keeps the draggable marker's position, drop point and hue across
	 * recreation and uploads a new pin from a dialog.
	 */
	public static class SaveStateMapFragment extends SupportMapFragment
			implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener {

		static final int DATE_DIALOG_ID = 0;
		MenuItem itemAddPin, itemRefresh;
		private LatLng mMarkerPosition;
		private MarkerInfo mMarkerInfo;
		private boolean mMoveCameraToMarker;
		private GoogleMap mMap;

		/**
		 * Holds "0.0,0.0" until the first drag ends. confirmShowPin uses that value to mean no
		 * position has been chosen yet.
		 */
		String lats_lngs = "0.0,0.0";
		String address = "";

		String response = "";
		JSONArray products = null;
		JSONObject jsonObj;
		ProgressDialog dialog;
		ArrayList<String> dName = new ArrayList<String>();
		ArrayList<Integer> dId = new ArrayList<Integer>();
		ArrayList<String> dLatLng = new ArrayList<String>();
		ArrayList<String> dMessage = new ArrayList<String>();
		ArrayList<String> dCreatedBy = new ArrayList<String>();

		EditText edtName, edtDesc, edtAddress, edtLatLng;
		LatLng mLatLng;

		Button btnOk, btnCancel;

		Dialog mDialog;
		Long tillTime, currentTime;

		/**
		 * One listener serves the date field, OK and Cancel, telling them apart by comparing the
		 * clicked view with the stored references.
		 */
		View.OnClickListener dialogItemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == edtTillDate) {

					DialogFragment newFragment = new DatePickerFragment();
					newFragment.show(getFragmentManager(), "datePicker");

				} else if (v == btnOk) {
					String sName = edtName.getText().toString().trim();
					String sDesc = edtDesc.getText().toString().trim();
					String sTillDate = edtTillDate.getText().toString().trim();
					String sAddress = edtAddress.getText().toString().trim();

					// Names of five characters or fewer are rejected. For example, "Ramji" (5)
					// fails and "Ramjii" (6) passes.
					if (sName.length() <= 5) {
						edtName.setError("Set Valid Sadhu - Sant Name.");
					} else if (sTillDate.equals("")) {
						edtTillDate.setError("Select Valid Date");
					} else {
						// currentTime and tillTime are fields because fillDB reads them after the
						// upload, so both must be set before sendExtData runs. currentTime is read
						// after tillTime, so today's date is never later than it and is refused.
						tillTime = getLongTillTime(sTillDate);
						currentTime = System.currentTimeMillis();
						if (currentTime >= tillTime) {
							edtTillDate.setError("Invalid Date. Set future date");
						} else {
							sendExtData(sName, sDesc, "" + tillTime, sAddress);
						}
					}
				} else if (v == btnCancel) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}

			}

		};

		/**
		 * Shows a picker that opens on today's date and writes the chosen date into edtTillDate as
		 * dd/MM/yyyy, the format getLongTillTime splits on "/".
		 */
		public static class DatePickerFragment extends DialogFragment
				implements DatePickerDialog.OnDateSetListener {

			DatePicker dpResult;

			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {

				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);

				return new DatePickerDialog(getActivity(), this, year, month,
						day);

			}

			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {

				StringBuilder sb = new StringBuilder();
				// Day and month are zero-padded to two digits. DatePicker months start at zero, so
				// month < 9 covers displayed months 1 to 9. For example, day 5 with month index 2
				// produces "05/03/" before the year is added.
				if (day < 10) {
					sb.append("0" + day);
				} else {
					sb.append(day);
				}

				if (month < 9) {
					sb.append("/0" + (month + 1) + "/");
				} else {
					sb.append("/" + (month + 1) + "/");
				}
				sb.append(year);
				edtTillDate.setText(sb);

			}

		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// A fresh fragment starts at the default position and animates the camera there. A
			// restored one keeps the saved position and drop point and does not move the camera.
			if (savedInstanceState == null) {
				// We only create a new marker if we don't have one already.
				mMarkerPosition = DEFAULT_MARKER_POSITION;
				mMarkerInfo = new MarkerInfo(BitmapDescriptorFactory.HUE_GREEN);

				mMoveCameraToMarker = true;
			} else {
				mMarkerPosition = savedInstanceState
						.getParcelable(MARKER_POSITION);

				mMarkerInfo = savedInstanceState.getBundle(OTHER_OPTIONS)
						.getParcelable(MARKER_INFO);
				// Restores the coordinate text together with the position, so a restored fragment
				// still lets the form open without another drag.
				lats_lngs = savedInstanceState.getString(LATS_LNGS);

				mMoveCameraToMarker = false;
			}

			setUpMapIfNeeded();
		}

		@Override
		public void onResume() {
			super.onResume();
			// Retries here because getMap can still return null during onCreate. The null check on
			// mMap keeps setUpMap from running twice.
			setUpMapIfNeeded();
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// These keys must match the ones read back in onCreate. The marker info goes inside a
			// nested Bundle under OTHER_OPTIONS.
			outState.putParcelable(MARKER_POSITION, mMarkerPosition);
			outState.putString(LATS_LNGS, lats_lngs);

			Bundle otherOptions = new Bundle();
			otherOptions.putParcelable(MARKER_INFO, mMarkerInfo);

			outState.putBundle(OTHER_OPTIONS, otherOptions);
		}

		protected void showDialogs(final String mTitle, String mMsg, int resId) {
			ErrorDialog.show(getActivity(), mTitle,
					mMsg, resId, new ErrorDialog.OnCloseListener() {

						@Override
						public void OnClose() {
							// Closing the message finishes the activity only after a successful
							// upload. After any error the user stays on the map and can try again.
							if (mTitle.equals("Success")) {
								getActivity().finish();
							}
						}
					});
		}

		/**
		 * Accepts dd/MM/yyyy (split on "/") or yyyy-MM-dd (split on "-"), with the month made
		 * zero-based for Calendar. Only the date is set, so the current time of day is kept. For
		 * input with neither separator, the result is the current moment.
		 */
		protected Long getLongTillTime(String date) {
			Calendar calendar = Calendar.getInstance();

			if (date.contains("/")) {
				String dates[] = date.split("/");
				calendar.set(Integer.parseInt(dates[2]),
						(Integer.parseInt(dates[1]) - 1),
						Integer.parseInt(dates[0]));
			}
			if (date.contains("-")) {
				String dates[] = date.split("-");
				calendar.set(Integer.parseInt(dates[0]),
						(Integer.parseInt(dates[1]) - 1),
						Integer.parseInt(dates[2]));
			}

			return calendar.getTimeInMillis();
		}

		/**
		 * Sets up the map if it has not already been instantiated. Called from
		 * both {@link #onCreate(Bundle)} and {@link #onResume()}, so that
		 * {@link #setUpMap()} runs once as soon as the map is available.
		 */
		private void setUpMapIfNeeded() {
			// Do a null check to confirm that we have not already instantiated
			// the map.
			if (mMap == null) {
				// Try to obtain the map from the SupportMapFragment.
				mMap = getMap();
				// Check if we were successful in obtaining the map.
				if (mMap != null) {
					setUpMap();
				}
			}
		}

		/**
		 * Adds the draggable marker, registers the marker listeners and moves
		 * the camera to the marker if needed.
		 * <p>
		 * This should only be called once and when we are sure that
		 * {@link #mMap} is not null.
		 */
		private void setUpMap() {

			MarkerOptions defaultOptions = new MarkerOptions();
			// A new marker always takes its hue from mMarkerInfo and its position from
			// mMarkerPosition, so the restored state decides where it appears.
			mMap.addMarker(defaultOptions
					.position(mMarkerPosition)
					.icon(BitmapDescriptorFactory
							.defaultMarker(mMarkerInfo.mHue))
					.draggable(true)

			);

			mMap.setOnMarkerDragListener(this);
			mMap.setOnMarkerClickListener(this);
			// Only a fresh fragment animates the camera. After recreation the map fragment keeps
			// its own camera.
			if (mMoveCameraToMarker) {
				mMap.animateCamera(CameraUpdateFactory
						.newLatLng(mMarkerPosition));
			}

		}

		@Override
		public boolean onMarkerClick(Marker marker) {

			confirmShowPin();

			// Returning true consumes the click, so the map does not run its default marker-click
			// behaviour.
			return true;
		}

		public void confirmShowPin() {

			if (!lats_lngs.equals("0.0,0.0")) {

				showAddPinDialog();
			}
		}

		protected void showAddPinDialog() {

			mDialog = new Dialog(getActivity());
			// requestFeature must run before setContentView, or Android throws.
			mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			mDialog.setCancelable(true);

			mDialog.setContentView(R.layout.dialog_map);

			mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			Window win = mDialog.getWindow();
			edtName = (EditText) win.findViewById(R.id.edt_sadhu_name);
			edtAddress = (EditText) win.findViewById(R.id.edt_address);
			edtDesc = (EditText) win.findViewById(R.id.edt_description);
			edtLatLng = (EditText) win.findViewById(R.id.edt_lat_lng);
			edtTillDate = (EditText) win.findViewById(R.id.edt_till_date);

			btnOk = (Button) win.findViewById(R.id.btn_ok);
			btnCancel = (Button) win.findViewById(R.id.btn_cancel);

			// Prefills the coordinate field from the last drag, so the form shows where the pin
			// will go.
			edtAddress.setText(address);
			edtLatLng.setText(lats_lngs);

			mDialog.show();

			// The listeners are attached each time the dialog is built, because the views and
			// edtTillDate are new on every call.
			edtTillDate.setOnClickListener(dialogItemClickListener);
			btnOk.setOnClickListener(dialogItemClickListener);
			btnCancel.setOnClickListener(dialogItemClickListener);

		}

		final void sendExtData(final String sName, final String sDesc,
				final String sTillDate, final String sAddress) {

			// Runs the network post off the UI thread. The progress dialog is shown in
			// onPreExecute and dismissed in onPostExecute on the UI thread.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {

					dialog = ProgressDialog.show(getActivity(), "",
							"Creating Map Pin...", true);

				}

				@Override
				protected Void doInBackground(Void... unused) {

					Map<String, String> param = new HashMap<String, String>();
					param.put("name", sName);
					param.put("address", sAddress);
					param.put("description", sDesc);
					param.put("created_by", Global.getPreferenceString(
							getActivity().getApplicationContext(),
							"pref_ag_name", "admin"));
					// Reads lats_lngs at upload time rather than taking it as a parameter, so it
					// sends the marker position as of the latest drag.
					param.put("lati_long", lats_lngs);
					param.put("expiry_date", sTillDate);

					// Reset before the post so that an IOException leaves it empty, and
					// onPostExecute treats an empty response as an upload failure.
					response = "";
					try {
						response = Controller.post(Global.MapDataUrl, param);
					} catch (IOException e) {

						e.printStackTrace();
					}
					Global.debug("MapListActivity", "respose " + response);

					return null;
				}

				@Override
				protected void onPostExecute(Void unused) {

					if (!response.equals("")) {
						try {
							jsonObj = new JSONObject(response);

							// The server signals success with the string "1" in "success". Any
							// other value is shown as a failure using the server's "msg". A
							// missing key throws JSONException, which also ends in the
							// upload-error dialog.
							if (jsonObj.getString("success").equals("1")) {
								showDialogs("Success",
										"" + jsonObj.getString("msg"),
										R.drawable.success);
								if (dialog != null)
									dialog.dismiss();
								if (mDialog != null)
									mDialog.dismiss();
								// The local row is keyed by the server's insert_id, so a row is
								// written only after the server accepts the pin.
								fillDB("" + jsonObj.getString("insert_id"),
										sName, sAddress, sDesc, lats_lngs,
										Global.getPreferenceString(
												getActivity()
												.getApplicationContext(),
												"pref_ag_name", "admin"));
							} else {
								showDialogs("Map Error", "Map Pin Creation Failed : "
										+ jsonObj.getString("msg"),
										R.drawable.warning);
								if (dialog != null)
									dialog.dismiss();
							}

						} catch (JSONException e) {

							e.printStackTrace();
							showDialogs("Map Upload Error", "Upload Failed ",
									R.drawable.warning);
						}
					} else {
						showDialogs("Map Upload Error", "Upload Failed ",
								R.drawable.warning);

						if (dialog != null)
							dialog.dismiss();

					}
					if (dialog != null)
						dialog.dismiss();

				}
			}.execute();

		}

		protected void fillDB(String s_id, String name, String address,
				String desc, String lat_lng, String created_by) {
			AppDatabase db = new AppDatabase(getActivity()
					.getApplicationContext());

			db.open();
			// currentTime and tillTime come from the fields set when OK was pressed, written as
			// epoch-millisecond text. The database is opened and closed around the single insert.
			String values[] = { s_id, name, address, desc, lat_lng,
					currentTime + "", created_by, tillTime + "" };

			db.createAlert(AppDatabase.GPS_table, AppDatabase.GPS_Int, values);
			db.close();
		}

		@Override
		public void onMarkerDragStart(Marker marker) {

		}

		@Override
		public void onMarkerDrag(Marker marker) {

		}

		@Override
		public void onMarkerDragEnd(Marker marker) {
			// The drag end is the only place where the stored position and coordinate text change.
			// For example, a drop at 23.5, 78.25 gives "23.5,78.25".
			mMarkerPosition = marker.getPosition();
			lats_lngs = mMarkerPosition.latitude + "," + mMarkerPosition.longitude;

		}

	}

	/**
	 * Carries the marker hue through a Parcel so it survives recreation. writeToParcel and the
	 * Parcel constructor must write and read the same single float in the same order.
	 */
	static class MarkerInfo implements Parcelable {
		float mHue;

		public MarkerInfo(float mHue) {
			this.mHue = mHue;
		}

		public static final Parcelable.Creator<MarkerInfo> CREATOR = new Parcelable.Creator<MarkerInfo>() {
			public MarkerInfo createFromParcel(Parcel in) {
				return new MarkerInfo(in);
			}

			public MarkerInfo[] newArray(int size) {
				return new MarkerInfo[size];
			}
		};

		private MarkerInfo(Parcel parcel) {
			mHue = parcel.readFloat();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeFloat(mHue);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:

			// The Up arrow, enabled in onCreate, returns to the parent activity declared for this
			// one.
			NavUtils.navigateUpFromSameTask(this);
			return true;

		default:

			return super.onOptionsItemSelected(item);
		}
	}
}
