/*
 * Shows the books stored in the local database as a list and refreshes them from the server.
 * onCreate loads the stored rows through fillUpList, and on the first launch only it also calls
 * matchData, which the refresh menu item calls too. matchData starts sendExtData when a network is
 * present. Its background step posts type 1 to the books URL, and its UI step wipes the table,
 * inserts each returned product and calls fillUpList again. The lists title, pages, price, desc
 * and image_link are shared by position between fillUpList, the adapter and showBookDesc, so one
 * index means the same book in all of them.
 */
package com.drasaria.jainacharya;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooksListActivity extends Activity {

	ListView lstBooks;

	ArrayList<String> id = new ArrayList<String>();

	ArrayList<String> s_id = new ArrayList<String>();
	/**
	 * Index i of each of these lists holds one field of the same book, in the order fillUpList
	 * reads the rows. The adapter is given these same list objects.
	 */
	ArrayList<String> title = new ArrayList<String>();
	ArrayList<String> desc = new ArrayList<String>();
	ArrayList<String> price = new ArrayList<String>();
	ArrayList<String> image_link = new ArrayList<String>();
	ArrayList<String> pages = new ArrayList<String>();

	boolean isEmpty = true;
	String paths = "";

	int data_count = 0, serverResponseCode = 0;
	String response = "";
	TextView txtHint;
	ProgressDialog dialog;
	JSONObject jsonObj;
	JSONArray products = null;

	/**
	 * Stays 0 when fillUpList loads no rows, and the click listener relies on that to ignore taps.
	 */
	int max_id = 0;
	LazyImageLoader imageLoader;
	Dialog mDialog;
	LazyAdapterBooks adapter;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seva_upload);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		lstBooks = (ListView) findViewById(R.id.lst_seva);
		txtHint = (TextView) findViewById(R.id.txt_hint);
		txtHint.setText("Books Written & Audited by Acharya Bhagvan");

		imageLoader = new LazyImageLoader(getApplicationContext());

		fillUpList();

		lstBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no rows the list shows only a placeholder entry, and the data lists have
				// nothing at that position, so the dialog is skipped.
				if (max_id != 0) {
					showBookDesc(position);
				}
			}
		});

		// The flag is set as soon as matchData returns, before the request finishes, so later
		// launches skip the automatic fetch whatever its outcome. The refresh menu item still
		// fetches.
		if (!Global.getPreferenceBoolean(getApplicationContext(),
				"pref_app_books", false)) {
			matchData();
			Global.setPreferenceBoolean(getApplicationContext(),
					"pref_app_books", true);
		}

	}

	/**
	 * position must be a valid index into the data lists. List clicks meet this because the
	 * adapter was built from those same lists. The thumbnail URL is Global.Books_Image_Url
	 * followed by the stored image link, with R.drawable.books shown as the placeholder.
	 */
	public void showBookDesc(int position) {
		Global.debug("Books Activity", "Position" + position);
		mDialog = new Dialog(this);
		// requestFeature has to run before setContentView, or the window throws.
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(true);
		mDialog.setContentView(R.layout.dialog_book);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mDialog.show();

		Window win = mDialog.getWindow();

		Button btnOk = (Button) win.findViewById(R.id.btn_ok);

		TextView txtTitle = (TextView) win.findViewById(R.id.dialog_title);
		TextView txtPages = (TextView) win.findViewById(R.id.txt_book_pages);
		TextView txtPrice = (TextView) win.findViewById(R.id.txt_book_price);
		TextView txtDesc = (TextView) win.findViewById(R.id.txt_book_desc);
		ImageView imgBookThumb = (ImageView) win
				.findViewById(R.id.img_book_thumb);

		txtTitle.setText("" + title.get(position));
		txtPages.setText("" + pages.get(position));
		txtPrice.setText("" + price.get(position));
		txtDesc.setText("" + desc.get(position));
		imageLoader.DisplayImage(Global.Books_Image_Url
				+ image_link.get(position), imgBookThumb,
				R.drawable.books);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

	}

	@SuppressWarnings("deprecation")
	private void fillUpList() {

		// column indexes in the books table
		final int ID = 1;
		// ID and S_ID read the same column. Each index is one more than the position of that field
		// in the values array that sendExtData inserts; for example, title is values[2] and column
		// 3.
		final int S_ID = 1;
		final int TITLE = 3;
		final int DESC = 7;
		final int IMG_LINK = 4;
		final int PAGES = 5;
		final int PRICES = 6;

		AppDatabase db = new AppDatabase(getApplicationContext());
		db.open();
		// Reads only rows with type 1, ordered from highest to lowest s_id.
		Cursor cursor = db.fetchAlertWhere(AppDatabase.Books_table, AppDatabase.Books_Int,
				"type=1", "s_id DESC");
		isEmpty = true;
		max_id = 0;

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				data_count = cursor.getCount();
				isEmpty = false;
				// Rows are read from last to first, so the lists end up lowest s_id first. With
				// rows whose s_id is 30, 20 and 10, the lists hold 10, 20, 30. max_id is
				// overwritten on every pass, so it ends with column 1 of the first row in query
				// order.
				cursor.moveToLast();

				// The lists are cleared only when rows exist. With an empty result the old entries
				// stay, but the placeholder adapter is shown and max_id is 0.
				price.clear();
				title.clear();
				id.clear();
				desc.clear();
				image_link.clear();
				pages.clear();

				for (int i = 0; i < cursor.getCount(); i++) {

					max_id = cursor.getInt(ID);
					id.add(cursor.getString(S_ID));
					title.add(cursor.getString(TITLE));
					image_link.add(cursor.getString(IMG_LINK));
					pages.add(cursor.getString(PAGES));
					price.add(cursor.getString(PRICES));
					desc.add(cursor.getString(DESC));
					cursor.moveToPrevious();
				}
			}
			cursor.close();

		}

		db.close();

		if (!isEmpty) {
			adapter = new LazyAdapterBooks(getApplicationContext(),
					title, image_link, price, pages,
					Global.Books_Image_Url);
			lstBooks.setAdapter(adapter);
		} else {
			lstBooks.setAdapter(new ArrayAdapter<String>(this,
					R.layout.simple_list_item_1,
					new String[] { "No Recent Tap Found!" }));
		}
	}

	/**
	 * The close listener only logs, so the activity stays open after the dialog.
	 */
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
		// Refresh fetches regardless of the first-launch preference.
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
			sendExtData("1");
		} else {
			showDialogs("Warning", "Internet Connection Unavailable",
					R.drawable.warning);
		}

	}

	private void sendExtData(final String type) {

		// The reply travels through the response field, not the task's return value.
		// doInBackground writes it, and onPostExecute reads it on the UI thread.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// The progress dialog is kept in a field so every branch of onPostExecute can
				// dismiss it.
				dialog = ProgressDialog.show(BooksListActivity.this, "",
						"Updating Books Settings...", true);

			}

			@Override
			protected Void doInBackground(Void... pParams) {
				Map<String, String> param = new HashMap<String, String>();
				// The only caller passes "1", which matches the type=1 filter in fillUpList.
				param.put("type", type);

				// On IOException, response stays "", which leads to the error dialog.
				response = "";
				try {
					response = Controller.post(Global.Books_Url, param);

				} catch (IOException e) {
					e.printStackTrace();
				}

				Global.debug("BooksListActivity", "respose "+response);

				return null;
			}

			@Override
			protected void onPostExecute(Void res) {

				if (!response.equals("")) {
					try {
						jsonObj = new JSONObject(response);

						if (jsonObj.getInt("success") == 1) {
							// The table is wiped only when success is 1, so a failed reply keeps
							// the stored books. If a product lacks a field, getString throws after
							// the wipe. Only the products inserted before it remain, and the list
							// is reloaded with them.
							clearBookData();

							products = jsonObj.getJSONArray("data");
							// Passing a list to its own removeAll empties it before the products
							// are reloaded.
							title.removeAll(title);
							s_id.removeAll(s_id);
							desc.removeAll(desc);
							price.removeAll(price);
							pages.removeAll(pages);
							image_link.removeAll(image_link);

							for (int i = 0; i < products.length(); i++) {
								JSONObject c = products.getJSONObject(i);

								String s_id = c.getString("s_id");
								String name = c.getString("title");
								String type = c.getString("btype");
								String imgLink = c.getString("is_image");
								String mPages = c.getString("pages");
								String mPrice = c.getString("price");
								String mDesc = c.getString("description");

								String values[] = { s_id, type, name, imgLink,
										mPages, mPrice, mDesc };

								// A connection is opened and closed for each product.
								AppDatabase db = new AppDatabase(
										getApplicationContext());
								db.open();
								db.createAlert(AppDatabase.Books_table, AppDatabase.Books_Int,
										values);
								db.close();

							}

							dialog.dismiss();
							txtHint.setText("Books Image Uploaded Successfully.");

							// Rebuilds the lists and a new adapter from the database, so the
							// screen shows exactly what was stored.
							fillUpList();

						} else {
							showDialogs(
									"Books Update",
									""
											+ jsonObj
													.getString("msg"),
									R.drawable.warning);

							txtHint.setText(jsonObj
									.getString("msg"));

							if (dialog != null) {
								dialog.dismiss();
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
						showDialogs("Books Update",
								"Unknown Error, Please Try Again!.",
								R.drawable.warning);
						// If the reply fails to parse or lacks success, nothing was wiped, and the
						// reload shows the stored books unchanged.
						fillUpList();
					}

				} else {
					showDialogs("Books Update",
							"Unknown Error, Please Check Internet Connection!.",
							R.drawable.warning);
					if (dialog != null) {
						dialog.dismiss();
					}
				}

				// The JSONException branch does not dismiss the progress dialog, so this check
				// closes it there. In the other branches it repeats an earlier dismiss.
				if (dialog != null) {
					dialog.dismiss();
				}
			}

		}.execute();

	}

	/**
	 * Empties the books table, then blocks the calling thread for 2000 ms before closing. Called
	 * from onPostExecute, this is the UI thread while the progress dialog is up.
	 */
	protected void clearBookData() {

		AppDatabase db = new AppDatabase(getApplicationContext());
		db.open();
		db.cleanTable(AppDatabase.Books_Int);
		try {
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
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
