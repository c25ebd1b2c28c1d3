/*
 * Checks the Panchang screen by the drawable resource each button was given. It opens on today's
 * weekday and the day periods, then switches weekday and day/night and checks the period images.
 */
package com.drasaria.jainacharya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.Calendar;

import org.junit.Test;

/**
 * Today's choghadiya, and the weekday and day/night tabs.
 */
public class PanchangTest extends AppTestSupport {

	/**
	 * Returns the resource id the view's background drawable was created from, as recorded by its
	 * shadow.
	 */
	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void panchangOpensOnTodayAndSwitchesDayAndNight() {
		PanchangActivity panchang = open(PanchangActivity.class);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so minus 1 gives 0 to 6, matching the
		// Sun to Sat order of days.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		View[] days = { panchang.btnSun, panchang.btnMon, panchang.btnTue, panchang.btnWed, panchang.btnThu,
				panchang.btnFri, panchang.btnSat };
		for (int d = 0; d < 7; d++) {
			assertEquals(d == today ? R.drawable.day_sel : R.drawable.day, background(days[d]));
		}
		assertEquals(R.drawable.day_night_sel, background(panchang.btnDay));
		assertEquals(panchang.getString(R.string.ch_d_pr1), panchang.txt_pr1.getText().toString());
		// The eighth period image comes from today's row of Global.choghadiya_day.
		assertEquals(Global.choghadiya_day[today][7], background(panchang.imgb_pr8));

		click(panchang.btnSun);
		assertEquals(R.drawable.ch_udveg, background(panchang.imgb_pr1));
		assertEquals(R.drawable.ch_amrit, background(panchang.imgb_pr4));

		click(panchang.btnNight);
		// Day and Night switch backgrounds, with only the chosen one getting day_night_sel.
		assertEquals(R.drawable.day_night_sel, background(panchang.btnNight));
		assertEquals(R.drawable.day_night, background(panchang.btnDay));
		assertEquals(panchang.getString(R.string.ch_n_pr1), panchang.txt_pr1.getText().toString());
		assertEquals(R.drawable.ch_shubh, background(panchang.imgb_pr1));

		click(panchang.btnSat);
		assertEquals(R.drawable.day_sel, background(panchang.btnSat));
		assertEquals(R.drawable.ch_labh, background(panchang.imgb_pr1));
		assertEquals(R.drawable.ch_udveg, background(panchang.imgb_pr2));
	}
}
