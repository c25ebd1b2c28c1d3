/*
 * Shows locally stored notifications with type 3 as a NEWS list, newest first by sr_no, and opens
 * ViewSevaMessageActivity for a tapped row. fillUpList loads the rows into parallel lists that
 * stay index-aligned, so a row position maps to its s_id. It runs at creation and again from the
 * Refresh menu item. With no rows, a single placeholder row is shown and isEmpty blocks clicks.
 */
package com.drasaria.jainacharya;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class NEWSListActivity extends Activity {
	//lazy adapter to load list and images
	 LazyAdapter_seva adapter; 
	 ListView lstSeva;
	 TextView txtHint;
	/**
	 * Parallel lists indexed by list position; fillUpList fills them together, one entry per
	 * cursor row.
	 */
	ArrayList<Integer> s_id = new ArrayList<Integer>() ;
	ArrayList<String> msg = new ArrayList<String>();
	ArrayList<String> msg_by = new ArrayList<String>();
	ArrayList<String> title = new ArrayList<String>();
	ArrayList<String> type = new ArrayList<String>();
	ArrayList<String> image_link = new ArrayList<String>();
	ArrayList<String> dates = new ArrayList<String>();
	/**
	 * True unless the last fillUpList found at least one row; it gates item clicks so the
	 * placeholder row opens nothing.
	 */
	boolean isEmpty = true;
	
	String paths = "";
	
	int serverResponseCode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		
		getActionBar()
		.setDisplayHomeAsUpEnabled(true);
		
		lstSeva = (ListView) findViewById(R.id.lst_seva);
		txtHint = (TextView) findViewById(R.id.txt_hint);
		
		fillUpList(); //Fill list from the local database.
		
		
		lstSeva.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			//List item click event
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//Show Seva masg Message Info
				
				if(!isEmpty){
			    	Intent in = new Intent().setClass(NEWSListActivity.this, ViewSevaMessageActivity.class);
			    	// Passes the stored id from cursor column 1, not the list position.
			    	in.putExtra("SEL_INDEX", s_id.get(arg2));
			    	in.putExtra("TITLE", "NEWS");
			    	in.putExtra("SUBTITLE", "NEWS on Jain");
			    	startActivity(in);
				}
				}
				
			
		});

		
	}
	private void fillUpList() {	
		AppDatabase db = new AppDatabase(getApplicationContext());
		
		db.open();
		// Reads only type 3 rows, newest sr_no first, which matches the order the adapter
		// displays.
		Cursor cur = db.fetchAlertWhere(AppDatabase.Notification_table, AppDatabase.Notification_Int, "type=3", "sr_no DESC");
		isEmpty = true;
		if(cur != null){
			if(cur.getCount() > 0){
				isEmpty = false;
				cur.moveToFirst();
				// The lists are cleared only when rows exist. With no rows they keep old entries,
				// but isEmpty hides them from clicks.
				s_id.clear();
				type.clear();
				title.clear();
				msg.clear();
				msg_by.clear();
				image_link.clear();
				dates.clear();
				for(int i=0; i<cur.getCount(); i++){
					s_id.add(cur.getInt(1));
					type.add(cur.getString(2));
					title.add(cur.getString(3));
					msg.add(cur.getString(4));
					// Stored image names are relative, so the server directory is prefixed to form
					// the link.
					image_link.add(Global.Seva_Server_DIR + cur.getString(5));
					// Column 6 holds a long time value that Global.getdate turns into display
					// text.
					dates.add(Global.getdate(cur.getLong(6)));
					msg_by.add(cur.getString(7));
					cur.moveToNext();
				}
			}
			cur.close();
		}
		db.close();
		
		
	if(!isEmpty) {
		adapter = new LazyAdapter_seva(getApplicationContext(), title, image_link, msg_by, dates, "");  
    	lstSeva.setAdapter(adapter);
	}else{
		// A one-item placeholder adapter replaces any earlier adapter, so the list never shows
		// stale NEWS after a refresh finds nothing.
		lstSeva.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item_1, new String[] {"No Recent NEWS Found!"}));
	}
		
		
		
	}
	protected void showDialogs(final String mTitle, String mMsg) {
		ErrorDialog.show(this, mTitle, mMsg, new ErrorDialog.OnCloseListener() {
			
			@Override
			public void OnClose() {
				Log.i("DialogsDemo", "Error dialog has been closed!");
				
			}
			
		});
	}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_news, menu);
		
		 MenuItem refreshItem = menu.findItem(R.id.refresh);
		 
		 refreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() { 
		        @Override 
		        public boolean onMenuItemClick(MenuItem item) { 
		        	fillUpList();
		            return true; 
		        } 
		    }); 
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button goes back to the parent activity instead of just finishing.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
