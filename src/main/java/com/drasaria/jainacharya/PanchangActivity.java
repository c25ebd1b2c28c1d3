/*
 * Shows a table of eight periods for one weekday, either the day half or the night half. Each
 * period has a caption string and a background image from Global.choghadiya_day or
 * Global.choghadiya_night, indexed [weekday][period]. Two ints hold all state: day (0 = Sunday to
 * 6 = Saturday) and dn (0 = day, 1 = night). onCreate binds views, attaches one shared click
 * listener, sets day from today's date and draws the screen. Each later click changes one int,
 * then redraws the highlighted buttons and the table.
 */
package com.drasaria.jainacharya;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

public class PanchangActivity extends Activity {

	Button btnSun, btnMon, btnTue, btnWed, btnThu, btnFri, btnSat;
	Button btnDay, btnNight;

	/**
	 * Weekday index 0..6 starting at Sunday, used as the first index into the choghadiya arrays.
	 */
	int day = 0;
	/**
	 * 0 selects the day captions and table, 1 the night ones; other values leave the table
	 * unchanged.
	 */
	int dn = 0;
	
	/**
	 * Eight caption views, txt_pr1 to txt_pr8, bound to txt_ch_cap_1 to txt_ch_cap_8.
	 */
	TextView txt_pr1, txt_pr2, txt_pr3, txt_pr4, txt_pr5, txt_pr6, txt_pr7,
			txt_pr8;

