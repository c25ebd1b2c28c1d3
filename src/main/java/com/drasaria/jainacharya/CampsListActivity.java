/*
 * Shows the camps whose end date has not yet passed, read from the local camps table into parallel
 * lists that the list view and a detail dialog index by the same position. fillUpList rebuilds
 * those lists and the adapter from the database; sendExtData downloads the camp set as JSON on a
 * background task, replaces the table's rows with it and then calls fillUpList again. The download
 * runs once on the first launch, tracked by a stored flag, and afterwards whenever the refresh
 * menu item is used. Tapping a row opens a dialog with the camp's details and a button that starts
 * registration for that camp.
 */
package com.drasaria.jainacharya;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampsListActivity extends Activity {

    ListView lstCamps;
    TextView txtHint;
    Dialog mDialog;
    ArrayList<String> id = new ArrayList<>();
    ArrayList<String> s_id = new ArrayList<>();
    /**
     * Parallel lists: index i of title, desc, url, email, mobile, from_date, to_date and dates all
     * describe the same camp, and a list position is used directly as that index.
     */
    ArrayList<String> title = new ArrayList<>();
    ArrayList<String> desc = new ArrayList<>();
    ArrayList<String> from_date = new ArrayList<>();
    ArrayList<String> to_date = new ArrayList<>();
    /**
     * Each entry is "<from> to <to>", built in fillUpList, and is the second text the list adapter
     * gets beside the title.
     */
    ArrayList<String> dates = new ArrayList<>();

    ArrayList<String> url = new ArrayList<>();
    ArrayList<String> email = new ArrayList<>();
    ArrayList<String> mobile = new ArrayList<>();
    ImageAdapter adapter;
    /**
     * Set by fillUpList; true when there was no cursor or the query returned no rows, which
     * selects the placeholder adapter.
     */
    boolean isEmpty = true;
    int data_count = 0;
    int serverResponseCode = 0;
    String response = "";
    JSONArray products = null;
    ProgressDialog dialog;
    JSONObject jsonObj;
    /**
     * 0 unless the last fillUpList read at least one row. The click handler treats 0 as "the list
     * shows no real camps".
     */
    int max_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camps);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        lstCamps = (ListView) findViewById(R.id.lst_camp);
        txtHint = (TextView) findViewById(R.id.txt_hint);
        txtHint.setText("Recent Camps by Jain Shangh");
        // The list is filled from the local table first, so stored camps show before any download
        // finishes.
        fillUpList();

        lstCamps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(max_id!=0)
                showCampDesc(position);
            }
        });

        // The flag is set right after the download is started, whatever its outcome and even when
        // there is no network, so this automatic download happens on the first launch only; later
        // updates come from the refresh menu item.
        if (!Global.getPreferenceBoolean(getApplicationContext(), "pref_camp", false)) {
            matchData();
            Global.setPreferenceBoolean(getApplicationContext(), "pref_camp", true);
        }
    }

    /**
     * Reads every list at position, so it expects fillUpList to have filled them for the rows now
     * shown; a position past their size throws IndexOutOfBoundsException.
     */
    public void showCampDesc(final int position) {
        Global.debug("Camps Activity", "Position" + position);
        mDialog = new Dialog(this);
        // Window features have to be requested before setContentView, so this call stays ahead of
        // it.
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(true);
        mDialog.setContentView(R.layout.dialog_camp);

        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mDialog.show();
        Window win = mDialog.getWindow();
        final Button btnOk = (Button) win.findViewById(R.id.btn_ok);
        final Button btnRegister = (Button) win.findViewById(R.id.btn_register);
        final TextView txtTitle = (TextView) win.findViewById(R.id.dialog_title);
        TextView txtDesc = (TextView) win.findViewById(R.id.txt_book_desc);
        TextView txtURL = (TextView) win.findViewById(R.id.txt_camp_url);
        TextView txtMobile = (TextView) win.findViewById(R.id.txt_camp_mobile);
        TextView txtEmail = (TextView) win.findViewById(R.id.txt_camp_email);
        TextView txtFromDate = (TextView) win.findViewById(R.id.txt_camp_from_date);
        TextView txtToDate = (TextView) win.findViewById(R.id.txt_camp_to_date);

        // Concatenating with "" turns a null stored value into the text "null" instead of passing
        // null to setText.
        txtTitle.setText("" + title.get(position));
        txtDesc.setText("" + desc.get(position));
        txtURL.setText("" + url.get(position));
        txtMobile.setText("" + mobile.get(position));
        txtEmail.setText("" + email.get(position));
        txtFromDate.setText("" + from_date.get(position));
        txtToDate.setText("" + to_date.get(position));

        btnOk.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The registration screen gets the camp title as CAMP_NAME and the camp's mobile
                // number as DESTINATION.
                Intent intent = new Intent().setClass(CampsListActivity.this, CampRegistrationActivity.class);
                intent.putExtra("CAMP_NAME", title.get(position));
                intent.putExtra("DESTINATION", mobile.get(position));
                startActivity(intent);
            }
        });
    }
    /**
     * Loads camps ending today or later into the parallel lists and installs the matching adapter;
     * with no rows it shows a one-line placeholder and leaves max_id at 0.
     */
    private void fillUpList(){
        //Date
        String todayDate;
        Calendar daCalendar = Calendar.getInstance();
        daCalendar.setTimeInMillis(System.currentTimeMillis());
        // Day and month are padded to two digits so the string has the yyyy-MM-dd form that
        // compares correctly with DATE(to_date): day 7 becomes "07", and month index 0 becomes
        // "01".
        String msDate = "" + daCalendar.get(Calendar.DATE);
        if (msDate.length() == 1) msDate = "0" + msDate;

        // Calendar.MONTH is zero-based
        String msMonth = "" + (daCalendar.get(Calendar.MONTH) + 1);
        if (msMonth.length() == 1) msMonth = "0" + msMonth;

        todayDate = "" + daCalendar.get(Calendar.YEAR) + "-" +
                msMonth + "-" + msDate;//'2014-01-01'

        AppDatabase db = new AppDatabase(getApplicationContext());
        db.open();
        // Keeps rows whose to_date, as an SQLite date, is today or later, so a camp that ends
        // today is still listed.
        Cursor cursor = db.fetchAlertWhere(AppDatabase.Camps_table,AppDatabase.Camps_Int, "1=1 AND DATE(`to_date`) >='" + todayDate + "'", "s_id DESC");
        isEmpty = true;
        max_id = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                data_count = cursor.getCount();
                isEmpty = false;
                // The cursor is walked from its last row back to the first, so the lists hold the
                // rows in the reverse of the cursor's order, and max_id ends up with column 1 of
                // the cursor's first row.
                cursor.moveToLast();
                // The lists are cleared only when rows were found; with no rows they keep their
                // old contents, but max_id stays 0 so the click handler never reads them.
                id.clear();
                title.clear();
                desc.clear();
                url.clear();
                email.clear();
                mobile.clear();
                to_date.clear();
                from_date.clear();
                dates.clear();
                for (int i = 0; i < cursor.getCount(); i++) {
                    max_id = cursor.getInt(1);
                    // Columns 1 to 8 follow the order of the values array written in sendExtData:
                    // s_id, title, description, url, email, mobile, from date, to date.
                    id.add(cursor.getString(1));
                    title.add(cursor.getString(2));
                    desc.add(cursor.getString(3));
                    url.add(cursor.getString(4));
                    email.add(cursor.getString(5));
                    mobile.add(cursor.getString(6));
                    from_date.add(cursor.getString(7));
                    to_date.add(cursor.getString(8));
                    dates.add(cursor.getString(7) + " to " + cursor.getString(8));
                    cursor.moveToPrevious();
                }
            }
            cursor.close();
        }

        db.close();
        if (!isEmpty) {
            // The adapter gets the lists themselves, so each row maps to the same index that
            // showCampDesc reads.
            adapter = new ImageAdapter(getApplicationContext(), title, dates);
            lstCamps.setAdapter(adapter);
        } else {
            lstCamps.setAdapter(new ArrayAdapter<String>(this,R.layout.simple_list_item_1, new String[] { "No Recent Tap Found!" }));
        }

    }
    /**
     * Shows a modal message with an icon; closing it only logs, and the activity stays open.
     */
    protected void showDialogs(String mTitle, String mMsg, int resId) {
        ErrorDialog.show(this, mTitle, mMsg, resId, new ErrorDialog.OnCloseListener() {

            public void OnClose() {
                Log.i("DialogsDemo", "Error dialog has been closed!");
            }
        });
    }
    //MENU ITEMS
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mInflater = getMenuInflater();
        mInflater.inflate(R.menu.activity_news, menu);

        MenuItem refreshItem = menu.findItem(R.id.refresh);
        // Returning true marks the click as handled, so the refresh item starts a download here
        // and never reaches onOptionsItemSelected.
        refreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                matchData();
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Starts the download only when Global reports a network connection; otherwise only a warning
     * dialog is shown and the table is left as it is.
     */
    protected void matchData() {
        if (Global.isNetworkConnected(getApplicationContext())) {
            sendExtData();
        } else {
            showDialogs("Warning", "Internet Connection Unavailable", R.drawable.warning);
        }
    }

    //DOWNLOAD CAMPS
    private void sendExtData() {

        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
        // thread; they pass the reply through the response field.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(CampsListActivity.this, "",
                        "Updating Camps Settings...", true);
            }

            @Override
            protected Void doInBackground(Void... params) {

                Map<String, String> param = new HashMap<>();
                // A failed post leaves the reply empty rather than the previous one.
                response = "";
                try {
                    // Posts an empty parameter map to the camps URL; an IOException is only
                    // printed, leaving response empty.
                    response = Controller.post(Global.Camps_Url,
                            param);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Global.debug("CampsListActivity", "respose" + " " + response);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // An empty reply skips parsing and shows the connection error; the list and the
                // table stay unchanged.
                if (!response.equals("")) {

                    try {
                        jsonObj = new JSONObject(response);
                        // A reply without a success key throws JSONException here and ends in the
                        // catch below, before the table is cleared.
                        int success = jsonObj.getInt("success");
                        if (success == 1) {
                            //Data Delete
                            clearCampDB();//Clear Old Data
                            products = jsonObj.getJSONArray("data");
                            // removeAll with the list itself as argument empties it, the same as
                            // clear().
                            title.removeAll(title);
                            s_id.removeAll(s_id);
                            desc.removeAll(desc);
                            from_date.removeAll(from_date);
                            url.removeAll(url);
                            email.removeAll(email);
                            mobile.removeAll(mobile);
                            to_date.removeAll(to_date);
                            dates.removeAll(dates);
                                //Iterate
                            for (int i = 0; i < products.length(); i++) {
                                JSONObject c = products.getJSONObject(i);

                                // getString throws JSONException when a key is missing, which ends
                                // the loop at that camp; the list then shows the camps stored
                                // before it.
                                String s_id = c.getString("s_id");
                                String mTitle = c.getString("title");
                                String mUrl = c.getString("url");
                                String mEmail = c.getString("email");
                                String mMobile = c.getString("mobile");
                                String mFromDate = c.getString("from_date");
                                String mToDate = c.getString("to_date");
                                String mDesc = c.getString("description");

                                String[] values = {s_id, mTitle, mDesc, mUrl,mEmail,mMobile, mFromDate, mToDate};
                                // Each camp opens, writes and closes its own database connection;
                                // the order of values fixes the column numbers that fillUpList
                                // reads.
                                AppDatabase db = new AppDatabase(getApplicationContext());
                                db.open();
                                db.createAlert(AppDatabase.Camps_table,AppDatabase.Camps_Int, values);
                                db.close();
                            }

                            dialog.dismiss();
                            txtHint.setText("Camps Image Uploaded Successfully.");
                            // Reloads the lists and the adapter from the rows just written.
                            fillUpList();

                        } else {
                            showDialogs("Camps Update","" + jsonObj.getString("msg"), R.drawable.warning);
                            txtHint.setText("" + jsonObj.getString("msg"));
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showDialogs("Camps Update", "Unknown Error, Please Try Again!.", R.drawable.warning);
                        // Reloads from the table, which after clearing holds only the camps
                        // written before the error, or none if the data array itself could not be
                        // read.
                        fillUpList();
                    }
                } else {
                    showDialogs("Camps Update", "Unknown Error, Please Check Internet Connection!.", R.drawable.warning);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                // Dismisses the progress dialog on every path, including the JSON error path,
                // which has no dismiss of its own.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * Calls cleanTable with Camps_Int, the same key that fetchAlertWhere and createAlert get as
     * their second argument, then waits two seconds before closing the connection.
     */
    private void clearCampDB() {
        AppDatabase db = new AppDatabase(getApplicationContext());
        db.open();
        db.cleanTable(AppDatabase.Camps_Int);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Home, the up arrow enabled in onCreate, navigates to this activity's parent in the same
     * task; any other item gets the default handling.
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
