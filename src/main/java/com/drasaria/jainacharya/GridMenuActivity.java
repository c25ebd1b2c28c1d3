/*
 * Acts as the entry screen. With no saved pref_ag_email it hands over to LoginActivity and closes;
 * otherwise it shows the grid and opens one screen per tapped position. Settings opens for a
 * result, and a result of 0 from it sends the user back to login.
 */
package com.drasaria.jainacharya;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

/**
 * The app's main window. It sends a user who is not logged in to LoginActivity, and otherwise shows
 * the top-level screens as a grid, in the order of R.array.grid_menu.
 */
public class GridMenuActivity extends Activity {

	static final int REQUEST_SETTINGS = 1;
	GridView grdMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty saved email means nobody is logged in; returning before setContentView leaves
		// grdMenu null.
		if (Global.getPreferenceString(getApplicationContext(), "pref_ag_email", "").equals("")) {
			showLogin();
			return;
		}
		setContentView(R.layout.activity_grid_menu);
		grdMenu = (GridView) findViewById(R.id.grid_menu);
		grdMenu.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.grid_menu)));
		grdMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openScreen(position);
			}
		});
	}

	private void openScreen(int position) {
		Intent intent;
		// Cases follow the row order of R.array.grid_menu; 14 and any higher position fall to
		// settings.
		switch (position) {
		case 0: intent = new Intent(this, AboutusActivity.class); break;
		// Three rows share AudioListActivity and differ only in the FROM extra.
		case 1: intent = new Intent(this, AudioListActivity.class).putExtra("FROM", "1"); break;
		case 2: intent = new Intent(this, AudioListActivity.class).putExtra("FROM", "2"); break;
		case 3: intent = new Intent(this, AudioListActivity.class).putExtra("FROM", "3"); break;
		case 4: intent = new Intent(this, VideoListActivity.class); break;
		case 5: intent = new Intent(this, BooksListActivity.class); break;
		case 6: intent = new Intent(this, CampsListActivity.class); break;
		case 7: intent = new Intent(this, ChaturmasActivity.class); break;
		case 8: intent = new Intent(this, PDFListActivity.class).putExtra("PDF_TYPE", "2"); break;
		case 9: intent = new Intent(this, NEWSListActivity.class); break;
		case 10: intent = new Intent(this, TapActivity.class); break;
		case 11: intent = new Intent(this, PanchangActivity.class); break;
		case 12: intent = new Intent(this, PictureGridActivity.class); break;
		case 13: intent = new Intent(this, TrustActivity.class); break;
		default:
			// SettingActivity answers 0 after a logout.
			startActivityForResult(new Intent(this, SettingActivity.class), REQUEST_SETTINGS);
			return;
		}
		startActivity(intent);
	}

	private void showLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing removes this menu from the back stack, so Back from login does not return to
		// it.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0 equals Activity.RESULT_CANCELED, the result an activity reports when none was set.
		// Leaving settings that way therefore also leads to login.
		if (requestCode == REQUEST_SETTINGS && resultCode == 0) {
			showLogin();
		}
	}
}
