/*
 * Handles push messages. Each one is written as a row to the notification table and announced by a
 * broadcast with DISPLAY_MESSAGE_ACTION. When pref_notif_status is on or unset, it is also posted
 * as a notification that opens the NEWS list for type 3 and the Tap screen otherwise.
 * Registration, unregistration and errors are only logged, and only in debug builds.
 */
package com.drasaria.jainacharya;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives push messages: stores each one in tbl_notification, broadcasts it to open screens and,
 * while notifications are switched on in the settings, shows a notification.
 */
public class GCMIntentService extends GCMBaseIntentService {

	static final String DISPLAY_MESSAGE_ACTION = "com.drasaria.jainacharya.DISPLAY_MESSAGE";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Global.debug("GCMIntentService", "Device registered: " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Global.debug("GCMIntentService", "Device unregistered: " + registrationId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Global.debug("GCMIntentService", "Received error: " + errorId);
	}

	/**
	 * The extras are named after the tbl_notification columns; date is in epoch milliseconds.
	 * Type 1 is a Tap message, type 3 NEWS.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// Concatenation turns a missing type into the text "null", which is not "3", so such a
		// message opens TapActivity.
		String type = "" + intent.getStringExtra("type");
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		String[] values = { intent.getStringExtra("s_id"), type, title, message,
				intent.getStringExtra("image"), intent.getStringExtra("date"), intent.getStringExtra("msg_by") };
		AppDatabase db = new AppDatabase(context.getApplicationContext());
		// The database is opened and closed around the single insert, so each message uses its own
		// connection.
		db.open();
		db.createAlert(AppDatabase.Notification_table, AppDatabase.Notification_Int, values);
		db.close();

		context.sendBroadcast(new Intent(DISPLAY_MESSAGE_ACTION).putExtra("message", message));

		if (Global.getPreferenceBoolean(context, "pref_notif_status", true)) {
			Class<?> screen = type.equals("3") ? NEWSListActivity.class : TapActivity.class;
			PendingIntent pending = PendingIntent.getActivity(context, 0,
					new Intent(context, screen), PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.news)
					.setContentTitle(title)
					.setContentText(message)
					.setContentIntent(pending)
					.setAutoCancel(true)
					.build();
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 0 makes each new notification replace the one shown before, so only the
			// latest message stays in the tray.
			nm.notify(0, notification);
		}
	}
}
