/*
 * Checks a sign-up form and, when online, passes the values to TempActivity for a result instead
 * of posting them here. On create it checks connectivity and, if online, runs the GCM checks and
 * requests a registration id when none is stored. onActivityResult opens GridMenuActivity on
 * result 1, or on result 3 starts TempActivity again with the same values. Those values sit in
 * public static fields so the retry can reuse them.
 */
package com.drasaria.jainacharya;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;

import java.util.regex.Matcher;

public class SignupActivity extends Activity {
	

	EditText uname,umobile,uemail,ucity,uoccupation;
	Button btnsignup;
	AsyncTask<Void, Void, Void> mRegisterTask;
	String regId,response;
	Controller aController;
	/**
	 * Static, so every SignupActivity instance shares them and they outlive the instance;
	 * onActivityResult reads them to rebuild the TempActivity intent.
	 */
	public static String name,email,city,occupation,mobile;
	
	// Dialog box
	ProgressDialog pd;
	
	Matcher matcher;
	String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		// Initializing all the form field refrence.
		uname = (EditText) findViewById(R.id.edt_name);
		umobile = (EditText) findViewById(R.id.edt_mobile);
		uemail = (EditText) findViewById(R.id.edt_email);
		ucity = (EditText) findViewById(R.id.edt_city);
		uoccupation = (EditText) findViewById(R.id.edt_occupation);
		btnsignup = (Button) findViewById(R.id.btn_signup);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		aController = (Controller) getApplicationContext();
		// Checking the Internet status
		if (!aController.isConnectingToInternet()) {
			// Showing Alert Dialog with the message
			aController.showAlertDialog(SignupActivity.this,
					"Internet Connection Error",
					"Please connect to Internet connection", false);

		}

		else {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);

			regId = GCMRegistrar.getRegistrationId(SignupActivity.this);
			Global.debug("SignUpActivity", "Reg Id at first time "+regId);
			if (regId.equals("")) {
				// Registers with GCM when no registration id is stored yet.
				GCMRegistrar.register(SignupActivity.this, "YOUR_GCM_SENDER_ID");
			
				// register only starts the request, so this second read can still return an empty
				// id; both reads are logged.
				regId = GCMRegistrar.getRegistrationId(SignupActivity.this);
			}
			Global.debug("SignUpActivity", "Reg Id at first time "+regId);
		}
			
			// Wired online or not: the click checks the network itself, and TempActivity registers
			// with GCM when that was skipped here.
			btnsignup.setOnClickListener(new View.OnClickListener() {
				
			
				@Override
				public void onClick(View v) {
					
					Global.debug("***********************", "********* BTN SIGNUP CLICKED ****************");
					
					// Reading the form values.
					name = uname.getText().toString().trim();
					// Unlike the other fields this is not trimmed, so a leading or trailing space
					// fails the regex.
					email = uemail.getText().toString();
					mobile = umobile.getText().toString().trim();
					city = ucity.getText().toString().trim();
					occupation=uoccupation.getText().toString().trim();
					
					Log.d("Values Set", "*************** Edt values set **************");

					// Checking the form fields are filled by user or not.
					if (name.length() >= 3) {
						if (email.matches(emailRegex)) {
							// Only the length is checked: "+91" plus ten digits is 13 characters.
							if (mobile.length() == 13) {
										if (city.length() >=3) {

											if(Global.isNetworkConnected(getApplicationContext()))
											{
												Intent i = new Intent(getApplicationContext(), TempActivity.class);
												
												i.putExtra("ActivityFrom", "SIGNUP");
												i.putExtra("name", name);
												i.putExtra("email", email);
												i.putExtra("mobile", ""+mobile);
												i.putExtra("city", city);
												i.putExtra("occupation", occupation);
												// Request code 1 is the value onActivityResult
												// matches.
												startActivityForResult(i, 1);
											}else{
												showAlert("Error", "Please check internet connection");
											}
											
										}
										else {
											ucity.setError("Please Enter Valid City Name");
										}
							
							} else {
								umobile.setError("Enter Country Code (+91 for INDIA) with 10 Digit Mobile Number with +91 as initial.");
							}
						} else {
							uemail.setError("Password Enter Valid Email Id");
						}
					} else {
						uname.setError("Please Enter Valid Name");
					}

				}
				// The OK button finishes this activity, so the no-network alert also leaves the
				// form.
				private void showAlert(String title, String message) {
					AlertDialog.Builder ab = new AlertDialog.Builder(
							SignupActivity.this);
					ab.setTitle(title);
					ab.setMessage(message);
					ab.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
					ab.create();
					ab.show();
				}

			});
	
	}
	
	/**
	 * Nothing here changes this field, and onActivityResult's parameter of the same name shadows
	 * it, so onStop and onDestroy report 1 to the caller.
	 */
	int resultCode = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Global.debug("On Exit Settings", "Result Code "+resultCode);
		Global.debug("On Exit Settings", "Request Code "+requestCode);
		
		// Result 1 opens the grid menu and closes sign-up, and result 3 retries TempActivity with
		// the stored static values; any other result leaves the form open.
		if(requestCode==1 && resultCode==1){
			startActivity(new Intent().setClass(getApplicationContext(), GridMenuActivity.class));
			finish();
		}else if(requestCode==1 && resultCode==3){
			Intent i = new Intent(getApplicationContext(), TempActivity.class);
			
			i.putExtra("ActivityFrom", "SIGNUP");
			i.putExtra("name", name);
			i.putExtra("email", email);
			i.putExtra("mobile", ""+mobile);
			i.putExtra("city", city);
			i.putExtra("occupation", occupation);
			startActivityForResult(i, 1);
		}
	}
		@Override
		protected void onStop() {
			setResult(resultCode);
			super.onStop();
		}
		
		@Override
		protected void onDestroy() {
			setResult(resultCode);
			super.onDestroy();
		}
	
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

}
