/*
 * Shows a grid of pictures stored in the local database and pulls new ones from a server. onCreate
 * fills the grid through fillUpList from rows of type 1. On the first run, or when the refresh
 * item is tapped, matchData starts a background POST that carries max_id. Items in the reply are
 * written to the database, and fillUpList then rebuilds the grid from it. Tapping a cell passes
 * the whole link list and the tapped position to ImagePagerActivity.
 */
package com.drasaria.jainacharya;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureGridActivity extends Activity {
	GridView grdPictures;
	LazyAdapterPictures adapter;
	LazyImageLoader imageLoader;
	
	/**
	 * Parallel lists kept in grid order, so position n in image_link is grid cell n.
	 */
	ArrayList<String> id = new ArrayList<String>();
	ArrayList<String> s_id = new ArrayList<String>();
	ArrayList<String> title = new ArrayList<String>();
	ArrayList<String> image_link = new ArrayList<String>();
			
	int serverResponseCode = 0;
	JSONObject jsonObj;
	ProgressDialog dialog;
	String response = "";
	JSONArray products = null;
	
	/**
	 * Sent to the server as max_id; it stays 0 until fillUpList has read at least one row.
	 */
	int max_id = 0;
	/**
	 * Starts true and only ever becomes false, once any row has been read.
	 */
	Boolean isEmpty = true;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_grid);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		grdPictures = (GridView) findViewById(R.id.grid_icon);
		imageLoader = new LazyImageLoader(getApplicationContext());
		
		fillUpList();
		grdPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startImagePagerActivity(position);
			}
		});
		// The flag is set right after the request starts, not when it succeeds, so a failed first
		// sync is only retried through the refresh item.
		if (!Global.getPreferenceBoolean(getApplicationContext(), "pref_app_pics", false)) {
			matchData();
			Global.setPreferenceBoolean(getApplicationContext(), "pref_app_pics", true);
		}
	}
	
	private void startImagePagerActivity(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// The pager gets the full link list, so the position it receives indexes the same order as
		// the grid.
		intent.putExtra("IMAGE_LINK", image_link);
		intent.putExtra("IMAGE_POSITION", position);
		startActivity(intent);
	}
	
	private void fillUpList() {
		AppDatabase db = new AppDatabase(getApplicationContext());
		db.open();
		// Rows come sorted by s_id descending and are walked from the last row back to the first,
		// so the lists end up in ascending order.
		Cursor cursor = db.fetchAlertWhere(AppDatabase.Images_table, AppDatabase.Images_Int, "type=1", "s_id DESC");
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isEmpty = false;
				cursor.moveToLast();
				// The lists are cleared only when rows exist; with an empty result their old
				// contents stay.
				title.clear();
				id.clear();
				image_link.clear();
				for (int i = 0; i < cursor.getCount(); i++) {
					// Because the walk runs backwards, max_id ends with column 1 of the cursor's
					// first row. For example, if that column holds s_id and the rows are 7, 5, 2,
					// it is read as 2, then 5, then 7, and ends at 7.
					max_id = cursor.getInt(1);
					id.add(cursor.getString(1));
					title.add(cursor.getString(3));
					image_link.add(cursor.getString(4));
					cursor.moveToPrevious();
				}
				
			}
			cursor.close();
		}
		db.close();
		if (!isEmpty) {
			adapter = new LazyAdapterPictures(getApplicationContext(), image_link, Global.Pictures_Image_Url_Small);
			grdPictures.setAdapter(adapter);
		} else {
			// With no rows the grid shows a single text cell, and clicking it still calls
			// startImagePagerActivity, with an empty link list.
			grdPictures.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item_1, new String[] {"No Recent Tap Found!"}));
		}
	}
	
	/*
	 * Display menu items on top
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_news, menu);
		MenuItem refreshItem = menu.findItem(R.id.refresh);
		refreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				matchData();
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
	
	protected void matchData() {
		if (Global.isNetworkConnected(getApplicationContext())) {
			// The request type is "1", the same type that fillUpList reads back from the database.
			sendExtData("1");
		} else {
			showDialogs("Warning", "Internet Connection Unavailable", R.drawable.warning);
		}
	}
	/*
	 * Background request that fetches new pictures and stores them in the local database
	 */
	private void sendExtData(final String requestType) {
		new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				dialog = ProgressDialog.show(PictureGridActivity.this, "", "Updating Pictures ...", true);
			}
			@Override
			protected Void doInBackground(Void... params) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("type", requestType);
				param.put("max_id", max_id + "");
				// If the post throws, response stays "", which leads to the error branch below.
				response = "";
				try {
					response = Controller.post(Global.Pictures_Url, param);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Global.debug("PicturesGridActivity", "respose " + response);
				return null;
			}

			@Override
			protected void onPostExecute(Void res) {
			    if (!response.equals("")) {
			    	try {
						jsonObj = new JSONObject(response);
						// A missing success key or a malformed body throws JSONException and lands
						// in the catch branch, which reloads the grid from the database.
						if (jsonObj.getInt("success") == 1) {
							products = jsonObj.getJSONArray("data");
							// removeAll with the list itself empties it; after the loop,
							// fillUpList refills title and image_link from the database.
							title.removeAll(title);
							s_id.removeAll(s_id);
							image_link.removeAll(image_link);
							for(int i = 0; i < products.length(); i++){
								JSONObject c = products.getJSONObject(i);
								String s_id = c.getString("s_id");
								String name = c.getString("title");
								String type = c.getString("itype");
								String imgLink = c.getString("mimage");
								// Values go to createAlert in this order: s_id, itype, title,
								// mimage. The local s_id shadows the field of the same name.
								String[] values = {s_id, type, name, imgLink};
								
								// A database connection is opened and closed for each item in the
								// reply.
								AppDatabase db = new AppDatabase(getApplicationContext());
								db.open();
								db.createAlert(AppDatabase.Images_table, AppDatabase.Images_Int, values);
								db.close();
							}
							dialog.dismiss();
							fillUpList();
						} else {
							showDialogs("Pictures Update", "" + jsonObj.getString("msg"), R.drawable.warning);
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showDialogs("Pictures Update", "Unknown Error, Please Try Again!.", R.drawable.warning);
						fillUpList();
					}
			    } else {
			    	showDialogs("Pictures Update", "Unknown Error, Please Check Internet Connection!.", R.drawable.warning);
			    	if (dialog != null) {
						dialog.dismiss();
					}
			    }
			    // Runs after every branch, so the progress dialog is dismissed whichever path was
			    // taken.
			    if (dialog != null) {
					dialog.dismiss();
				}
			}
		}.execute();
	}
	
	protected void showDialogs (String mTitle, String mMsg, int ID) {
		ErrorDialog.show(this, mTitle, mMsg, ID, new ErrorDialog.OnCloseListener() {
			@Override
			public void OnClose() {
				Log.i("DialogsDemo", "Error dialog has been closed!");
				return;
			}
		});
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