	/**
	 * Image buttons for the eight periods; only their backgrounds are set here.
	 */
	ImageButton imgb_pr1, imgb_pr2, imgb_pr3, imgb_pr4, imgb_pr5, imgb_pr6,
			imgb_pr7, imgb_pr8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panchang);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		// findViewElements must run first, because each later call dereferences the view fields;
		// getTime must come before setDayUI and loadUI so they use today's index.
		findViewElements();
		setOnClickListener();
		getTime();
		setDNBtnUI();
		setDayUI();
		loadUI();
	}

	private void getTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0..6;
		// Wednesday, 4, becomes 3 and selects btnWed.
		day = cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * Gives exactly one weekday button the day_sel background and the rest day; a day outside 0..6
	 * changes nothing.
	 */
	private void setDayUI() {
		if (day == 0) {
			btnSun.setBackgroundResource(R.drawable.day_sel);
			btnMon.setBackgroundResource(R.drawable.day);
			btnTue.setBackgroundResource(R.drawable.day);
			btnWed.setBackgroundResource(R.drawable.day);
			btnThu.setBackgroundResource(R.drawable.day);
			btnFri.setBackgroundResource(R.drawable.day);
			btnSat.setBackgroundResource(R.drawable.day);

		} else if (day == 1) {
			btnSun.setBackgroundResource(R.drawable.day);
			btnMon.setBackgroundResource(R.drawable.day_sel);
			btnTue.setBackgroundResource(R.drawable.day);
			btnWed.setBackgroundResource(R.drawable.day);
			btnThu.setBackgroundResource(R.drawable.day);
			btnFri.setBackgroundResource(R.drawable.day);
			btnSat.setBackgroundResource(R.drawable.day);

		} else if (day == 2) {
			btnSun.setBackgroundResource(R.drawable.day);
			btnMon.setBackgroundResource(R.drawable.day);
			btnTue.setBackgroundResource(R.drawable.day_sel);
			btnWed.setBackgroundResource(R.drawable.day);
			btnThu.setBackgroundResource(R.drawable.day);
			btnFri.setBackgroundResource(R.drawable.day);
			btnSat.setBackgroundResource(R.drawable.day);

		} else if (day == 3) {
			btnSun.setBackgroundResource(R.drawable.day);
			btnMon.setBackgroundResource(R.drawable.day);
			btnTue.setBackgroundResource(R.drawable.day);
			btnWed.setBackgroundResource(R.drawable.day_sel);
			btnThu.setBackgroundResource(R.drawable.day);
			btnFri.setBackgroundResource(R.drawable.day);
			btnSat.setBackgroundResource(R.drawable.day);

		} else if (day == 4) {
			btnSun.setBackgroundResource(R.drawable.day);
			btnMon.setBackgroundResource(R.drawable.day);
			btnTue.setBackgroundResource(R.drawable.day);
			btnWed.setBackgroundResource(R.drawable.day);
			btnThu.setBackgroundResource(R.drawable.day_sel);
			btnFri.setBackgroundResource(R.drawable.day);
			btnSat.setBackgroundResource(R.drawable.day);

		} else if (day == 5) {
			btnSun.setBackgroundResource(R.drawable.day);
			btnMon.setBackgroundResource(R.drawable.day);
			btnTue.setBackgroundResource(R.drawable.day);
			btnWed.setBackgroundResource(R.drawable.day);
			btnThu.setBackgroundResource(R.drawable.day);
			btnFri.setBackgroundResource(R.drawable.day_sel);
			btnSat.setBackgroundResource(R.drawable.day);

		} else if (day == 6) {
			btnSun.setBackgroundResource(R.drawable.day);
			btnMon.setBackgroundResource(R.drawable.day);
			btnTue.setBackgroundResource(R.drawable.day);
			btnWed.setBackgroundResource(R.drawable.day);
			btnThu.setBackgroundResource(R.drawable.day);
			btnFri.setBackgroundResource(R.drawable.day);
			btnSat.setBackgroundResource(R.drawable.day_sel);
		}
	}

	/**
	 * Compares the clicked view by reference with each button field, so the fields must hold the
	 * same objects the listener was attached to.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Day and night clicks redraw only the day/night pair, and weekday clicks only the
			// weekday row; both then reload the table with the new state.
			if (v == btnDay) {
				dn = 0;
				setDNBtnUI();
				loadUI();
			} else if (v == btnNight) {
				dn = 1;
				setDNBtnUI();
				loadUI();
			} else if (v == btnSun) {
				day = 0;
				setDayUI();
				loadUI();
			} else if (v == btnMon) {
				day = 1;
				setDayUI();
				loadUI();
			} else if (v == btnTue) {
				day = 2;
				setDayUI();
				loadUI();
			} else if (v == btnWed) {
				day = 3;
				setDayUI();
				loadUI();
			} else if (v == btnThu) {
				day = 4;
				setDayUI();
				loadUI();
			} else if (v == btnFri) {
				day = 5;
				setDayUI();
				loadUI();
			} else if (v == btnSat) {
				day = 6;
				setDayUI();
				loadUI();
			}
		}
	};

	/**
	 * Uses one listener for all nine buttons, so a new button needs both a branch in clickListener
	 * and a line here.
	 */
	private void setOnClickListener() {
		btnDay.setOnClickListener(clickListener);
		btnNight.setOnClickListener(clickListener);

		btnSun.setOnClickListener(clickListener);
		btnMon.setOnClickListener(clickListener);
		btnTue.setOnClickListener(clickListener);
		btnWed.setOnClickListener(clickListener);
		btnThu.setOnClickListener(clickListener);
		btnFri.setOnClickListener(clickListener);
		btnSat.setOnClickListener(clickListener);
	}

	private void findViewElements() {
		btnSun = (Button) findViewById(R.id.btn_sun);
		btnMon = (Button) findViewById(R.id.btn_mon);
		btnTue = (Button) findViewById(R.id.btn_tue);
		btnWed = (Button) findViewById(R.id.btn_wed);
		btnThu = (Button) findViewById(R.id.btn_thu);
		btnFri = (Button) findViewById(R.id.btn_fri);
		btnSat = (Button) findViewById(R.id.btn_sat);

		btnDay = (Button) findViewById(R.id.btn_day);
		btnNight = (Button) findViewById(R.id.btn_night);

		txt_pr1 = (TextView) findViewById(R.id.txt_ch_cap_1);
		txt_pr2 = (TextView) findViewById(R.id.txt_ch_cap_2);
		txt_pr3 = (TextView) findViewById(R.id.txt_ch_cap_3);
		txt_pr4 = (TextView) findViewById(R.id.txt_ch_cap_4);
		txt_pr5 = (TextView) findViewById(R.id.txt_ch_cap_5);
		txt_pr6 = (TextView) findViewById(R.id.txt_ch_cap_6);
		txt_pr7 = (TextView) findViewById(R.id.txt_ch_cap_7);
		txt_pr8 = (TextView) findViewById(R.id.txt_ch_cap_8);

		imgb_pr1 = (ImageButton) findViewById(R.id.img_ch_1);
		imgb_pr2 = (ImageButton) findViewById(R.id.img_ch_2);
		imgb_pr3 = (ImageButton) findViewById(R.id.img_ch_3);
		imgb_pr4 = (ImageButton) findViewById(R.id.img_ch_4);
		imgb_pr5 = (ImageButton) findViewById(R.id.img_ch_5);
		imgb_pr6 = (ImageButton) findViewById(R.id.img_ch_6);
		imgb_pr7 = (ImageButton) findViewById(R.id.img_ch_7);
		imgb_pr8 = (ImageButton) findViewById(R.id.img_ch_8);
	}

	/**
	 * Highlights whichever of the day and night buttons matches dn and resets the other.
	 */
	protected void setDNBtnUI() {
		if (dn == 0) {
			btnDay.setBackgroundResource(R.drawable.day_night_sel);
			btnNight.setBackgroundResource(R.drawable.day_night);

		} else if (dn == 1) {
			btnDay.setBackgroundResource(R.drawable.day_night);
			btnNight.setBackgroundResource(R.drawable.day_night_sel);

		}
	}

	/**
	 * Captions depend only on dn, and images on both dn and day; for example, Tuesday night (day
	 * 2, dn 1) uses choghadiya_night[2][0] to [2][7].
	 */
	protected void loadUI() {
		if (dn == 0) {
			txt_pr1.setText(getString(R.string.ch_d_pr1));
			txt_pr2.setText(getString(R.string.ch_d_pr2));
			txt_pr3.setText(getString(R.string.ch_d_pr3));
			txt_pr4.setText(getString(R.string.ch_d_pr4));
			txt_pr5.setText(getString(R.string.ch_d_pr5));
			txt_pr6.setText(getString(R.string.ch_d_pr6));
			txt_pr7.setText(getString(R.string.ch_d_pr7));
			txt_pr8.setText(getString(R.string.ch_d_pr8));

			// Needs at least seven rows of at least eight entries in each table, or these lookups
			// throw ArrayIndexOutOfBoundsException.
			imgb_pr1.setBackgroundResource(Global.choghadiya_day[day][0]);
			imgb_pr2.setBackgroundResource(Global.choghadiya_day[day][1]);
			imgb_pr3.setBackgroundResource(Global.choghadiya_day[day][2]);
			imgb_pr4.setBackgroundResource(Global.choghadiya_day[day][3]);
			imgb_pr5.setBackgroundResource(Global.choghadiya_day[day][4]);
			imgb_pr6.setBackgroundResource(Global.choghadiya_day[day][5]);
			imgb_pr7.setBackgroundResource(Global.choghadiya_day[day][6]);
			imgb_pr8.setBackgroundResource(Global.choghadiya_day[day][7]);

		} else if (dn == 1) {
			txt_pr1.setText(getString(R.string.ch_n_pr1));
			txt_pr2.setText(getString(R.string.ch_n_pr2));
			txt_pr3.setText(getString(R.string.ch_n_pr3));
			txt_pr4.setText(getString(R.string.ch_n_pr4));
			txt_pr5.setText(getString(R.string.ch_n_pr5));
			txt_pr6.setText(getString(R.string.ch_n_pr6));
			txt_pr7.setText(getString(R.string.ch_n_pr7));
			txt_pr8.setText(getString(R.string.ch_n_pr8));
			
			imgb_pr1.setBackgroundResource(Global.choghadiya_night[day][0]);
			imgb_pr2.setBackgroundResource(Global.choghadiya_night[day][1]);
			imgb_pr3.setBackgroundResource(Global.choghadiya_night[day][2]);
			imgb_pr4.setBackgroundResource(Global.choghadiya_night[day][3]);
			imgb_pr5.setBackgroundResource(Global.choghadiya_night[day][4]);
			imgb_pr6.setBackgroundResource(Global.choghadiya_night[day][5]);
			imgb_pr7.setBackgroundResource(Global.choghadiya_night[day][6]);
			imgb_pr8.setBackgroundResource(Global.choghadiya_night[day][7]);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; super.onKeyDown is never called, and false is returned for
		// every key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return false;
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
