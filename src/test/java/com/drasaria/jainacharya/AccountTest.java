/*
 * Drives the account screens under Robolectric against the test server. It covers the menu that
 * redirects until an email is saved, sign-up and login that pass through TempActivity for a
 * result, and the field checks on each form. It also covers failed and incomplete server replies,
 * logout from settings and profile editing. Preferences are read back through the application
 * context to check what each flow stored.
 */
package com.drasaria.jainacharya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Start, sign-up, login, settings with logout, and profile editing.
 */
public class AccountTest extends AppTestSupport {

	/**
	 * Default shared preferences are per application, so values written here are the ones the
	 * activities read.
	 */
	final Context context = RuntimeEnvironment.getApplication();

	void register(String email) {
		// The query is sent ready-made, so the plus sign is written as %2B and the server receives
		// +919811111111.
		assertTrue(Global.sendToServer(Global.Register_Url, "name=Sunita&email=" + email
				+ "&regId=r&mobile=%2B919811111111&city=Ujjain&occupation=Doctor").contains("\"success\":1"));
	}

	void logIn(String email) {
		// Only the saved email is set. GridMenuActivity treats a non-empty one as logged in, with
		// no server call.
		Global.setPreferenceString(context, "pref_ag_email", email);
	}

	@Test
	public void launcherShowsLoginUntilSomeoneIsLoggedIn() {
		GridMenuActivity menu = open(GridMenuActivity.class);
		assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// With no email, the menu starts login and finishes itself.
		assertTrue(menu.isFinishing());

		logIn("a@jain.example");
		menu = open(GridMenuActivity.class);
		assertFalse(menu.isFinishing());
		// Fifteen rows: positions 0 to 13 open screens and 14 opens settings.
		assertEquals(15, menu.grdMenu.getAdapter().getCount());
	}

