/*
 * Login screen that checks an email address and then hands the login itself to TempActivity. On
 * creation it reads the stored GCM registration id and asks GCM to register when none is stored. A
 * valid email with a network connection starts TempActivity for request code 2, carrying the email
 * and the marker ActivityFrom=LOGIN. Its result code 1 opens GridMenuActivity and closes this
 * screen, while result code 3 starts the same request again.
 */
package com.drasaria.jainacharya;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;

public class LoginActivity extends Activity {
	Button btnlogin, btnSignup;
	EditText edtEmail;

	ProgressDialog pd;
	String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
			+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*" + "(\\.[A-Za-z]{2,})$";
	String response = "", email = "";
	int resultCode = 1;
	String regId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		btnSignup = (Button) findViewById(R.id.btn_Registration);
		btnlogin = (Button) findViewById(R.id.btn_login);

		edtEmail = (EditText) findViewById(R.id.edt_email);

		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		regId = GCMRegistrar.getRegistrationId(this);

		Global.debug("LoginActivity", "Reg Id at first time " + regId);

		// An empty id means the device is not yet registered; register works through GCM's own
		// callbacks, so the id read right afterwards may still be empty.
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			regId = GCMRegistrar.getRegistrationId(this);
		}

		btnSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Request code 0 is not handled in onActivityResult, so whatever SignupActivity
				// returns changes nothing here.
				startActivityForResult(new Intent().setClass(
						getApplicationContext(), SignupActivity.class), 0);
			}
		});
		btnlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Trimming first keeps stray spaces around a typed address from failing the
				// pattern.
				email = edtEmail.getText().toString().trim();
				if (email.matches(emailRegex)) {
					if (Global.isNetworkConnected(getApplicationContext())) {
						Intent i = new Intent(getApplicationContext(),
								TempActivity.class);
						i.putExtra("ActivityFrom", "LOGIN");
						i.putExtra("email", email);
						// Request code 2 is the only one onActivityResult reacts to.
						startActivityForResult(i, 2);
					} else
						showDialogs("Warning", "Internet Connection Unavailable",
								R.drawable.warning);
				} else
					edtEmail.setError("Enter valid Email address.!");
			}
		});

	}

	protected void showDialogs(String mTitle, String mMsg, int resId) {

		ErrorDialog.show(LoginActivity.this, mTitle, mMsg, resId,
				new ErrorDialog.OnCloseListener() {

					@Override
					public void OnClose() {
						Log.i("DialogsDemo", "Error dialog has been closed!");
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Global.debug("Login Activity", "Result Code " + resultCode);

		// Finishing after starting the menu keeps the login screen off the back stack; any result
		// other than 1 or 3 leaves the user on this screen.
		if (requestCode == 2 && resultCode == 1) {
			startActivity(new Intent().setClass(getApplicationContext(),
					GridMenuActivity.class));
			finish();
		} else if (requestCode == 2 && resultCode == 3) {
			// The retry reuses the email field saved at click time, not the current contents of
			// the text box.
			Intent i = new Intent(getApplicationContext(), TempActivity.class);
			i.putExtra("ActivityFrom", "LOGIN");
			i.putExtra("email", email);
			startActivityForResult(i, 2);
		}

	}
}
