/*
 * Stand-in for a phone: it runs the app under Robolectric for a user's script (stubs/start).
 * This part prints what the screen shows.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** One print of the screen: the top activity, its dialogs and what happened on the phone since the last print. */
final class Screen {
	private static int toastsSeen;
	private static final Set<Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());

	private final Device device;
	private final PrintStream out;

	Screen(Device device) {
		this.device = device;
		this.out = device.out;
	}

	void print() {
		Device.Entry top = device.top();
		if (top == null) {
			out.println("== (no activity: the app has closed)");
		} else {
			Activity a = top.activity;
			ActionBar bar = a.getActionBar();
			String head = "== " + a.getClass().getSimpleName();
			if (bar != null && bar.isShowing()) {
				head += " " + q(bar.getTitle()) + (bar.getSubtitle() != null ? " / " + q(bar.getSubtitle()) : "");
			}
			out.println(head);
			Menu menu = shadowOf(a).getOptionsMenu();
			StringBuilder items = new StringBuilder();
			for (int i = 0; menu != null && i < menu.size(); i++) {
				if (menu.getItem(i).isVisible()) {
					items.append(" @").append(idName(a, menu.getItem(i).getItemId())).append(' ').append(q(menu.getItem(i).getTitle()));
				}
			}
			if (items.length() > 0) {
				out.println("  menu" + items);
			}
			walk(a.findViewById(android.R.id.content), "  ");
			List<Dialog> dialogs = device.dialogs();
			for (int i = dialogs.size() - 1; i >= 0; i--) {
				out.println("  dialog:");
				walk(dialogs.get(i).getWindow().getDecorView(), "    ");
			}
		}
		happenings();
	}

	/** Toasts, SMS, notifications and intents that left the app, each once. */
	private void happenings() {
		List<Toast> toasts = shadowOf(device.app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			out.println("  toast " + q(ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text")));
		}
		for (String sms : PhoneShadows.Sms.sent) {
			out.println("  " + sms);
		}
		PhoneShadows.Sms.sent.clear();
		NotificationManager nm = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (notificationsSeen.add(n)) {
				Intent opens = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
				out.println("  notification " + q(n.extras.getCharSequence(Notification.EXTRA_TITLE)) + " "
						+ q(n.extras.getCharSequence(Notification.EXTRA_TEXT))
						+ (opens != null && opens.getComponent() != null ? " opens " + opens.getComponent().getShortClassName() : ""));
			}
		}
		for (String e : device.events) {
			out.println("  " + e);
		}
		device.events.clear();
	}

	private void walk(View v, String indent) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(v) == null ? "" : "@" + idName(v) + " ";
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
			out.println(indent + (v instanceof GridView ? "grid " : "list ") + id + "(" + count + (count == 1 ? " row)" : " rows)"));
			for (int i = 0; i < count; i++) {
				out.println(indent + "  row " + i + ": " + rowText(row(list, i)));
			}
			return;
		} else if (v instanceof MapView) {
			GoogleMap map = ((MapView) v).getMap();
			out.println(indent + "map " + id + "camera " + ll(map.getCameraTarget()) + " zoom " + map.getCameraZoom());
			for (Marker m : map.getMarkers()) {
				out.println(indent + "  marker " + (m.getTitle() == null ? "" : q(m.getTitle()) + " ") + "at " + ll(m.getPosition()) + (m.isDraggable() ? " draggable" : ""));
			}
			return;
		} else if (v instanceof WebView) {
			out.println(indent + "web " + id + shadowOf((WebView) v).getLastLoadedUrl());
			return;
		} else if (v instanceof DatePicker) {
			DatePicker p = (DatePicker) v;
			out.println(indent + "date picker " + id + String.format("%04d-%02d-%02d", p.getYear(), p.getMonth() + 1, p.getDayOfMonth()));
			return;
		} else if (v instanceof ViewPager) {
			ViewPager pager = (ViewPager) v;
			int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
			out.println(indent + "pager " + id + "page " + pager.getCurrentItem() + " of " + count + " (0-" + (count - 1) + ")");
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				// Only the page the pager has scrolled to is on the screen.
				if (Math.abs(page.getLeft() - pager.getScrollX()) < Math.max(1, pager.getWidth() / 2)) {
					walk(page, indent + "  ");
				}
			}
			return;
		} else if (v instanceof TextView) {
			String line = describe((TextView) v);
			if (line != null) {
				out.println(indent + line + (image(v) == null ? "" : " " + image(v)));
			}
		} else if (v instanceof ImageView && image(v) != null) {
			out.println(indent + "image " + id + image(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			walk(((ViewGroup) v).getChildAt(i), indent);
		}
	}

	private static String describe(TextView t) {
		String id = idName(t) == null ? "" : "@" + idName(t) + " ";
		String text = t.getText().toString();
		String line;
		if (t instanceof EditText) {
			line = "field " + id + q(text) + (text.isEmpty() && t.getHint() != null ? " hint " + q(t.getHint()) : "");
		} else if (t instanceof CompoundButton) {
			line = "toggle " + id + q(text) + (((CompoundButton) t).isChecked() ? " on" : " off");
		} else if (t instanceof Button) {
			line = "button " + id + q(text);
		} else if (text.trim().isEmpty()) {
			return null;
		} else {
			line = "text " + id + q(text);
		}
		if (t.getError() != null) {
			line += " error " + q(t.getError());
		}
		return t.isEnabled() ? line : line + " (disabled)";
	}

	/** The texts and pictures of a list row, joined by " | ". */
	private static String rowText(View v) {
		List<String> parts = new ArrayList<String>();
		if (v instanceof TextView && !((TextView) v).getText().toString().trim().isEmpty()) {
			parts.add(q(((TextView) v).getText()));
		} else if (v instanceof ImageView && image(v) != null) {
			parts.add("image " + image(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View child = ((ViewGroup) v).getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && !rowText(child).isEmpty()) {
				parts.add(rowText(child));
			}
		}
		return String.join(" | ", parts);
	}

	/**
	 * What a picture shows: the address it was loaded from, else the drawable the app set on it,
	 * and a background the app set (by resource, as the app marks choices); null for none.
	 */
	private static String image(View v) {
		String shows = v instanceof ImageView ? Images.address((ImageView) v) : null;
		int src = v instanceof ImageView ? (Integer) ReflectionHelpers.getField(v, "mResource") : 0;
		int bg = ReflectionHelpers.getField(v, "mBackgroundResource");
		if (shows == null && src != 0) {
			shows = "drawable " + v.getResources().getResourceEntryName(src);
		}
		if (bg != 0) {
			shows = (shows == null ? "" : shows + " ") + "background " + v.getResources().getResourceEntryName(bg);
		}
		return shows;
	}

	/** Row i of the list: the laid-out row when it is on the screen, else a new one from the adapter. */
	static View row(AdapterView<?> list, int i) {
		int shown = i - list.getFirstVisiblePosition();
		if (shown >= 0 && shown < list.getChildCount()) {
			return list.getChildAt(shown);
		}
		return list.getAdapter().getView(i, null, list);
	}

	static String idName(View v) {
		return idName(v.getContext(), v.getId());
	}

	static String idName(Context c, int id) {
		if (id == View.NO_ID || id == 0) {
			return null;
		}
		try {
			return c.getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Action, data, type, target and extras of an intent, extras sorted by key. */
	static String describe(Intent i) {
		StringBuilder sb = new StringBuilder(i.getAction() + (i.getData() != null ? " " + i.getData() : "")
				+ (i.getType() != null ? " type " + i.getType() : "")
				+ (i.getComponent() != null ? " to " + i.getComponent().flattenToShortString() : ""));
		Bundle extras = i.getExtras();
		for (String key : extras == null ? new TreeSet<String>() : new TreeSet<String>(extras.keySet())) {
			Object value = extras.get(key);
			sb.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : q(value));
		}
		return sb.toString();
	}

	static String q(Object s) {
		return s == null ? "null" : "\"" + s.toString().replace("\\", "\\\\").replace("\n", "\\n").replace("\t", "\\t").replace("\"", "\\\"") + "\"";
	}

	private static String ll(LatLng p) {
		return p.latitude + "," + p.longitude;
	}
}
