/*
 * Settings screen that stores the notification toggle, opens profile editing and logs the user
 * out. The toggle is read from pref_notif_status, on by default, and written back on every change.
 * Logout posts the stored email in the background, then unregisters from GCM, blanks the stored
 * profile fields and finishes with result code 0. Every other exit reports result code 1; onCreate
 * sets it, and back, stop and destroy set it again.
 */
package com.drasaria.jainacharya;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends Activity {	
	Controller aController;
	Button btnEditprofile, btnLogout;
	ProgressDialog dialog;
	String response;
	
	ToggleButton tgbNotifStatus;
	/**
	 * 1 until a logout completes, then 0; passed to setResult on each exit path.
	 */
	int resultCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The application object must be a Controller, or this cast throws ClassCastException.
		aController = (Controller) getApplicationContext();
		// Set at once so that any exit reports 1 unless logout changes it.
		setResult(resultCode);
		
		tgbNotifStatus = (ToggleButton) findViewById(R.id.tgl_btn_notifn);
		
		if (Global.getPreferenceBoolean(getApplicationContext(), "pref_notif_status", true)) {
			tgbNotifStatus.setChecked(true);
		} else {
			tgbNotifStatus.setChecked(false);
		}
		
		tgbNotifStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Global.setPreferenceBoolean(getApplicationContext(), "pref_notif_status", isChecked);
			}
		});
		
		btnEditprofile = (Button) findViewById(R.id.btn_editprofile);
		btnLogout = (Button) findViewById(R.id.btn_log_out);
		
		btnEditprofile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, EditProfileActivity.class));
			}
		});
		
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/*
				 * Notify the server, unregister from gcm, then clear the stored agent profile
				 */
				if (!aController.isConnectingToInternet()) {
					// showDialogs finishes the activity when the dialog closes, so an offline
					// attempt leaves the screen with result 1.
					showDialogs("Warning", "Internet Connection Unavailable", R.drawable.warning);
				} else {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected void onPreExecute() {
	    			    	dialog = ProgressDialog.show(SettingActivity.this, "", "Logging Out...", true);
	    				}
						
	    				@Override
						protected Void doInBackground(Void... params) {
	    					Map<String, String> param = new HashMap<String, String>();
	    					param.put("email", Global.getPreferenceString(getApplicationContext(), "pref_ag_email", ""));
	    					try {
	    						// An IOException is only printed, and onPostExecute never reads
	    						// response, so the local logout steps run whether or not the post
	    						// succeeded.
	    						response = Controller.post(Global.Logout_URL, param);
	    					} catch (IOException e) {
								e.printStackTrace();
							}
	    					return null;
	    				}
						
	    				@Override
						protected void onPostExecute(Void res) {
	    				    if (dialog != null) {
	    						dialog.dismiss();
	    					}
	    				    
	    				    // The GCM registration id is read from preferences before the profile
	    				    // fields are blanked.
	    				    aController.unregister(getApplicationContext(), Global.getPreferenceString(getApplicationContext(), "pref_gcm_reg_id", ""));
	    				    Global.setPreferenceString(getApplicationContext(), "pref_ag_name", "");
	    					Global.setPreferenceString(getApplicationContext(), "pref_ag_email", "");
	    					Global.setPreferenceString(getApplicationContext(), "pref_ag_mobile", "");
	    					Global.setPreferenceString(getApplicationContext(), "pref_ag_city", "");
	    					Global.setPreferenceString(getApplicationContext(), "pref_ag_occupation", "");
	    				    
	    				    // 0 marks a completed logout for the calling activity, as opposed to 1
	    				    // for any other exit.
	    				    resultCode = 0;
	    				    setResult(resultCode);
	    					finish();
	    				}
	    			}.execute();
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the result before finishing so the caller sees the current code; false is
		// returned for every key, back included.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			setResult(resultCode);
			finish();
		}
		return false;
	}	
		
	public void showDialogs (String mTitle, String mMsg, int ID) {
		ErrorDialog.show(this, mTitle, mMsg, ID, new ErrorDialog.OnCloseListener() {
			@Override
			public void OnClose() {
				// Closing any dialog shown through this method also closes the settings screen.
				finish();
				return;
            }
       });
	}
	
	/*
	 * Navigate up when the action bar home button is pressed
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	@Override
	protected void onStop() {
		Global.debug("On Exit Settings", "Result Code " + resultCode);
		// Set again here and in onDestroy with the current code.
		setResult(resultCode);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		Global.debug("On Exit Settings", "Result Code " + resultCode);
		setResult(resultCode);
		super.onDestroy();
	}
}
