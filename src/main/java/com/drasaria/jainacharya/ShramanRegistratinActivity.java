/*
 * Collects a fund registration form that includes an amount, checks the fields in a fixed order,
 * and posts them as a form map to Global.TrustRegUrl from an AsyncTask. The click handler copies
 * the EditText values into fields, and the task reads those fields on its background thread. The
 * task stores the reply in response, and onPostExecute parses it as JSON with "success" and "msg"
 * keys. A date picker fills the date field, and closing any result dialog also closes the
 * activity.
 */
package com.drasaria.jainacharya;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShramanRegistratinActivity extends Activity {

	/**
	 * Passed to showDialog and matched in onCreateDialog; any other id gets a null dialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	// form fields
	EditText edtName, edtDOB, edtAdd, edtCity, edtMobile, edtAmmount;

	// parsed server response
	JSONObject jsonObj;

	// buttons
	Button btnRegister;
	/**
	 * Written by the click handler on the UI thread and read in doInBackground; each click
	 * overwrites them before it starts a new task.
	 */
	String name, dob, city, address, mobile,amount;
	/**
	 * Only mYear gets a start value (1970); mMonth and mDay keep the int default 0 until a date is
	 * picked.
	 */
	private int mYear, mMonth, mDay;
	// http response
	String response = "";

	// Dialog bar.
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setSubtitle("Shraman Sangh Vikas Fund Registration");
		setContentView(R.layout.activity_shraman_reg);

		// Initializing all field references.
		edtName = (EditText) findViewById(R.id.edt_name);
		// The edt_age view holds the picked date, and its text is sent as the "age" parameter.
		edtDOB = (EditText) findViewById(R.id.edt_age);
		edtAdd = (EditText) findViewById(R.id.edt_add);
		edtCity = (EditText) findViewById(R.id.edt_city);
		edtMobile = (EditText) findViewById(R.id.edt_mobile);
		edtAmmount = (EditText) findViewById(R.id.edt_ammount);
		btnRegister = (Button) findViewById(R.id.btn_Submit);

		mYear = 1970;
		edtDOB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name = edtName.getText().toString();
				dob = edtDOB.getText().toString();
				city = edtCity.getText().toString();
				address = edtAdd.getText().toString();
				mobile = edtMobile.getText().toString();
				amount=edtAmmount.getText().toString();
				// An amount that does not parse as an int (empty, not a number, or too many digits)
				// counts as 0 and so fails the amount check.
				int amountValue = 0;
				try {
					amountValue = Integer.parseInt(amount);
				} catch (NumberFormatException e) {
				}
				// The checks run in order and stop at the first failure, so only one field shows
				// an error; an empty name together with a bad mobile marks just the name.
				if (name.length() != 0) {

					if (dob.length() != 0) {

						if (city.length() != 0) {
							// The amount must parse as an int of at least 1000.
							if (amountValue >= 1000) {
							// Only the length is checked: "+91" plus ten digits is 13 characters,
							// but any 13 characters pass.
							if (mobile.length() == 13) {

								if (Global
										.isNetworkConnected(getApplicationContext())) {

									new AsyncTask<Void, Void, Void>() {

										@Override
										protected void onPreExecute() {
											pd = ProgressDialog
													.show(ShramanRegistratinActivity.this,
															"Please Wait",
															"Registration data progress...",
															true);
										}

										@Override
										protected Void doInBackground(
												Void... params) {
											Map<String, String> param = new HashMap<String, String>();
											// "1" marks this form; the Shravak screen posts to the
											// same URL with "2".
											param.put("type", "1");
											param.put("name", name);
											param.put("age", dob);
											param.put("city", city);
											param.put("address", address);
											// The raw text is sent, not amountValue, so "01000"
											// passes the check as 1000 and goes out as "01000".
											param.put("amount", amount);
											param.put("mobile", mobile);
											// Emptied first, so a post that throws IOException
											// leaves "" and not an earlier reply.
											response = "";
											try {
												response = Controller
														.post(Global.TrustRegUrl,
																param);
											} catch (IOException e) {
												e.printStackTrace();
											}
											Log.e("Registration", "respose "
													+ response);

											return null;
										}

										@Override
										protected void onPostExecute(Void res) {
											// An empty response means the post failed; it shows the
											// connection error.
											if (!response.equals("")) {
												try {
													jsonObj = new JSONObject(
															response);

													// getString throws JSONException when the key is
													// missing; only the exact string "1" counts as
													// success, and any other value shows msg as an
													// error.
													if (jsonObj.getString("success").equals("1")) {
														showDialogs(
																"Success",
																jsonObj.getString("msg"),
																R.drawable.success);

														// Each branch dismisses the progress dialog after it
														// shows the result dialog.
														if (pd != null) {
															pd.dismiss();
														}
													} else {
														showDialogs("Error",
																jsonObj.getString("msg"),
																R.drawable.warning);

														if (pd != null) {
															pd.dismiss();
														}
													}
												} catch (JSONException e) {
													// This catches a reply that is not JSON or lacks
													// "success" or "msg".
													e.printStackTrace();
													showDialogs("Error",
															"Unknown error. Registration Failed!",
															R.drawable.warning);
													if (pd != null) {
														pd.dismiss();
													}
												}
											} else {
												showDialogs("Error",
														"Please check internet connection",
														R.drawable.warning);
												if (pd != null) {
													pd.dismiss();
												}
											}

										}
									}.execute();
									// Runs on the UI thread right after execute() returns, so it
									// does not wait for the post and is sent whether or not
									// registration succeeds.
									Global.sendSMS("Jainachary App: Shraman Shangh Registration Name: "+name+" City: "+city+" Mobile: "+mobile+" Amount: "+amount, getString(R.string.sms_contact));
								} else {
									showDialogs("Error",
											"Please check internet connection",
											R.drawable.warning);
								}
							} else {
								edtMobile
										.setError("Country Code (+91 for India) with 10 digit Mobile number required!");
							}
							}else
							{
								edtAmmount.setError("Please Insert Valid Amount");
							}
						} else {
							edtCity.setError("Please Insert Your City");
						}
					} else {
						edtDOB.setError("Please Enter Valid Age (in Years)");
					}
				} else {
					edtName.setError("Please Insert Valid Name!");
				}

			}
		});

	}

	/**
	 * Shows an ErrorDialog whose close listener finishes the activity, so the success, error and
	 * no-network dialogs all end this screen.
	 */
	protected void showDialogs(String mTitle, String mMsg, int resId) {
		ErrorDialog.show(ShramanRegistratinActivity.this, mTitle, mMsg, resId,
				new ErrorDialog.OnCloseListener() {

					@Override
					public void OnClose() {

						finish();
						Log.i("DialogsDemo", "Error dialog has been closed!");
					}

				});

	}

	/**
	 * Stores the picked date before it rewrites the field, so the next picker opens at the last
	 * chosen date.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	/**
	 * Builds dd/MM/yyyy with zero padding. DatePicker months are zero-based, so mMonth < 9 covers
	 * the shown months 1 to 9; 7 March 1985 arrives as (1985, 2, 7) and becomes "07/03/1985".
	 */
	private void updateDisplay() {
		StringBuilder sb = new StringBuilder();
		if (mDay < 10) {
			sb.append("0" + mDay);
		} else {
			sb.append(mDay);
		}
		if (mMonth < 9) {
			sb.append("/0" + (mMonth + 1) + "/");
		} else {
			sb.append("/" + (mMonth + 1) + "/");
		}
		sb.append(mYear);
		edtDOB.setText(sb);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button returns to the parent activity declared for this screen.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
