/*
 * Drives the camp screens through the AppTestSupport helpers against the local server. Opening the
 * list downloads the camps, and tapping a row shows a detail dialog whose register button starts
 * CampRegistrationActivity with the camp's name and mobile as extras. A refresh whose reply holds
 * one incomplete camp raises an error alert, yet the complete camp stored before it is still
 * listed. The registration form checks name and then mobile, and only then sends one SMS to the
 * camp's number, shows a toast and finishes.
 */
package com.drasaria.jainacharya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Camps that are not over, their details, and registration by SMS.
 */
public class CampsTest extends AppTestSupport {

	@Test
	public void campsListShowsOnlyCampsNotOverAndLeadsToRegistration() {
		CampsListActivity camps = open(CampsListActivity.class);
		// Only two camps are listed; the date shown below ends in 2099, so a camp is kept while
		// its end date has not passed.
		assertEquals(2, camps.lstCamps.getCount());
		assertEquals("[Dhyan Shivir, Bal Sanskar Shivir]", camps.title.toString());
		// The date line is from_date, " to ", then to_date.
		assertEquals("2015-06-01 to 2099-06-10", camps.dates.get(0));

		row(camps.lstCamps, 1);
		Dialog detail = dialog();
		assertEquals("Bal Sanskar Shivir", ((TextView) detail.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("+919800000004", ((TextView) detail.findViewById(R.id.txt_camp_mobile)).getText().toString());
		click(detail.findViewById(R.id.btn_register));
		Intent register = shadowOf(camps).getNextStartedActivity();
		assertEquals(CampRegistrationActivity.class.getName(), register.getComponent().getClassName());
		assertEquals("Bal Sanskar Shivir", register.getStringExtra("CAMP_NAME"));
		assertEquals("+919800000004", register.getStringExtra("DESTINATION"));
	}

	@Test
	public void aRefreshWithACampMissingAFieldReportsItAndListsWhatWasStored() throws Exception {
		CampsListActivity camps = open(CampsListActivity.class);
		// The second camp carries only s_id and title, so reading it fails after the first camp
		// has been stored.
		serverAnswers("{\"success\":1,\"data\":[{\"s_id\":\"7\",\"title\":\"Navkar Shivir\",\"url\":\"\",\"email\":\"\","
				+ "\"mobile\":\"+919800000007\",\"from_date\":\"2015-01-01\",\"to_date\":\"2099-01-05\",\"description\":\"\"},"
				+ "{\"s_id\":\"8\",\"title\":\"Yuva Shivir\"}]}");
		menu(camps, R.id.refresh);
		assertEquals("Camps Update: Unknown Error, Please Try Again!.", alertText());
		// Only Navkar Shivir is left, so this refresh replaced the two camps listed earlier
		// instead of adding to them.
		assertEquals(1, camps.lstCamps.getCount());
		row(camps.lstCamps, 0);
		assertEquals("Navkar Shivir", ((TextView) dialog().findViewById(R.id.dialog_title)).getText().toString());
	}

	@Test
	public void campRegistrationChecksNameAndMobileThenSendsSmsToTheCamp() {
		CampRegistrationActivity form = open(CampRegistrationActivity.class,
				new Intent().setClassName("com.drasaria.jainacharya", CampRegistrationActivity.class.getName())
						.putExtra("CAMP_NAME", "Dhyan Shivir").putExtra("DESTINATION", "+919800000003"));
		// An empty form puts its first error on the name field.
		click(form, R.id.btn_Submit);
		assertNotNull(error(form, R.id.edt_name));

		type(form, R.id.edt_name, "Kamal");
		type(form, R.id.edt_city, "Jaipur");
		type(form, R.id.edt_mobile, "9833333333");
		// A ten-digit number without the leading + is rejected: the error moves to the mobile
		// field and nothing is sent.
		click(form, R.id.btn_Submit);
		assertNotNull(error(form, R.id.edt_mobile));
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertNull(sms.getLastSentMultipartTextMessageParams());

		type(form, R.id.edt_mobile, "+919833333333");
		click(form, R.id.btn_Submit);
		assertEquals("+919800000003", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		// The parts joined give the fields in order after "Camp Registration:"; the empty address
		// leaves two spaces before "Mobile".
		assertEquals("Camp Registration: Name: Kamal City: Jaipur Address:  Mobile: +919833333333",
				TextUtils.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
		assertEquals("Registration Message Sent.", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
	}
}
