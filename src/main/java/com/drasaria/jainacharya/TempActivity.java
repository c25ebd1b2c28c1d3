/*
 * Completes a sign-up or login against the app's server once the device has a GCM registration id,
 * and hands the outcome back to the calling activity as its result code. onCreate reads which flow
 * started it from the "ActivityFrom" extra, checks GCM support and the manifest, and registers a
 * push-message receiver. With no stored id it starts GCM registration and finishes at once with
 * result 3. With an id it runs the server call on a background task and, on success, saves the
 * profile and id to preferences and finishes with 1. Failures show an error dialog whose close
 * finishes with RESULT_CANCELED, and resultCode is re-applied in onStop and onDestroy.
 */
package com.drasaria.jainacharya;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

public class TempActivity extends Activity {	
	/**
	 * The application object, cast in onCreate; it supplies the connectivity check, the server
	 * calls and the wake lock.
	 */
	Controller aController;
	/**
	 * FROM selects the flow: "SIGNUP" sends the full profile and "LOGIN" sends only the email. Any
	 * other value leaves response empty and ends in the unknown-error dialog.
	 */
	String response="",name,email,mobile,occupation,city,FROM="";
	ProgressDialog pd;
	/**
	 * Starts at 0, which equals Activity.RESULT_CANCELED, so leaving early reports cancellation.
	 */
	int resultCode=0;
    AsyncTask<Void, Void, Void> mRegisterTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        aController = (Controller) getApplicationContext();
        // Offline, only the alert is shown: no receiver is registered and no server call is made.
        if (!aController.isConnectingToInternet()) {
            aController.showAlertDialog(TempActivity.this, "Internet Connection Error",
                    "Please connect to Internet connection", false);
        }else {
        	Intent i=getIntent();
        	FROM=i.getStringExtra("ActivityFrom");
            try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
        	if(FROM.equals("SIGNUP")){
        		name=i.getStringExtra("name");
        		email=i.getStringExtra("email");
        		occupation=i.getStringExtra("occupation");
        		mobile=i.getStringExtra("mobile");
        		city=i.getStringExtra("city");
        		}else{
        			// Login supplies only the email; the other fields start empty so the success
        			// branch can fill them from the server reply.
        			name="";occupation="";mobile="";city="";
        			email=i.getStringExtra("email");
        		}
            // Make sure the device has the proper dependencies.
            GCMRegistrar.checkDevice(getApplicationContext());

            // Make sure the manifest was properly set.
            GCMRegistrar.checkManifest(getApplicationContext());

            // Registered only on the online path; onDestroy wraps the unregister in a try because
            // the offline path never registers it.
            registerReceiver(mHandleMessageReceiver, new IntentFilter(
                    GCMIntentService.DISPLAY_MESSAGE_ACTION));

            // Get GCM registration id
            final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());

