/*
 * Lets the user drag one map marker to a spot, then fill in a dialog with a name, address,
 * description and expiry date and post that pin to a server, saving it locally on success. The
 * marker starts at the coordinates passed in the intent extras or at a default point. Each drag
 * end stores the marker's position in lats_lngs and in the top text. The Done menu item opens the
 * dialog only after a drag has changed lats_lngs. OK validates the fields and runs sendExtData in
 * an AsyncTask; a reply with success "1" leads to fillDB and a dialog whose closing finishes the
 * activity.
 */
package com.drasaria.jainacharya;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkerDemoActivity extends FragmentActivity implements 
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerDragListener{

	 private GoogleMap mMap;
	 /**
	  * Marker position and camera target. onCreate replaces it with the intent's coordinates, and
	  * each drag end replaces it again, so onResetMap re-adds the marker at the last dragged spot.
	  */
	 private LatLng SURAT = new LatLng(23, 78);
	 private TextView mTopText;
	 
	 MenuItem itemAddPin, itemRefresh;
	 
	 LatLng mLatLng;
	 
	 EditText edtName, edtAddress, edtDesc, edtLatLng;
	 /**
	  * Static, so it holds the field of the most recently built pin dialog, which is the one the
	  * date listener and the OK check both read.
	  */
	 static EditText edtTillDate;
	 ProgressDialog dialog;
	 Button btnOk, btnCancel;
	 Dialog mDialog;
	 /**
	  * lats_lngs keeps "0.0,0.0" until the first drag end, and confirmShowPin compares against
	  * that exact string. response is written in doInBackground and read in onPostExecute.
	  */
	 String lats_lngs = "0.0,0.0", address = "", response = "";
	 JSONObject jsonObj;
	 GPSTracker gps;
	 
	 JSONArray products = null;
	 ArrayList<String> dName 		= new ArrayList<String>();
	 ArrayList<Integer> dId 		= new ArrayList<Integer>();
	 ArrayList<String> dLatLng 	= new ArrayList<String>();
	 ArrayList<String> dMessage 	= new ArrayList<String>();
	 ArrayList<String> dCreatedBy 	= new ArrayList<String>();
	 
	 /**
	  * One listener serves the date field, OK and Cancel. It tells them apart by comparing view
	  * identity with the fields that showAddPinDialog assigned.
	  */
	 View.OnClickListener dialogItemClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v == edtTillDate){
					showDialog(DIALOG_DATE);
				}
				else if (v == btnOk) {
					
					 String sName 		= edtName.getText().toString().trim();
					 String sDesc 	= edtDesc.getText().toString().trim();
					 String sTillDate	= edtTillDate.getText().toString().trim();
					 String sAddress	= edtAddress.getText().toString().trim();
					 
					// The trimmed name must be longer than five characters; for example, "Ramji"
					// (5) is refused and "Ramjee" (6) passes.
					if(sName.length() <= 5){
						edtName.setError("Set Valid Sadhu - Sant Name.");
					}else if(sTillDate.equals("")){
						edtTillDate.setError("Select Valid Date");
					}else{
						// The chosen date keeps the current time of day, so tomorrow's date gives
						// a tillTime about 24 hours ahead. currentTime is read after it, so
						// today's date is never later than currentTime and is refused.
						tillTime = getLongTillTime(sTillDate);
						currentTime = System.currentTimeMillis();
						
						if(currentTime >= tillTime){
							edtTillDate.setError("Invalid Date. Set future date");
						}else
							sendExtData(sName, sDesc, (""+tillTime), sAddress);
					} 
				}else if (v == btnCancel) {
					if(mDialog != null) mDialog.dismiss();
				}
				
			}
		};
	 
	 /**
	  * Set when OK passes validation, then read again by fillDB as the stored creation and expiry
	  * times.
	  */
	 Long currentTime, tillTime;
	 /**
	  * Holds the last picked date. The picker dialog takes its initial year, month and day from it
	  * when onCreateDialog builds it.
	  */
	 private Calendar dateTime = Calendar.getInstance();
	 private SimpleDateFormat dateFormatter = new SimpleDateFormat(
			 "yyyy-MM-dd");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marker_demo);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
	    	Bundle bundle = intent.getExtras();
		// With extras, the screen edits an existing spot and starts at the passed coordinates.
		// Bundle.getDouble gives 0.0 for a missing LATITUDE or LONGITUDE key.
		if (bundle != null) {
			double lat = bundle.getDouble("LATITUDE");
			double lng = bundle.getDouble("LONGITUDE");
			 actionBar.setTitle("Edit Reminder");
			  SURAT  = new  LatLng(lat, lng);
			  actionBar.setSubtitle(bundle.getString("TITLE"));
	}
		 
		
		mTopText = (TextView) findViewById(R.id.top_text);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	/**
	 * getMap can return null; mMap then stays null and the next onResume tries again. Once a map
	 * is obtained, setUpMap is not run again on later resumes.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		 addMarkersToMap();
		mMap.setOnInfoWindowClickListener(this);
		mMap.setOnMarkerDragListener(this);
		mMap.setMyLocationEnabled(true);
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        // Getting the name of the best provider
        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider != null) locationManager.getLastKnownLocation(provider);
        final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
        if (mapView.getViewTreeObserver().isAlive()) {
            // Moves the camera once, after the map view's first global layout. The listener then
            // removes itself; below API 16 only the older, differently named removal method
            // exists.
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @SuppressLint("NewApi")
                // We check which build version we are using.
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < 16) {
                    	mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                    	mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // Centers on SURAT at zoom level 4, which shows a wide regional view.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(SURAT, 4));
                }
            });
        }
	}

	private void addMarkersToMap() {
        // The marker is draggable, which makes the onMarkerDrag callbacks fire and so is the only
        // way lats_lngs gets set.
        mMap.addMarker(new MarkerOptions()
                .position(SURAT)
                .title("Drag the marker to your location.")
                .draggable(true));
	}

	/**
	 * Returns true only when mMap is set; otherwise it shows a toast and the callers return
	 * without touching the map.
	 */
	private boolean checkReady() {
		boolean nReady = false;
		if (mMap == null) {
			Toast.makeText(this, "map_not_ready", Toast.LENGTH_SHORT).show();
		}else {
			nReady = true;
		}
		return nReady;
	}

	public void onClearMap(View view) {
		if (!checkReady()) {
			return;
		}
		// Removes every marker, including the draggable one, so no further drag can update
		// lats_lngs until onResetMap runs.
		mMap.clear();
	}

	public void onResetMap(View view) {
		if (!checkReady()) {
			return;
		}
		mMap.clear();
		addMarkersToMap();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Toast.makeText(getBaseContext(), "Click Info Window", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        // After a completed drag the top text holds "lat,lng". Before any drag it holds whatever
        // the layout put there, and the caller receives that text unchanged.
        intent.putExtra("LAT_LNG", mTopText.getText().toString());
        setResult(2, intent);
    	finish();
		return true;
	}
	
	@Override
	 public void onBackPressed() { 
      Intent intent = new Intent();
      intent.putExtra("LAT_LNG", mTopText.getText().toString());
      setResult(2, intent);
  	  finish();
	 } 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_map_add, menu);
		MenuItem itemDone = menu.findItem(R.id.done);
		
		// Done is handled here and returns true, so it does not reach onOptionsItemSelected, which
		// finishes the activity for any item it receives.
		itemDone.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() { 
	        @Override 
	        public boolean onMenuItemClick(MenuItem item) { 
	        	confirmShowPin();
	            return true; 
	        } 
	    }); 
		return super.onCreateOptionsMenu(menu);
	}

	protected void confirmShowPin() {

		// Nothing happens until a drag end has replaced the initial "0.0,0.0".
		if(!lats_lngs.equals("0.0,0.0") ){
	        showAddPinDialog();
		}
		
		
	}

	protected void showAddPinDialog() {

		mDialog = new Dialog(MarkerDemoActivity.this);
		// requestFeature has to run before setContentView; Android throws if a window feature is
		// requested after content is set.
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(true);
		mDialog.setContentView(R.layout.dialog_map);

		mDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		Window win = mDialog.getWindow();
		
		
		
		edtName             = (EditText)win.findViewById(R.id.edt_sadhu_name);
		edtAddress             = (EditText)win.findViewById(R.id.edt_address);
		edtDesc          = (EditText)win.findViewById(R.id.edt_description);
		edtLatLng    = (EditText)win.findViewById(R.id.edt_lat_lng);
		edtTillDate    = (EditText)win.findViewById(R.id.edt_till_date);
		
		btnOk               = (Button)win.findViewById(R.id.btn_ok);
		btnCancel           = (Button)win.findViewById(R.id.btn_cancel);

		// The address field is prefilled from GPSTracker, and it is empty when the tracker cannot
		// get a location.
		edtAddress.setText(getCurrentData());
		edtLatLng.setText(lats_lngs);
		
		mDialog.show();
		
		edtTillDate.setOnClickListener(dialogItemClickListener);
		btnOk.setOnClickListener(dialogItemClickListener);
		btnCancel.setOnClickListener(dialogItemClickListener);
		
		
	}

		/**
		 * Builds a new GPSTracker on each call. It returns the tracker's address, also stored in
		 * address, or "" when canGetLocation is false.
		 */
		protected String getCurrentData() {
		
			String myaddress = "";
			// create class object
			gps = new GPSTracker(MarkerDemoActivity.this);
	
			// check if GPS enabled		
			if(gps.canGetLocation()){
				SURAT  = new LatLng(SURAT.latitude,SURAT.longitude);	            
				myaddress =  gps.getAddress();	            
				address = myaddress;
	        
			}
		return myaddress;
	}
	
	
	/**
	 * This Method is used to get the string date and return the date to long. 
	 * @param s_time date given by user
	 * @return long value of date
	 */
	protected Long getLongTillTime(String s_time) {
		// Starts from the current instant, so only the year, month and day are replaced below.
		Calendar cal = Calendar.getInstance();
		

		// Slash text is read as day/month/year and dash text as year-month-day. The month is
		// 1-based in the text, so a middle part of 03 sets Calendar month index 2. Text with
		// neither separator leaves the current time, and a non-numeric part throws
		// NumberFormatException.
		if(s_time.contains("/"))
		{
			String[] dates = s_time.split("/");
	   
			cal.set(Integer.parseInt(dates[2]),Integer.parseInt(dates[1])-1, Integer.parseInt(dates[0]));
		}
	    if(s_time.contains("-"))
		{
			String[] dates = s_time.split("-");
	   
			cal.set(Integer.parseInt(dates[0]),Integer.parseInt(dates[1])-1, Integer.parseInt(dates[2]));
		}
		return cal.getTimeInMillis();

	}

	//Calender Date Picker Dialog Item Click
	  
	static final int DATE_DIALOG_ID = 0;
     /**
      * The id that the date field passes to showDialog; onCreateDialog builds the picker only for
      * this value.
      */
     protected static final int DIALOG_DATE = 99;
     
    @Override
	protected Dialog onCreateDialog(int id) {

		// Any id other than DIALOG_DATE falls through and returns null.
		switch (id) {

		case DIALOG_DATE:

			return new DatePickerDialog(this,

					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

								// Keeps the pick in dateTime and writes it as yyyy-MM-dd, the dash
								// form that getLongTillTime parses.
								dateTime.set(year, monthOfYear, dayOfMonth);
								edtTillDate.setText(dateFormatter.format(dateTime.getTime()));
						}

					}, dateTime.get(Calendar.YEAR),

					dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));

		}

		return null;

	}
    
    
    private void sendExtData(final String sName, final String sDesc,
			final String sTillDate, final String sAddress) {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// Indeterminate progress dialog; onPostExecute dismisses it on every path.
				dialog =  ProgressDialog.show(MarkerDemoActivity.this, "", "Creating Map Pin...", true);
			}

			@Override
			protected Void doInBackground(Void... params) {

				Map<String, String> param = new HashMap<String, String>();
				param.put("name", sName);
				param.put("address", sAddress);
				param.put("description", sDesc);
				// The creator name comes from the stored preference and defaults to "admin".
				param.put("created_by", Global.getPreferenceString(MarkerDemoActivity.this, "pref_ag_name", "admin"));
				// lats_lngs is read when the task runs, so a drag made while the dialog is open is
				// included.
				param.put("lati_long", lats_lngs);
				// The expiry is sent as epoch milliseconds in text form, taken from tillTime.
				param.put("expiry_date",  sTillDate);

				response = "";
				try {
					// On IOException, response stays empty, and onPostExecute reports an empty
					// response as an upload failure.
					response = Controller.post(Global.MapDataUrl,param);
				
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Global.debug("MapListActivity",  "respose " +response);
				
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				
				if( ! response.equals("") )
				{
					try {

						jsonObj = new JSONObject(response);
						
						// The reply is JSON with "success" ("1" on success), "msg" and, on
						// success, "insert_id". A reply that is not JSON or misses a key throws
						// JSONException, which is reported as an upload failure.
						if( jsonObj.getString("success").equals("1") )
						{
							showDialogs("Success", "" + jsonObj.getString("msg"), R.drawable.success);
							if(dialog != null) dialog.dismiss();
							if(mDialog != null) mDialog.dismiss();
							
							// Stores the pin locally under the server's insert_id, using the same
							// creator preference that was sent.
							fillDB( "" + jsonObj.getString("insert_id"), sName,  sAddress, sDesc , lats_lngs, Global.getPreferenceString(MarkerDemoActivity.this, "pref_ag_name", "admin") );
						
							
							
						}
						else
						{
							showDialogs("Map Error", "Map Pin Creation Failed : " + jsonObj.getString("msg"), R.drawable.warning);
							if(dialog != null) dialog.dismiss();
							
						}

					} catch (JSONException e) {
						e.printStackTrace();
						showDialogs("Map Upload Error", "Upload Failed ", R.drawable.warning);
					}

				}
				else
				{

					showDialogs("Map Upload Error", "Upload Failed ", R.drawable.warning);
					if(dialog != null) dialog.dismiss();
					
				}
				// This final dismiss also covers the JSONException path, which does not dismiss on
				// its own.
				if(dialog != null) dialog.dismiss();
			
			}
		}.execute();
	}
    
 	protected void showDialogs(final String mTitle, String mMsg, int resID) {
		// Only a dialog titled exactly "Success" finishes the activity on close; error dialogs
		// keep the map open for another try.
		ErrorDialog.show(this, mTitle, mMsg, resID, new ErrorDialog.OnCloseListener() {
			
			@Override
			public void OnClose() {
				if(mTitle.equals("Success"))
					finish();
			}
			
		});
	}
	protected void fillDB(String s_id, String name, String address,
			String desc, String lat_lng, String created_by) {
	
		AppDatabase db = new AppDatabase(getApplicationContext());
		db.open();
		// Values go in the fixed order id, name, address, description, lat/lng, creation time,
		// creator, expiry time, with the times as millisecond text.
		String[] values = {  s_id,  name, address,  desc, lat_lng, currentTime + "", created_by, tillTime + ""};
		db.createAlert(AppDatabase.GPS_table, AppDatabase.GPS_Int, values);
		db.close();
	}


	@Override
	public void onMarkerDragStart(Marker marker) {
	      mTopText.setText("onMarkerDragStart");

	}

	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
	     
		  // Doubles are joined with a comma and no space, which is the same "lat,lng" format the
		  // server and the LAT_LNG result receive.
		  lats_lngs = marker.getPosition().latitude+","+marker.getPosition().longitude;
		  SURAT = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
	      mTopText.setText(lats_lngs);

		
	}
}
