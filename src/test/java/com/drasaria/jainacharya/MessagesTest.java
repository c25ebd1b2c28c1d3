/*
 * Feeds push intents straight into GCMIntentService.onHandleIntent. It then checks the effects
 * through the app database's tbl_notification rows, the broadcast, the notification and the
 * screens that read those rows. Pushes made in a test stay stored, so later screens in that test
 * list them. NEWS shows only type "3" messages and Tap shows the newest type "1" message. Each
 * push() carries the same date, image and sender, so ordering and display checks depend on s_id
 * and push order.
 */
package com.drasaria.jainacharya;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages, the NEWS list, one message with its comments, and Tap.
 */
public class MessagesTest extends AppTestSupport {

	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The date extra is epoch milliseconds in text; it comes back as a long from column 6 of the
	 * stored row.
	 */
	void push(String sId, String type, String title, String message) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("s_id", sId)
				.putExtra("type", type).putExtra("title", title).putExtra("message", message)
				.putExtra("image", "seva1.png").putExtra("date", "1700000000000").putExtra("msg_by", "Sangh");
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(intent);
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void pushIsStoredBroadcastAndNotifiedWhileTheToggleIsOn() {
		push("11", "3", "Pravachan today", "At 9 in the hall");
		Cursor c = new AppDatabase(context).open().fetchAlertWhere("tbl_notification", 3, "s_id=11", null);
		assertEquals("Pravachan today", c.getString(3));
		assertEquals(1700000000000L, c.getLong(6));
		Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.drasaria.jainacharya.DISPLAY_MESSAGE", broadcast.getAction());
		assertEquals("At 9 in the hall", broadcast.getStringExtra("message"));
		assertEquals(1, notifications().size());
		// The notification's content intent opens the NEWS list.
		assertEquals(NEWSListActivity.class.getName(), shadowOf(notifications().get(0).contentIntent)
				.getSavedIntent().getComponent().getClassName());

		SettingActivity settings = open(SettingActivity.class);
		// Tapping the toggle turns pref_notif_status off, and the read defaults to true when the
		// preference is unset.
		click(settings, R.id.tgl_btn_notifn);
		assertFalse(Global.getPreferenceBoolean(context, "pref_notif_status", true));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Notifications are cleared first, so a count of 0 proves this push posted nothing while
		// its row is still stored.
		push("12", "1", "Tap", "Quiet");
		assertEquals(0, notifications().size());
		assertEquals(1, new AppDatabase(context).open().fetchAlertWhere("tbl_notification", 3, "s_id=12", null).getCount());
	}

	@Test
	public void newsListsTypeThreeNewestFirstAndOpensTheMessage() {
		NEWSListActivity empty = open(NEWSListActivity.class);
		// With no rows, the adapter still gives one placeholder row at position 0.
		assertEquals("No Recent NEWS Found!", text(empty.lstSeva.getAdapter().getView(0, null, empty.lstSeva)));

		push("21", "3", "Older news", "First");
		push("23", "1", "A tap", "Not news");
		push("22", "3", "Newer news", "Second");
		NEWSListActivity news = open(NEWSListActivity.class);
		ListView list = news.lstSeva;
		// Two rows, because the type "1" push is filtered out. With equal dates, row 0 is the last
		// pushed, s_id 22.
		assertEquals(2, list.getCount());
		assertEquals("Newer news", text(list.getAdapter().getView(0, null, list).findViewById(R.id.text)));

		row(list, 1);
		Intent intent = shadowOf(news).getNextStartedActivity();
		assertEquals(ViewSevaMessageActivity.class.getName(), intent.getComponent().getClassName());
		// SEL_INDEX carries the row's s_id: row 1 is "Older news", s_id 21.
		assertEquals(21, intent.getIntExtra("SEL_INDEX", 0));
		assertEquals("NEWS", intent.getStringExtra("TITLE"));
	}

	@Test
	public void messageViewShowsThePostAndItsCommentsAndTakesNewOnes() throws IOException {
		push("5031", "3", "Samvatsari", "Michhami Dukkadam");
		Global.setPreferenceString(context, "pref_ag_name", "Asha");
		Intent intent = new Intent(context, ViewSevaMessageActivity.class).putExtra("SEL_INDEX", 5031)
				.putExtra("TITLE", "NEWS").putExtra("SUBTITLE", "NEWS on Jain");
		ViewSevaMessageActivity view = open(ViewSevaMessageActivity.class, intent);
		assertEquals("Samvatsari", text(view.txtTitle));
		assertEquals("Michhami Dukkadam", text(view.txtDesc));
		assertEquals("Posted By: Sangh", text(view.txtPostBy));
		assertEquals(Global.getdate(1700000000000L), text(view.txtDate));

		click(view, R.id.btn_comment);
		Dialog add = dialog();
		// OK with an empty comment sets an error and leaves the dialog open.
		click(add.findViewById(R.id.btn_ok));
		assertEquals("Add your comment", ((TextView) add.findViewById(R.id.edt_comment)).getError());
		assertTrue(add.isShowing());
		type(add.getWindow().getDecorView(), R.id.edt_comment, "Jai Jinendra");
		click(add.findViewById(R.id.btn_ok));
		assertFalse(add.isShowing());
		assertEquals(1, view.lstComments.getCount());
		assertEquals("Jai Jinendra", view.comments.get(0));
		// The comment is listed under the name stored in pref_ag_name.
		assertEquals("Asha", view.names.get(0));

		// A comment whose post fails shows the connection error, though the list was loaded before.
		serverAnswers(null);
		click(view, R.id.btn_comment);
		type(dialog().getWindow().getDecorView(), R.id.edt_comment, "Anumodana");
		click(dialog().findViewById(R.id.btn_ok));
		assertTrue(alertText().endsWith(": Unknown Error, Please Check Internet Connection!."));
		closeAlert();
		// The comment whose post failed is not added, so the count stays 1.
		assertEquals(1, view.lstComments.getCount());

		click(view, R.id.btn_share);
		Intent chooser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text is the title, a blank line, the message, then a newline and tab before
		// "Posted By".
		assertEquals("Samvatsari\n\nMichhami Dukkadam\n\t Posted By: Sangh",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		click(view, R.id.btn_delete);
		// Confirming the delete removes the row and finishes the screen.
		click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(view.isFinishing());
		assertEquals(0, new AppDatabase(context).open().fetchAlertWhere("tbl_notification", 3, "s_id=5031", null).getCount());

		// Opened again for the deleted post: an empty screen without the buttons.
		ViewSevaMessageActivity gone = open(ViewSevaMessageActivity.class, intent);
		assertEquals("", text(gone.txtTitle));
		// For the deleted post the title is empty and the button row is hidden.
		assertEquals(View.GONE, gone.linLayButtons.getVisibility());
	}

	@Test
	public void tapShowsOnlyTheNewestTypeOneMessage() {
		TapActivity tap = open(TapActivity.class);
		// With no type "1" message stored, the screen shows the no_tap string.
		assertEquals(context.getString(R.string.no_tap), text(tap.txtMsg));

		push("31", "1", "Old tap", "Earlier");
		push("32", "1", "New tap", "Latest");
		push("33", "3", "News", "Not a tap");
		// Refresh reloads, and s_id 32 wins over 31, while the later type "3" push is ignored.
		menu(tap, R.id.refresh);
		assertEquals("New tap", text(tap.txtTitle));
		assertEquals("Latest", text(tap.txtMsg));
	}
}
