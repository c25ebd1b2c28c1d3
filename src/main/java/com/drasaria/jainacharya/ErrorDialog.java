package com.drasaria.jainacharya;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialog with a title, an optional icon and an OK button. The listener hears once that the
 * dialog was closed, by OK or by Back.
 */
public class ErrorDialog {

	public interface OnCloseListener {
		void OnClose();
	}

	public static void show(Context context, String title, String message, int iconRes) {
		show(context, title, message, iconRes, null);
	}

	public static void show(Context context, String title, String message, OnCloseListener listener) {
		show(context, title, message, 0, listener);
	}

	/**
	 * iconRes 0 shows no icon; listener may be null.
	 */
	public static void show(Context context, String title, String message, int iconRes,
			final OnCloseListener listener) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle(title);
		ab.setMessage(message);
		if (iconRes != 0) {
			ab.setIcon(iconRes);
		}
		ab.setPositiveButton("OK", null);
		AlertDialog dialog = ab.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.OnClose();
				}
			}
		});
		dialog.show();
	}
}
