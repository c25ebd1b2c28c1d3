/*
 * Lets the user edit the stored profile: fields are filled from saved preferences, and Update
 * validates name, mobile and city before sending the profile to the server on a background task.
 * The server reply is plain text scanned for <SUCCESS> or <ERROR> tags, and only a success reply
 * writes the edited values back to the preferences. The dialog that reports any result closes the
 * activity when dismissed.
 */
package com.drasaria.jainacharya;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;

public class EditProfileActivity extends Activity {
    TextView txtlogin;
    Button btnUpdate;
    EditText uname, uemail, umobile,ucity,uoccupation;
    String pwd;
    String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    Matcher matcher;
    ProgressDialog pd;
    String response;
    /**
     * Trimmed field values captured on each Update click; the background task and onPostExecute
     * read them, so they hold exactly what was validated.
     */
    String name, email, mobile,city,occupation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        txtlogin = (TextView) findViewById(R.id.txt_login);
        uname = (EditText) findViewById(R.id.edt_name);
        umobile = (EditText) findViewById(R.id.edt_mobile);
        uemail = (EditText) findViewById(R.id.edt_email);
        ucity = (EditText) findViewById(R.id.edt_city);
        uoccupation = (EditText) findViewById(R.id.edt_occupation);

        btnUpdate = (Button) findViewById(R.id.btn_Update);
        //Load saved profile
        umobile.setText(Global.getPreferenceString(getApplicationContext(), "pref_ag_mobile", ""));
        uname.setText(Global.getPreferenceString(getApplicationContext(), "pref_ag_name", ""));
        // The email field is shown but never read back: the request and the stored profile keep
        // the email already saved in preferences.
        uemail.setText(Global.getPreferenceString(getApplicationContext(), "pref_ag_email", ""));
        ucity.setText(Global.getPreferenceString(getApplicationContext(), "pref_ag_city", ""));
        uoccupation.setText(Global.getPreferenceString(getApplicationContext(), "pref_ag_occupation", ""));

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                city = ucity.getText().toString().trim();
                mobile = umobile.getText().toString().trim();
                occupation = uoccupation.getText().toString().trim();
                name = uname.getText().toString().trim();

                // validating name
                if (name.length() >= 3) {

                    // Checks length only, after trimming: a 9-character entry fails, while any 10
                    // characters pass even if not all are digits. The checks run name, mobile,
                    // city in turn, and only the first failing field gets an error.
                    if (mobile.length() == 10) {

                        if (city.length() != 0) {

                            // With no network the warning dialog appears, and closing it finishes
                            // the activity like every dialog from showDialogs.
                            if (Global.isNetworkConnected(getApplicationContext())) {
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected void onPreExecute() {
                                        pd = ProgressDialog.show(EditProfileActivity.this, "Please Wait",
                                                "Inserting data progress...", true);
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // Runs on a worker thread; the reply is kept in the
                                        // response field for onPostExecute.
                                        response = Global.sendToServer(Global.EditprofileUrl, getCPReqString());
                                        Log.e("Signup", "respose" + " " + response);
                                        return null;
                                    }

                                    // Builds a form body of name=value pairs joined by '&', each
                                    // value encoded, for example
                                    // "name=...&mobile=...&email=...&occupation=...&city=...".
                                    protected String getCPReqString() {
                                        // The email value comes from preferences rather than the
                                        // email field, so the server always receives the saved
                                        // email.
                                        String query = "name=" + Uri.encode(name) + "&mobile=" + Uri.encode(mobile) + "&email=" + Uri.encode(Global.getPreferenceString(getApplicationContext(), "pref_ag_email", "")) + "&occupation=" + Uri.encode(occupation) + "&city=" + Uri.encode(city);
                                        return query;
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        // The progress dialog is dismissed before the reply is
                                        // checked, so it closes for every reply; an empty reply,
                                        // or one with neither tag, then shows nothing and the
                                        // activity stays open.
                                        pd.dismiss();
                                        if (!response.equals("")) {

                                            if (response.contains("<SUCCESS>")) {
                                                // server msg
                                                Global.setPreferenceString(getApplicationContext(), "pref_ag_city", city);
                                                Global.setPreferenceString(getApplicationContext(), "pref_ag_occupation", occupation);
                                                Global.setPreferenceString(getApplicationContext(), "pref_ag_mobile", mobile);
                                                Global.setPreferenceString(getApplicationContext(), "pref_ag_name", name);

                                                // 9 is the length of "<SUCCESS>", so the message is
                                                // the text between the tags:
                                                // "<SUCCESS>Saved</SUCCESS>" gives "Saved". The
                                                // error branch does the same with 7, the length of
                                                // "<ERROR>", and changes no preference. A reply with
                                                // an opening tag but no closing tag makes indexOf
                                                // return -1 and substring throw.
                                                showDialogs("Success", response.substring(response.indexOf("<SUCCESS>") + 9, response.indexOf("</SUCCESS>")), R.drawable.success);
                                            } else if (response.contains("<ERROR>")) {
                                                // server msg
                                                showDialogs("Error", response.substring(response.indexOf("<ERROR>") + 7, response.indexOf("</ERROR>")), R.drawable.warning);
                                            }
                                        }
                                    }
                                }.execute();

                            } else {
                                showDialogs("Warning", "Internet Connection Unavailable",R.drawable.warning);
                            }
                        } else {
                            ucity.setError("Please insert city");
                        }

                    } else {
                        umobile.setError("10 digit Mobile number required!");

                    }
                } else {
                    uname.setError("Please Insert Valid Name");

                }
            }
        });


    }

    /**
     * Closing any dialog shown here finishes the activity, so after a success, a server error or a
     * missing connection the user leaves this screen.
     */
    public void showDialogs(String mTitle, String mMsg, int resId) {
        ErrorDialog.show(this, mTitle, mMsg, resId, new ErrorDialog.OnCloseListener() {

            public void OnClose() {
                finish();
            }
        });
    }

    /**
     * The home item navigates up to the parent in the same task; any other item gets the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }
}
