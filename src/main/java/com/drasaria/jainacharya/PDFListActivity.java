/*
 * Lists the downloadable files of one type and keeps a local copy of that list in sync with a
 * server. onCreate reads the type from the "PDF_TYPE" extra. On the first launch for that type,
 * which a preference flag tracks, it fetches from the server, and it always fills the list from
 * the AppDatabase PDF table rows of that type. matchData, run on first launch or from the refresh
 * menu item, posts the type on an AsyncTask, replaces the type's rows with the returned JSON
 * "data" array and reloads the list. A tap opens ViewPDFActivity with the link and title stored at
 * the tapped index of the parallel lists.
 */
package com.drasaria.jainacharya;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PDFListActivity extends Activity {

	ListView lstPDF;
	LazyImageLoader imageLoader;

	ImageAdapter adapter;

	/**
	 * Parallel lists: index i of id, title, pdf_link and pdf_date describe the same row;
	 * fillUpList fills them in step, and the click handler reads pdf_link and title by list
	 * position.
	 */
	ArrayList<String> id = new ArrayList<String>();
	ArrayList<String> s_id = new ArrayList<String>();
	ArrayList<String> title = new ArrayList<String>();
	ArrayList<String> pdf_link = new ArrayList<String>();
	ArrayList<String> pdf_date = new ArrayList<String>();

	ProgressDialog dialog;
	JSONObject jsonObj;
	int serverResponseCode = 0;
	String response = "";

	JSONArray products = null;

	/**
	 * Ends up holding column 1 of the last row fillUpList reads, which is the first row of the
	 * query's order.
	 */
	int max_id = 0;

	/**
	 * True while the list shows only the placeholder row, so taps on that row are ignored instead
	 * of indexing into the lists.
	 */
	Boolean isEmpty = true;

	int selectedIndex = 0;

	String mType ="1";
	String mTitle = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_list);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			mType = extras.getString("PDF_TYPE");
		}

		// Types 1, 2 and 4 each pick a title, an icon and their own first-run preference key; any
		// other value leaves mTitle empty and skips the first-time fetch.
		if (mType.equals("1")) {
			mTitle = getString(R.string.activity_samvasaran);
			this.getActionBar().setIcon(R.drawable.chaturmas);
			// load the list from the server only the first time
			if (!Global.getPreferenceBoolean(getApplicationContext(),
					"pref_pdf", false)) {
				matchData();
				Global.setPreferenceBoolean(getApplicationContext(),
						"pref_pdf", true);
			}

		} else if (mType.equals("2")) {
			mTitle = getString(R.string.activity_magazines);
			this.getActionBar().setIcon(R.drawable.magazin);
			
			if (!Global.getPreferenceBoolean(getApplicationContext(),
					"pref_magazine", false)) {
				matchData();
				Global.setPreferenceBoolean(getApplicationContext(),
						"pref_magazine", true);
			}
		} else if (mType.equals("4")) {
			mTitle = getString(R.string.activity_a_i_chaturmas);
			this.getActionBar().setIcon(R.drawable.chaturmas);
			
			if (!Global.getPreferenceBoolean(getApplicationContext(),
					"pref_a_i_chaturmas", false)) {
				matchData();
				Global.setPreferenceBoolean(getApplicationContext(),
						"pref_a_i_chaturmas", true);
			}
		}

		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setTitle(mTitle);

		lstPDF = (ListView) findViewById(R.id.list_icon);
		imageLoader = new LazyImageLoader(getApplicationContext());
		fillUpList();

		lstPDF.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The placeholder row sits at position 0, so without this check a tap on it would
				// read pdf_link and title that may be empty.
				if (!isEmpty) {
					selectedIndex = position;
					startPDFOpenActivity(position);
				}
			}
		});

	}

	/**
	 * Reads selectedIndex rather than position; the click handler sets the two equal just before
	 * calling.
	 */
	private void startPDFOpenActivity(int position) {
		Intent pdfIntent = new Intent(this, ViewPDFActivity.class);
		pdfIntent.putExtra("PDF_LINK", pdf_link.get(selectedIndex));
		pdfIntent.putExtra("PDF_TITLE", title.get(selectedIndex));
		pdfIntent.putExtra("PDF_TYPE", "" + mType);
		startActivity(pdfIntent);
	}

	private void fillUpList() {
		AppDatabase db = new AppDatabase(getApplicationContext());
		db.open();
		// Rows come back filtered to the current type and sorted by s_id descending.
		Cursor cursor = db.fetchAlertWhere(AppDatabase.PDF_table, AppDatabase.PDF_Int,
				"type=" + mType, "s_id DESC");
		isEmpty = true;
		if (cursor != null) {

			if (cursor.getCount() > 0) {
				isEmpty = false;
				// Walking from the last row backwards reverses the query order, so query rows A,
				// B, C land in the lists as C, B, A.
				cursor.moveToLast();

				// Clearing first keeps repeated calls from piling up entries; when the query
				// returns no rows the lists keep their old contents, but isEmpty stays true so
				// they are never read.
				title.clear();
				pdf_date.clear();

				id.clear();
				pdf_link.clear();

				for (int i = 0; i < cursor.getCount(); i++) {
					// Column indices 1, 3, 4 and 5 assume the column order that
					// AppDatabase.PDF_Int gives the query.
					max_id = cursor.getInt(1);

					id.add(cursor.getString(1));
					title.add(cursor.getString(3));
					pdf_link.add(cursor.getString(4));
					pdf_date.add(cursor.getString(5));

					cursor.moveToPrevious();
				}
			}

			cursor.close();
		}
		db.close();

		if (!isEmpty) {
			adapter = new ImageAdapter(getApplicationContext(), title, pdf_date);
			lstPDF.setAdapter(adapter);
		} else {
			// A one-item placeholder adapter stands in when the table has no rows of this type.
			lstPDF.setAdapter(new ArrayAdapter<String>(this,
					R.layout.simple_list_item_1, new String[] { "No Recent Files Found!" }));
		}
	}

	protected void showDialogs(String mTitle, String mMsg, int resId) {
		ErrorDialog.show(this, mTitle, mMsg, resId,
				new ErrorDialog.OnCloseListener() {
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
		// Refresh always goes to the server, whatever the first-run preference flags say.
		refreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				matchData();
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Without a network connection only a warning dialog is shown, and the list and table stay as
	 * they are.
	 */
	protected void matchData() {
		if (Global.isNetworkConnected(getApplicationContext())) {
			sendExtData(mType);
		} else {
			showDialogs("Warning", "Internet Connection Unavailable",
					R.drawable.warning);
		}
	}

	private void sendExtData(final String pdfType) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// The dialog is kept in a field so onPostExecute can dismiss it on every path.
				dialog = ProgressDialog.show(PDFListActivity.this, "",
						"Updating File List ...", true);
			}

			@Override
			protected Void doInBackground(Void... params) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("type", pdfType);
				response = "";
				try {
					response = Controller.post(Global.PDF_Url, param);
				} catch (IOException e) {
					e.printStackTrace();
				}

				Global.debug("PDFListActivity", "respose " + response);
				return null;
			}

			@Override
			protected void onPostExecute(Void res) {

				// An empty response covers an IOException, since response is set to "" before each
				// post.
				if (!response.equals("")) {

					try {
						jsonObj = new JSONObject(response);

						// A missing "success" key throws JSONException and ends in the catch
						// below.
						int success = jsonObj.getInt("success");

						// Checking for SUCCESS TAG
						if (success == 1) {

							// clear this type's data in table
							clearTypePDF();

							// data/items
							products = jsonObj.getJSONArray("data");

							// clear arrays
							title.removeAll(title);
							s_id.removeAll(s_id);
							pdf_link.removeAll(pdf_link);

							AppDatabase db = new AppDatabase(
									getApplicationContext());
							db.open();

							// clearTypePDF has already deleted this type's rows, so this second
							// delete only matters if rows were added since.
							db.cleanPDFTable(mType);

							// looping through All Products
							for (int i = 0; i < products.length(); i++) {
								// A missing key in any item throws JSONException; the catch then
								// reloads the list from whatever rows were inserted before the
								// failing item.
								JSONObject c = products.getJSONObject(i);

								// Storing each json item in variable
								String s_id = c.getString("s_id");
								String title = c.getString("title");
								String type = c.getString("type");
								String file_name = c
										.getString("file_name");
								String p_date = c.getString("date");

								// inserting into sqlite table
								String[] values = new String[] { s_id, type,
										title, file_name, p_date };

								// The values go in the order s_id, type, title, file_name, date,
								// which createAlert matches against the PDF_Int columns.
								db.createAlert(AppDatabase.PDF_table,
										AppDatabase.PDF_Int, values);
							}
							db.close();
							dialog.dismiss();
							// Rebuilds the lists and adapter from the table rather than from the
							// JSON, so the screen shows exactly what was stored.
							fillUpList();

						} else {
							PDFListActivity.this.showDialogs("Files Update", "" + jsonObj.getString("msg"),
									R.drawable.warning);
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						PDFListActivity.this.showDialogs("Files Update",
								"Unknown Error, Please Try Again!.",
								R.drawable.warning);
						fillUpList();
					}
				} else {
					PDFListActivity.this.showDialogs("Files Update",
							"Unknown Error, Please Check Internet Connection!.",
							R.drawable.warning);
					if (dialog != null) {
						dialog.dismiss();
					}
				}

				// The JSONException path dismisses nothing itself, so this call closes the dialog
				// there; on the other paths it has already been dismissed.
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		}.execute();
	}

	protected void clearTypePDF() {
		AppDatabase db = new AppDatabase(getApplicationContext());
		db.open();
		db.cleanPDFTable(mType);
		try {
			// Blocks the calling thread for two seconds; when called from onPostExecute that is
			// the main thread.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		db.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Navigates to the parent activity that the manifest declares for this activity.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
