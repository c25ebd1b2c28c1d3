/*
 * Collects a name, city, address and mobile number for a camp, sends them as one SMS text through
 * Global.sendSMS, and then closes. The destination number and camp name come from the DESTINATION
 * and CAMP_NAME intent extras. Without extras, the number is the sms_contact string resource and
 * no subtitle is set.
 */
package com.drasaria.jainacharya;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

public class CampRegistrationActivity extends Activity {

	Button btnRegister;
	EditText edtName, edtMobile, edtCity, edtAdd;
	String name, mobile, city, address;
	ProgressDialog pd;
	String response = "";
	String destinationAddress = "";
	String CampName = "";
	JSONObject jsonObj;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_camp_reg);

		Bundle bundle = getIntent().getExtras();
		// When extras exist but lack DESTINATION, Bundle.getString returns null and
		// destinationAddress becomes null.
		if (bundle != null) {
			destinationAddress = bundle.getString("DESTINATION");
			CampName = bundle.getString("CAMP_NAME");
			getActionBar().setSubtitle(CampName);
		} else {
			destinationAddress = getString(R.string.sms_contact);
		}

		edtName = (EditText) findViewById(R.id.edt_name);
		edtAdd = (EditText) findViewById(R.id.edt_address);
		edtCity = (EditText) findViewById(R.id.edt_city);
		edtMobile = (EditText) findViewById(R.id.edt_mobile);
		btnRegister = (Button) findViewById(R.id.btn_Submit);

		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name = edtName.getText().toString();
				city = edtCity.getText().toString();
				address = edtAdd.getText().toString();
				mobile = edtMobile.getText().toString();

				// Name is checked first, so an empty name shows only the name error even if the
				// mobile is also wrong. City and address may be empty.
				if (name.length() != 0) {
					// Only the length is checked. A plus sign, country code and ten digits, such
					// as +91 and 10 digits, give 3 + 10 = 13 characters; the characters themselves
					// are not validated.
					if (mobile.length() == 13) {

						Global.sendSMS(
								"Camp Registration: Name: " + name + " City: "
										+ city + " Address: " + address
										+ " Mobile: " + mobile,
								destinationAddress);

						Toast.makeText(getApplicationContext(),
								"Registration Message Sent.",
								Toast.LENGTH_LONG).show();
						// The activity closes right after the send call and toast.
						finish();
					} else {
						edtMobile
								.setError("Country Code (+91 for India) with 10 digit Mobile number required!");
					}

				} else {
					edtName.setError("Please insert name");
				}

			}
		});

	}

	/**
	 * Unlike the books screen, closing this dialog also finishes the activity.
	 */
	protected void showDialogs(String mTitle, String mMsg, int resId) {

		ErrorDialog.show(this, mTitle, mMsg, resId,
				new ErrorDialog.OnCloseListener() {
					@Override
					public void OnClose() {
						finish();
						Log.i("DialogsDemo", "Error dialog has been closed!");
					}
				});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
