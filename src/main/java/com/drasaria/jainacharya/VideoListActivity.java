/*
 * Lists videos whose rows are cached in a local table and opens a tapped one as a YouTube watch
 * link. fillUpList reads the cached rows into four parallel lists (link, title, msg, thumb) that
 * share indices, and binds title and thumb to the list adapter. When the table is empty it starts
 * one background download of the feed. getData fills the lists, and onPostExecute writes each
 * entry to the table and calls fillUpList again to read them back. pd also serves as the marker
 * that this download has already started.
 */
package com.drasaria.jainacharya;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListActivity extends ListActivity {
    private LinkedList<String> mListItems;	
	LazyAdapter adapter;
	AppDatabase db;
	String response="";
	ProgressDialog pd;
	/**
	 * The four lists grow together, so index i in each refers to the same video; the click handler
	 * depends on that.
	 */
	ArrayList<String> msg=new ArrayList<String>();
	ArrayList<String> title=new ArrayList<String>();
	ArrayList<String> thumb=new ArrayList<String>();
	ArrayList<String> link=new ArrayList<String>();
	String[] mStringArray;

	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_refresh);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		fillUpList();
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View view, int index, long arg3) {
				// List positions are the indices into link.
				Intent intent=new Intent(Intent.ACTION_VIEW);
				Log.e("VideoListActivity",link.get(index));
				//for youtube
				intent.setData(Uri.parse("https://www.youtube.com/watch?v="+link.get(index)));
				intent.putExtra("force_fullscreen",true);
				startActivity(intent);
			}
		});
	}

	private void fillUpList() {
		
		db = new AppDatabase(getApplicationContext());
		Cursor c;
		try {
			
			db.open();
			c = db.fetchAllAlerts(AppDatabase.Youtube_table,AppDatabase.Youtube_Int);
			if (c != null) {
				if (c.getCount() > 0) {

					// Cleared first so the second call, after the download, does not append
					// duplicates.
					msg.clear();
					title.clear();
					thumb.clear();
					link.clear();
					c.moveToFirst();
					// Columns 1, 2, 3 and 5 are read; loadExtData stores link, title, msg, an
					// empty string and thumb in that order.
					for(int i=0;i<c.getCount();i++){
						link.add(c.getString(1));
						title.add(c.getString(2));
						msg.add(c.getString(3));
						thumb.add(c.getString(5));
						c.moveToNext();
					}
				}else if(pd==null){
					// The fetch is asynchronous, so the adapter below is first set with the
					// current lists. fillUpList runs again once the rows are stored. Only this
					// screen's first fetch starts here, so a feed that stores nothing does not
					// start another.
					loadExtData();
				}
					// Reached whether or not there were rows; with none, the adapter gets whatever
					// the lists hold, which is empty at first.
					c.close();
					adapter=new LazyAdapter(getApplicationContext(), title,thumb,"");
					setListAdapter(adapter);

			}
	
		} catch (Exception e) {
			Log.e("VideoListActivity", "Error "+e.getMessage());
		}finally{
			db.close();
		}

	}
	private void loadExtData() {
	    // Offline, nothing is fetched and the list stays empty without a message.
	    if (Global.isNetworkConnected(getApplicationContext())) {
		new AsyncTask<Void, Void, Void>() {
			
			
				@Override
				protected void onPreExecute() {
				pd=ProgressDialog.show(VideoListActivity.this, "Please Wait", "Loading Video List...",true);
				}
			
				@Override
				protected Void doInBackground(Void... params) {
					getData();
					return null;
				}
			
				@Override
				protected void onPostExecute(Void result) {
					
					// Each index becomes one row, with the database opened and closed per insert.
					// An empty download writes nothing, so the next fillUpList finds the table
					// still empty.
					for(int i=0;i<link.size();i++){
						String u_ids=link.get(i);
						String titles=title.get(i);
						String msgs=msg.get(i);
						String thumbs=thumb.get(i);
						
						String[] values = { u_ids,titles,msgs,"",thumbs };
						
						db = new AppDatabase(getApplicationContext());
						db.open();
						db.createAlert(AppDatabase.Youtube_table, AppDatabase.Youtube_Int, values);
						db.close();
					}

					// pd stays non-null after dismiss, which stops fillUpList from starting
					// another download.
					pd.dismiss();
					// Re-reading from the table rebuilds the lists from the stored rows and sets a
					// new adapter.
					fillUpList();
			
			
			}

		}.execute();
	    }
	}
	/**
	 * Runs on the background thread and fills the four lists from the feed. Any exception is
	 * printed and leaves the lists empty.
	 */
	public void getData(){
	    		
	    		HttpClient httpclient = new DefaultHttpClient();
	            // Forces HTTP/1.1 for the request.
	            httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
	            HttpGet request = new HttpGet(Global.Feed_Url);
	            try {
	                HttpResponse response = httpclient.execute(request);
	                HttpEntity resEntity = response.getEntity();
	                // The entity body can be read only once, so it is kept in a string.
	                String _response=EntityUtils.toString(resEntity); // content will be consume only once
	                JSONObject jobj = new JSONObject(_response);
	                JSONObject data = jobj.getJSONObject("data");
	                JSONArray items = data.getJSONArray("items");
	                // Calling removeAll with the list itself empties it, dropping anything left
	                // from the earlier table read.
	                title.removeAll(title);
	                msg.removeAll(msg);
	                link.removeAll(link);
	                thumb.removeAll(thumb);
	                for (int i =0;i<items.length();i++){
	                	JSONObject item = items.getJSONObject(i);
	                    String title1 = item.getString("title");
	                    title.add(title1);
	                    Log.w("VideoListActivity", "Title "+ title1);
	                    Log.e("VideoListActivity", "Mobile Link "+item.getString("id"));
	                    link.add(item.getString("id"));
	                    // Id, title and thumbnail are required. A missing one throws, and the
	                    // outer catch empties every list, so one bad item discards the whole feed.
	                    String thumbUrl = item.getJSONObject("thumbnail").getString("sqDefault");
	                    thumb.add(thumbUrl);
	                    // player link is optional
	                    try{
	                    	// An item without a player link gets an empty msg entry.
	                    	String url = item.getJSONObject("player").getString("default");
	                    	msg.add(url);
	                    }catch(JSONException ex){
	                    	msg.add("");
	                    }
	                    
	               }
	                
	            }catch(Exception e)
	            {
	            	e.printStackTrace();
	            	// Clearing all four keeps them the same length after a partial parse.
	            	title.clear();
	            	msg.clear();
	            	link.clear();
	            	thumb.clear();
	            }
	            // Runs after success or failure to release the client's connections.
	            httpclient.getConnectionManager().shutdown();

	    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go home
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
