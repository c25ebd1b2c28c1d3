/*
 * Lists the audio entries of one category, chosen by the FROM extra, from the local tbl_audios
 * table, and opens a player screen for the tapped entry. Each resume reloads the list from the
 * database. When the category has no stored rows and this screen has not yet downloaded, it posts
 * the category and max_id to the server in the background, stores each returned item, then
 * reloads. The id, name and audio_link lists are filled in step with the cursor rows, so one list
 * position indexes all three, and name also backs the adapter.
 */
package com.drasaria.jainacharya;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioListActivity extends ListActivity {

	LazyAdapter_Single adapter;	
	AppDatabase db;
	private LinkedList<String> mListItems;
	String response = "";
	String[] mStringArray;
	int mIndex = 0;
	int fillUpCount = 0;
	ProgressDialog pd;
	// Products JSONArray
	JSONArray products = null;
	/**
	 * Parallel lists: entry i of each belongs to the same stored row.
	 */
	ArrayList<String> name = new ArrayList<String>(), audio_link = new ArrayList<String>();
	ArrayList<Integer> id = new ArrayList<Integer>();
	String title="";
	/**
	 * Category code, "1" when the activity starts without extras; it is both the type filter in
	 * SQL and the type sent to the server.
	 */
	String from = "1";
	/**
	 * Sent with each download; holds the s_id of the last row read.
	 */
	int max_id = 0;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_refresh);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle b = getIntent().getExtras();
		if(b != null){
			from = b.getString("FROM");
			// Codes "1", "2" and "3" set the title and icon; any other code keeps the default
			// action bar and an empty title.
			if(from.equals("1")){
				title = getString(R.string.activity_bhakti);
				getActionBar().setTitle(title);
				getActionBar().setIcon(R.drawable.bhakti);
			}else if(from.equals("2")){
				title = getString(R.string.activity_meditation);
				getActionBar().setTitle(title);
				getActionBar().setIcon(R.drawable.meditation);
				getActionBar().setSubtitle("By Asha Verma");
			}else if(from.equals("3")){
				title = getString(R.string.activity_pachkan);
				getActionBar().setIcon(R.drawable.pachkan);
				getActionBar().setTitle(title);
			}
		}
			
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// List positions are the indices into id, name and audio_link.
				mIndex = index;
				Intent i = new Intent();
				i.setClass(AudioListActivity.this, web_player.class);				
				i.putExtra("FROM", from);
				i.putExtra("ID", id.get(mIndex));
				i.putExtra("NAME", name.get(mIndex));
				i.putExtra("AUDIO", audio_link.get(mIndex));				
				startActivity(i);
			}
		});
	}
	
	private void fillUpList() {
		db = new AppDatabase(getApplicationContext());
		try {
			db.open();
			// Cursor columns follow AppDatabase.tables for audios: 0 sr_no, 1 s_id, 2 name, 3
			// type, 4 audio_link.
			Cursor cursor = db.fetchAlertWhere(AppDatabase.Audios_table,AppDatabase.Audios_Int, "type=" + from,"name ASC");
			Log.w("AudioListActivity", "Type " + from);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					Log.w("AudioListActivity", "Cursor get Count " + cursor.getCount());
					fillUpCount = cursor.getCount();
					id.clear();
					name.clear();					
					audio_link.clear(); 
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {						
						id.add(cursor.getInt(0));
						name.add(cursor.getString(2));
						audio_link.add(cursor.getString(4));						
						// Rows are read in name order, so after the loop max_id holds the s_id of
						// the alphabetically last name.
						max_id = cursor.getInt(1);
						cursor.moveToNext();
					}
				}else if(pd == null){
					// With no stored rows, an empty list is shown while the download runs. Only
					// this screen's first download starts here, so a reply that stores no rows of
					// this type does not start another.
					getDataFromServer(from);
				}
				cursor.close();
				// A new adapter is built on every call; in the download branch name still holds
				// whatever it held before, which is empty on a first load.
				adapter=new LazyAdapter_Single(getApplicationContext(), name);
		        setListAdapter(adapter);
			}
		} catch (Exception e) {
			Log.w("AudioListActivity", "Error " + e.getMessage());
		} finally {
			db.close();
		}

	}
	
	private void getDataFromServer(final String mFrom) {
		// With no network nothing is requested and pd stays null, so a later resume tries the
		// download again.
		if(Global.isNetworkConnected(getApplicationContext())){
			new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected void onPreExecute() {
					// Assigning pd here is what stops fillUpList from starting a second download.
					pd = ProgressDialog.show(AudioListActivity.this, "Please Wait",
							"Loading "+title+" Audio List...", true);		
				}
				
				@Override
				protected Void doInBackground(Void... arg0) {
					// Runs off the main thread and keeps the reply in the response field for
					// onPostExecute. The request carries the category and max_id, for example
					// type=2&max_id=0 on a first load.
					response = Global.sendToServer(Global.Audios_Url, "type="+mFrom+ "&max_id="+max_id);					
					return null;
				}
				@Override
				protected void onPostExecute(Void res) {				
					// An empty response only closes the dialog; the list is not reloaded.
					if (!response.equals("")) {
						Global.debug(title+" Activity", "Response " + response);
						pd.setMessage("Setting content data.");
						try {
							JSONObject json = new JSONObject(response);
							int success = json.getInt("success");
							if (success == 1) {
								products = json.getJSONArray("data");	
								
								// Clears the field lists; inside the loop the local name string
								// shadows the field.
								name.removeAll(name);
								audio_link.removeAll(audio_link);
								for (int i = 0; i < products.length(); i++) {
									JSONObject c = products.getJSONObject(i);																				
									String s_id = c.getString("s_id");
									String name = c.getString("title");									
									String type = c.getString("category_id");
									String audioLink = c.getString("link");									
									
									// The order matches the tbl_audios columns after sr_no, so
									// category_id becomes type and link becomes audio_link.
									String[] values = { s_id, name, type, audioLink};
									db = new AppDatabase(getApplicationContext());
									db.open();
									db.createAlert(AppDatabase.Audios_table, AppDatabase.Audios_Int, values);
									db.close();											
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						finally{
							pd.dismiss();
							fillUpList();   
						}
					}else{
						pd.dismiss();
					}
				}
			}.execute();
		}		
	}	
	@Override
	protected void onResume() {
		// Loading here instead of in onCreate means the table is read again when the user returns
		// from the player.
		super.onResume();
		fillUpList();	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
}
