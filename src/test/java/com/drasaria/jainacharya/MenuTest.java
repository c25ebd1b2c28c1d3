/*
 * Robolectric tests that open the app's screens, tap their menu rows, views and form buttons, and
 * check what each action starts or sends. The started() helper pops the next intent from the
 * shadow activity's queue and turns it into a short string, so a test can compare a whole sequence
 * of starts against plain text. The registration tests also use lastSms() to read the last SMS the
 * shadow SmsManager recorded. These tests check both which messages were refused and the exact
 * text of the ones that were sent.
 */
package com.drasaria.jainacharya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The menu and the screens that only lead on: About, Chaturmas, Trust; Up to the parent.
 */
public class MenuTest extends AppTestSupport {

	/**
	 * Gives the component's short class name, plus " key=value" for the first extra key only when
	 * extras exist, e.g. ".AudioListActivity FROM=1". Each call consumes one start, so one must
	 * have happened since the last call.
	 */
	static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		String extras = intent.getExtras() == null ? "" : " " + intent.getExtras().keySet().iterator().next()
				+ "=" + intent.getExtras().get(intent.getExtras().keySet().iterator().next());
		return intent.getComponent().getShortClassName() + extras;
	}

	@Test
	public void menuOpensEveryTopLevelScreen() {
		Global.setPreferenceString(RuntimeEnvironment.getApplication(), "pref_ag_email", "a@jain.example");
		GridMenuActivity menu = open(GridMenuActivity.class);
		String[] expected = { ".AboutusActivity", ".AudioListActivity FROM=1", ".AudioListActivity FROM=2",
				".AudioListActivity FROM=3", ".VideoListActivity", ".BooksListActivity", ".CampsListActivity",
				".ChaturmasActivity", ".PDFListActivity PDF_TYPE=2", ".NEWSListActivity", ".TapActivity",
				".PanchangActivity", ".PictureGridActivity", ".TrustActivity" };
		// Rows 0 to 13 line up with expected by index; each click must start exactly one activity,
		// since started() pops one per row.
		for (int i = 0; i < expected.length; i++) {
			row(menu.grdMenu, i);
			assertEquals(expected[i], started(menu));
		}
		// Row 14 starts its activity for a result, so it is read from the for-result queue, not
		// with started().
		row(menu.grdMenu, 14);
		assertEquals(SettingActivity.class.getName(),
				shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void upGoesToTheParentScreen() {
		Class<?>[][] childAndParent = {
				{ TrustActivity.class, GridMenuActivity.class },
				{ ShravakRegistrationActivity.class, TrustActivity.class },
				{ EditProfileActivity.class, SettingActivity.class },
				{ ChaturmasActivity.class, GridMenuActivity.class },
				{ PanchangActivity.class, GridMenuActivity.class } };
		// For each child, Up must start its parent with FLAG_ACTIVITY_CLEAR_TOP set, and the child
		// must be finishing.
		for (Class<?>[] pair : childAndParent) {
			@SuppressWarnings("unchecked")
			Activity child = open((Class<Activity>) pair[0]);
			shadowOf(child).clickMenuItem(android.R.id.home);
			Intent up = shadowOf(child).getNextStartedActivity();
			assertEquals(pair[1].getName(), up.getComponent().getClassName());
			assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			assertTrue(child.isFinishing());
		}
	}

	@Test
	public void aboutOpensEachLinkInABrowser() {
		AboutusActivity about = open(AboutusActivity.class);
		int[] views = { R.id.txt_web_1, R.id.txt_web_2, R.id.txt_web_youtube, R.id.txt_fb, R.id.txt_twitter,
				R.id.txt_blog, R.id.txt_web_ost };
		int[] links = { R.string.about_web_1, R.string.about_web_2, R.string.about_web_youtube, R.string.about_fb,
				R.string.about_twitter, R.string.about_blog, R.string.about_osource };
		for (int i = 0; i < views.length; i++) {
			click(about, views[i]);
			Intent intent = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("http://" + about.getString(links[i]), intent.getDataString());
		}
	}

	@Test
	public void chaturmasOpensItsTwoListsAndTheMap() {
		ChaturmasActivity chaturmas = open(ChaturmasActivity.class);
		click(chaturmas, R.id.txt_samvasaran);
		// The two Chaturmas lists reuse PDFListActivity, with PDF_TYPE 1 and 4 where the menu used
		// 2.
		assertEquals(".PDFListActivity PDF_TYPE=1", started(chaturmas));
		click(chaturmas, R.id.txt_a_i_chaturmas);
		assertEquals(".PDFListActivity PDF_TYPE=4", started(chaturmas));
		click(chaturmas, R.id.txt_a_i_chat);
		assertEquals(".MapViewActivity", started(chaturmas));
	}

	/**
	 * Returns null when no multipart SMS has been sent yet; the assertNull checks below rely on
	 * that.
	 */
	static ShadowSmsManager.TextMultipartParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}

	@Test
	public void shramanFundNeedsAThousandThenSendsSmsAndPosts() {
		TrustActivity trust = open(TrustActivity.class);
		click(trust, R.id.txt_shraman_sang);
		ShramanRegistratinActivity form = follow(trust, ShramanRegistratinActivity.class);
		type(form, R.id.edt_name, "Kamal Jain");
		click(form, R.id.edt_age);
		DatePickerDialog picker = (DatePickerDialog) dialog();
		// The month is zero-based, so (1980, 2, 7) is 7 March and the field shows day/month/year
		// "07/03/1980".
		picker.updateDate(1980, 2, 7);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("07/03/1980", ((android.widget.EditText) form.findViewById(R.id.edt_age)).getText().toString());
		type(form, R.id.edt_city, "Jaipur");
		type(form, R.id.edt_add, "Gali 2");
		type(form, R.id.edt_mobile, "+919833333333");
		// 999 is one below the 1000 minimum, so the amount field gets an error and no SMS goes
		// out.
		type(form, R.id.edt_ammount, "999");
		click(form, R.id.btn_Submit);
		assertNotNull(error(form, R.id.edt_ammount));
		assertNull(lastSms());
		// More digits than an int holds is refused the same way.
		type(form, R.id.edt_ammount, "99999999999");
		click(form, R.id.btn_Submit);
		assertNotNull(error(form, R.id.edt_ammount));
		assertNull(lastSms());

		// 1000 is the smallest amount that passes.
		type(form, R.id.edt_ammount, "1000");
		click(form, R.id.btn_Submit);
		assertEquals(form.getString(R.string.sms_contact), lastSms().getDestinationAddress());
		// Joins the multipart parts back into one body and checks its tail.
		assertTrue(TextUtils.join("", lastSms().getParts()).endsWith("Mobile: +919833333333 Amount: 1000"));
		assertEquals("Success: Registration Received", alertText());
		closeAlert();
		assertTrue(form.isFinishing());
	}

	@Test
	public void shravakSamitiPostsAndSendsSms() {
		TrustActivity trust = open(TrustActivity.class);
		click(trust, R.id.txt_shravak_samiti);
		ShravakRegistrationActivity form = follow(trust, ShravakRegistrationActivity.class);
		type(form, R.id.edt_name, "Kamal Jain");
		type(form, R.id.edt_age, "07/03/1980");
		type(form, R.id.edt_city, "Jaipur");
		// This number has nine digits after +91 instead of ten, so only the mobile field is
		// refused.
		type(form, R.id.edt_mobile, "+91983333333");
		click(form, R.id.btn_Submit);
		assertNotNull(error(form, R.id.edt_mobile));

		type(form, R.id.edt_mobile, "+919833333333");
		click(form, R.id.btn_Submit);
		// The exact body has name, city and mobile; the age that was typed is not part of it.
		assertEquals("Shravak Samiti Registration Name: Kamal Jain City: Jaipur Mobile: +919833333333",
				TextUtils.join("", lastSms().getParts()));
		assertEquals("Success: Registration Received", alertText());
	}

	@Test
	public void shravakSamitiWithoutAnAnswerShowsAnErrorAndSendsNoSms() throws IOException {
		serverAnswers(null);
		ShravakRegistrationActivity form = open(ShravakRegistrationActivity.class);
		type(form, R.id.edt_name, "Kamal Jain");
		type(form, R.id.edt_age, "07/03/1980");
		type(form, R.id.edt_city, "Jaipur");
		type(form, R.id.edt_mobile, "+919833333333");
		click(form, R.id.btn_Submit);
		assertEquals("Error: Please check internet connection", alertText());
		assertNull(lastSms());
	}
}
