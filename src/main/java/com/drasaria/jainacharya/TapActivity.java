/*
 * Shows the newest type-1 row of the notification table on one screen: its title, message, a
 * formatted date and an optional image fetched from the server directory. onCreate binds the views
 * before fillUpList runs, because fillUpList writes straight into them. The refresh menu item
 * calls fillUpList again to re-read the table. When no row comes back, the title is cleared and a
 * fixed string resource is shown in its place. The action bar home button navigates up to the
 * parent activity.
 */
package com.drasaria.jainacharya;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The String fields keep the last row read, so a refresh overwrites them; date starts empty.
 */
public class TapActivity extends Activity {
	
	TextView txtTitle, txtMsg, txtDate;
	String  date="", title, msg,imageLink;
	ImageView imgLink;
	DisplayImageOptions options;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tap);
		// Must run before fillUpList, which sets text on these views.
		setContent();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		fillUpList();
	}

		private void setContent() {
			txtTitle=(TextView) findViewById(R.id.txt_title);
			txtMsg=(TextView) findViewById(R.id.txt_msg);
			txtDate=(TextView) findViewById(R.id.txt_camp_from_date);
			imgLink=(ImageView) findViewById(R.id.tap_image);
	}

		/**
		 * Opens the database for one query and closes it at the end on each path, so each refresh
		 * opens a fresh connection.
		 */
		private void fillUpList() {
			AppDatabase db = new AppDatabase(getApplicationContext());
			Cursor c;
			db.open();
			// Filters on type=1 and orders by sr_no, newest first. The limit " 0,1" keeps at most
			// one row: offset 0, count 1.
			c = db.fetchAlertWhereLimit(AppDatabase.Notification_table,AppDatabase.Notification_Int,"type=1","sr_no DESC", " 0,1");
			if (c != null) {
				if (c.getCount() > 0) {

					c.moveToFirst();
					
						// Columns 3 to 6 are read by position: title, message, image path and a
						// timestamp.
						title=c.getString(3);
						msg=c.getString(4);
						imageLink=c.getString(5);
						// The long is taken as milliseconds since the epoch and formatted in the
						// device time zone, since the format sets no zone; in a UTC+5:30 zone, 0
						// shows as 1970-01-01 05:30:00.
						long d=c.getLong(6);
	                    SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
	                    date = sdfDateTime.format(new Date(d));
					
						txtTitle.setText(title);
						txtMsg.setText(msg);
						txtDate.setText("Date: "+date);
						// A null or empty image path skips the download, leaving the ImageView and
						// the progress bar as they were.
						if (imageLink != null && !imageLink.equals("")) {
							final ProgressBar progBar = (ProgressBar) findViewById(R.id.loading);

				    		// Initialize ImageLoader with configuration.
						    BaseActivity.imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
						    // The stored path is relative; it is appended to the server directory
						    // constant to form the full address.
						    BaseActivity.imageLoader.displayImage(Global.Seva_Server_DIR + imageLink, imgLink, options, new SimpleImageLoadingListener() {
						        @Override
						        public void onLoadingStarted(String imageUri, View view) {
						            progBar.setVisibility(View.VISIBLE);
						        }
						        @Override
						        public void onLoadingFailed(String imageUri, View view,
						                FailReason failReason) {
						            String message = null;
						            // Each of the five known failure types maps to a short text
						            // for the toast; the progress bar is hidden after either
						            // outcome.
						            switch (failReason.getType()) {
						            case IO_ERROR:
						                message = "Input/Output error";
						                break;
						            case DECODING_ERROR:
						                message = "Image can't be decoded";
						                break;
						            case NETWORK_DENIED:
						                message = "Downloads are denied";
						                break;
						            case OUT_OF_MEMORY:
						                message = "Out Of Memory error";
						                break;
						            case UNKNOWN:
						                message = "Unknown error";
						                break;
								default:
									break;
						            }
					                Toast.makeText(TapActivity.this, message,Toast.LENGTH_SHORT).show();
						            progBar.setVisibility(View.GONE);
						        }
						    	        @Override
						    	        public void onLoadingComplete(String imageUri, View view,
						    	                Bitmap loadedImage) {
						    	        	progBar.setVisibility(View.GONE);
						    	        	
						    	        }
						    	    });
						}
					
				}else{
					// Same empty-state text as when the query returns no cursor.
					txtTitle.setText("");
					txtMsg.setText(getString(R.string.no_tap));
				}
					// Closed only inside the non-null branch, since there is nothing to close
					// otherwise.
					c.close();
				}else{
					txtTitle.setText("");
					txtMsg.setText(getString(R.string.no_tap));
				}
					db.close();

		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.activity_news, menu);
			MenuItem refreshItem = menu.findItem(R.id.refresh);
			// The refresh item re-runs the whole load, so the newest row is read again and its
			// image reloads if present.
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
	         // Home in the action bar goes to the declared parent activity rather than only
	         // finishing.
	         case android.R.id.home:
	             // app icon in action bar clicked; go home
	             NavUtils.navigateUpFromSameTask(this);
	             return true;
	         default:
	             return super.onOptionsItemSelected(item);
	         }
	     }

}