	@Test
	public void signUpRegistersOnTheServerAndOpensTheMenu() {
		SignupActivity signup = open(SignupActivity.class);
		type(signup, R.id.edt_name, "Ramesh");
		type(signup, R.id.edt_email, "ramesh@jain.example");
		type(signup, R.id.edt_mobile, "+919812345678");
		type(signup, R.id.edt_city, "Indore");
		type(signup, R.id.edt_occupation, "Teacher");
		click(signup, R.id.btn_signup);

		// Robolectric records the started TempActivity instead of running it, so the test opens it
		// with the same intent.
		IntentForResult started = shadowOf(signup).getNextStartedActivityForResult();
		TempActivity temp = open(TempActivity.class, started.intent);
		assertTrue(temp.isFinishing());
		// TempActivity finishes with result 1 after a successful sign-up, having stored the city
		// and the registration id.
		assertEquals(1, shadowOf(temp).getResultCode());
		assertEquals("Indore", Global.getPreferenceString(context, "pref_ag_city", ""));
		assertEquals(GCMRegistrar.getRegistrationId(context), Global.getPreferenceString(context, "pref_gcm_reg_id", ""));

		// Handing result 1 back to sign-up makes it open the menu.
		shadowOf(signup).receiveResult(started.intent, 1, null);
		assertEquals(GridMenuActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());

		// The same email a second time is refused by the server.
		temp = open(TempActivity.class, started.intent);
		// The reused intent carries the same email, so the server reports it as already registered
		// and the result stays RESULT_CANCELED.
		assertEquals("Signup Error: Registration Failed : Email already registered", alertText());
		closeAlert();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(temp).getResultCode());
	}

	@Test
	public void signUpChecksEachFieldInTurn() {
		SignupActivity signup = open(SignupActivity.class);
		// Checks stop at the first bad field. Each step fixes one field and breaks the next; for
		// example, the mobile number below is the valid one with a digit dropped.
		type(signup, R.id.edt_name, "Ra");
		click(signup, R.id.btn_signup);
		assertNotNull(error(signup, R.id.edt_name));

		type(signup, R.id.edt_name, "Ramesh");
		type(signup, R.id.edt_email, "ramesh@jain");
		click(signup, R.id.btn_signup);
		assertNotNull(error(signup, R.id.edt_email));

		type(signup, R.id.edt_email, "ramesh@jain.example");
		type(signup, R.id.edt_mobile, "+91981234567");
		click(signup, R.id.btn_signup);
		assertNotNull(error(signup, R.id.edt_mobile));

		type(signup, R.id.edt_mobile, "+919812345678");
		type(signup, R.id.edt_city, "In");
		click(signup, R.id.btn_signup);
		assertNotNull(error(signup, R.id.edt_city));
		assertNull(shadowOf(signup).getNextStartedActivity());
	}

	@Test
	public void signUpOpenedOfflineWorksOnceTheNetworkIsBack() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes Global.isNetworkConnected false while the screen is created.
		shadowOf(cm).setActiveNetworkInfo(null);
		SignupActivity signup = open(SignupActivity.class);
		// The network returns before the click. The occupation field is left empty, yet the form
		// still goes on to TempActivity.
		shadowOf(cm).setActiveNetworkInfo(network);
		type(signup, R.id.edt_name, "Ramesh");
		type(signup, R.id.edt_email, "ramesh@jain.example");
		type(signup, R.id.edt_mobile, "+919812345678");
		type(signup, R.id.edt_city, "Indore");
		click(signup, R.id.btn_signup);
		assertEquals(TempActivity.class.getName(),
				shadowOf(signup).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void loginChecksTheEmailAndTheServerAnswer() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.edt_email, "not an email");
		click(login, R.id.btn_login);
		// An address without @ is refused before any request is made.
		assertNotNull(error(login, R.id.edt_email));
		assertNull(shadowOf(login).getNextStartedActivityForResult());

		type(login, R.id.edt_email, "nobody@jain.example");
		click(login, R.id.btn_login);
		TempActivity temp = open(TempActivity.class, shadowOf(login).getNextStartedActivityForResult().intent);
		// An unregistered email gets a failure from the server, and the dialog shows it after the
		// fixed prefix.
		assertTrue(alertText().startsWith("Login Error: Login Failed : "));
		closeAlert();
		assertTrue(temp.isFinishing());

		register("sunita@jain.example");
		type(login, R.id.edt_email, "sunita@jain.example");
		click(login, R.id.btn_login);
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		temp = open(TempActivity.class, started.intent);
		assertEquals(1, shadowOf(temp).getResultCode());
		// Name and city come from the profile in the server's login reply, as registered by
		// register above.
		assertEquals("Sunita", Global.getPreferenceString(context, "pref_ag_name", ""));
		assertEquals("Ujjain", Global.getPreferenceString(context, "pref_ag_city", ""));

		shadowOf(login).receiveResult(started.intent, 1, null);
		assertEquals(GridMenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginWithoutAnAnswerShowsTheUnknownError() {
		// The port is kept so the restarted server is reachable at the same address as before.
		int port = server.port();
		server.stop();
		try {
			Intent intent = new Intent(context, TempActivity.class)
					.putExtra("ActivityFrom", "LOGIN").putExtra("email", "sunita@jain.example");
			GCMRegistrar.register(context, "sender");
			open(TempActivity.class, intent);
			// With nothing listening, the request fails and the dialog shows the unknown-error
			// text instead of a server message.
			assertEquals("Login Error: Unknown error. Login Failed!", alertText());
		} finally {
			server = startServer(port);
		}
	}

	@Test
	public void loginAnsweredWithoutTheProfileShowsTheUnknownError() throws IOException {
		// A success flag with no profile fields is treated like a failed login.
		serverAnswers("{\"success\":1}");
		GCMRegistrar.register(context, "sender");
		TempActivity temp = open(TempActivity.class, new Intent(context, TempActivity.class)
				.putExtra("ActivityFrom", "LOGIN").putExtra("email", "sunita@jain.example"));
		assertEquals("Login Error: Unknown error. Login Failed!", alertText());
		closeAlert();
		assertTrue(temp.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(temp).getResultCode());
	}

	@Test
	public void logoutClearsTheProfileAndReturnsToLogin() {
		logIn("a@jain.example");
		Global.setPreferenceString(context, "pref_ag_name", "Asha");
		GCMRegistrar.register(context, "sender");
		GridMenuActivity menu = open(GridMenuActivity.class);
		// Row 14 opens settings for a result.
		row(menu.grdMenu, 14);
		IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, started.intent).setup();
		SettingActivity settings = controller.get();
		// Edit profile on top and back: Android takes the result at finish, not what onStop sets.
		click(settings, R.id.btn_editprofile);
		// The settings screen goes to the background and comes back, as when the edit screen is
		// opened over it and then closed.
		controller.pause().stop().restart().resume();

		click(settings, R.id.btn_log_out);
		assertTrue(settings.isFinishing());
		// Logout finishes settings with result 0 after clearing the saved email and name and the
		// push registration id.
		assertEquals(0, shadowOf(settings).getResultCode());
		assertEquals("", Global.getPreferenceString(context, "pref_ag_email", "x"));
		assertEquals("", Global.getPreferenceString(context, "pref_ag_name", "x"));
		assertEquals("", GCMRegistrar.getRegistrationId(context));

		// Result 0 reaching the menu sends it to login, as onActivityResult checks.
		shadowOf(menu).receiveResult(started.intent, 0, null);
		assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void editProfileSavesWhatTheServerAccepts() {
		register("meena@jain.example");
		logIn("meena@jain.example");
		EditProfileActivity edit = open(EditProfileActivity.class);
		type(edit, R.id.edt_name, "Meena");
		type(edit, R.id.edt_mobile, "9822222222");
		type(edit, R.id.edt_city, "Surat");
		click(edit, R.id.btn_Update);
		assertEquals("Success: Profile Updated", alertText());
		assertEquals("Surat", Global.getPreferenceString(context, "pref_ag_city", ""));
		closeAlert();
		assertTrue(edit.isFinishing());

		// The login reply now carries the new city, showing that the server stored the edit and
		// not only the preference.
		assertTrue(Global.sendToServer(Global.Login_Url, "email=meena@jain.example&regId=r").contains("\"city\":\"Surat\""));
	}

	@Test
	public void editProfileChecksFieldsAndShowsTheServerError() {
		logIn("stranger@jain.example");
		EditProfileActivity edit = open(EditProfileActivity.class);
		type(edit, R.id.edt_name, "Me");
		click(edit, R.id.btn_Update);
		assertNotNull(error(edit, R.id.edt_name));

		type(edit, R.id.edt_name, "Meena");
		// Unlike sign-up, the edit screen refuses the +91 form; the bare ten digits pass below.
		type(edit, R.id.edt_mobile, "+919822222222");
		click(edit, R.id.btn_Update);
		assertNotNull(error(edit, R.id.edt_mobile));

		type(edit, R.id.edt_mobile, "9822222222");
		type(edit, R.id.edt_city, "");
		click(edit, R.id.btn_Update);
		assertNotNull(error(edit, R.id.edt_city));
		// Field errors stop the update before any request, so no dialog is open.
		assertNull(alert());

		type(edit, R.id.edt_city, "Surat");
		click(edit, R.id.btn_Update);
		assertTrue(alertText().startsWith("Error: "));
		// The server refuses the unregistered account, so the city preference stays unset.
		assertEquals("", Global.getPreferenceString(context, "pref_ag_city", ""));
	}
}