            // Check if regid already presents
            if (regId.equals("")) {
                // Registration is not present, register now with GCM			
                GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
                // 3 tells the caller that a GCM registration was started rather than a server call
                // made.
                resultCode=3;
                setResult(resultCode);
                finish();
                
            } else {
            	
                // Device is already registered on GCM
                	final Context context = this;

                    // Kept in a field so onDestroy can cancel it while it runs; onPostExecute sets
                    // it back to null when done.
                    mRegisterTask = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected void onPreExecute() {
                            pd = ProgressDialog.show(TempActivity.this, "Please wait.","Login check..");
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                        	// Runs off the main thread. response is a plain field written here and
                        	// read in onPostExecute, which AsyncTask runs after this method
                        	// returns.
                        	if(FROM.equals("SIGNUP")){
                            // Register on our server
                            // On server creates a new user
                            response= aController.register(context, name, email, regId,mobile,city,occupation);
                            
                        	}else if(FROM.equals("LOGIN")){
                        		response= aController.login(context, email, regId);
                        	}
                            return null;
                        }
                        @Override
                        protected void onPostExecute(Void result){
                        	Log.e("Response", "Response "+response);
                        	pd.dismiss();
                        	// An empty reply skips JSON parsing and goes straight to the
                        	// unknown-error dialog.
                        	if (!response.equals("")) {
                		           try {
                		        	   JSONObject jsonObj = new JSONObject(response);
                		        	   Log.e("Test ", "---->*************************** "+jsonObj.getString("success"));
                		        	   // Success is the string "1" in "success"; anything else
                		        	   // counts as failure, and the reply's "msg" text is shown in
                		        	   // the dialog.
                		        	   if(jsonObj.getString("success").equals("1")){
                		        		   // On login the name and mobile are empty, so the
                		        		   // profile comes from the reply; on sign-up the values
                		        		   // the user entered are kept.
                		        		   if(name.equals("") || mobile.equals("")){
                		        			   name=jsonObj.getString("name");
                		        			   mobile=jsonObj.getString("mobile");
                		        			   city=jsonObj.getString("city");
                		        			   occupation=jsonObj.getString("occupation");
                		        		   }
                		        		   	Global.debug("Signup", "Succes");
                                 			// Saved only after a successful reply, so a failure
                                 			// leaves the stored profile and id as they were.
                                 			Global.setPreferenceString(getApplicationContext(),"pref_ag_name", name);
                                 			Global.setPreferenceString(getApplicationContext(),"pref_ag_email", email);
                                 			Global.setPreferenceString(getApplicationContext(),"pref_ag_mobile", mobile);
                                 			Global.setPreferenceString(getApplicationContext(),"pref_ag_city", city);
                                 			Global.setPreferenceString(getApplicationContext(),"pref_ag_occupation", occupation);
                                 			Global.setPreferenceString(getApplicationContext(), "pref_gcm_reg_id", regId);
                		        		   
                		        		   // 1 marks a completed sign-up or login for the caller.
                		        		   resultCode=1;
                		        		   setResult(resultCode);
                		        		   finish();
                		        	   }else{
                		        		   // Set before the dialog, so leaving without closing it
                		        		   // still reports cancellation through onStop or
                		        		   // onDestroy.
                		        		   resultCode=Activity.RESULT_CANCELED;
                		        		   if(FROM.equals("SIGNUP"))
                		                	   showDialogs("Signup Error","Registration Failed : "+jsonObj.getString("msg"), R.drawable.warning);
                		        		   else
                		        			   showDialogs("Login Error","Login Failed : "+jsonObj.getString("msg"), R.drawable.warning);
                		                	   Global.debug("Signup", "Failure**************************************");
                		        	   }
                		           } catch (JSONException e) {
                		        	   // A reply that is not valid JSON, or a success without a
                		        	   // profile field, shows the unknown error like an empty one.
                		        	   Global.debug("TempActivity", "Error at signup response parcer");
                		               e.printStackTrace();
                		        	   if(FROM.equals("SIGNUP"))
                		        		   showDialogs("Registration Error","Unknown error. Registration Failed!", R.drawable.warning);
                		        	   else
                		        		   showDialogs("Login Error","Unknown error. Login Failed!", R.drawable.warning);
                		           }
                		          } else {
                		        	  if(FROM.equals("SIGNUP"))
                		        		  showDialogs("Registration Error","Unknown error. Registration Failed!", R.drawable.warning);
            	        			 else
            	        				 showDialogs("Login Error","Unknown error. Login Failed!", R.drawable.warning);

                		           }
                            mRegisterTask = null;
                        }

                    };
                    mRegisterTask.execute(null, null, null);
            }
        }
    }
    /**
     * The dialog's close callback is what finishes the activity on failure, after re-setting
     * RESULT_CANCELED.
     */
    protected void showDialogs(String mTitle,String mMsg,int resId) {
		ErrorDialog.show(this, mTitle, mMsg, resId, new ErrorDialog.OnCloseListener() {
							public void OnClose() {
								resultCode=Activity.RESULT_CANCELED;
								setResult(resultCode);
								finish();
							}
						});
	}

    /**
     * Receiving push messages 
     * */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "message" extra; the wake lock is held only while the toast is queued.
            String newMessage = intent.getExtras().getString("message");
            // Waking up mobile if it is sleeping
            aController.acquireWakeLock(getApplicationContext());

            // Display message on the screen
            Toast.makeText(getApplicationContext(), "Got Message: " + newMessage, Toast.LENGTH_LONG).show();
            
            aController.releaseWakeLock();
        }
    };
    @Override
    protected void onStop() {
    	// Re-applies the latest code so the caller sees it however the activity ends.
    	setResult(resultCode);
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        // Cancelling a running task means AsyncTask calls onCancelled instead of onPostExecute, so
        // the reply is never handled.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        try {
        	unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(getApplicationContext());
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
    	setResult(resultCode);

        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // super.onKeyDown is never called and both branches return false, so the activity's own
        // back handling never starts here and the back key does not close it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	 //do nothing
        	 return false;
        }
        return false;

    }
}
