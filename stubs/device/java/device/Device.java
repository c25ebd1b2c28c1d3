/*
 * Stand-in for a phone: it runs the app under Robolectric for a user's script (stubs/start).
 * This part starts the backend stand-in and the app, carries out the script's commands and keeps
 * the activity stack as Android would. Surefire runs it only when asked (-Dtest=Device): its
 * name matches none of the default includes.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.drasaria.jainacharya.AppTestRunner;
import com.drasaria.jainacharya.GCMIntentService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer;

@RunWith(AppTestRunner.class)
@Config(shadows = { PhoneShadows.Navigation.class, PhoneShadows.Geocoding.class, PhoneShadows.Sms.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
	static final String START_GPS = "gps 23.0225 72.5714 Ashram Road, Ahmedabad, Gujarat 380009, India";
	static final long BUSY_LIMIT_MS = 120000;
	static final String COMMANDS = "show, tap TEXT|@id, row N, type @id TEXT, menu @id, up, back, date YYYY-MM-DD, "
			+ "drag LAT LNG, marker TITLE, markertap, swipe N, push key=value..., gps LAT LNG ADDRESS, "
			+ "network on|off, start CLASS [key=value...], shot FILE.png";
	static final String SYNTAX = "show|up|back|markertap|(tap|marker|push) .+|(row|swipe) \\S+|type @\\S+( .*)?|menu @\\S+"
			+ "|date \\d{4}-\\d\\d-\\d\\d|drag \\S+ \\S+|gps \\S+ \\S+ .+|network (on|off)|start \\S+( .*)?|shot \\S+";

	/** A command that cannot be carried out; the script stops with this message. */
	static final class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	/** An activity on the stack, and who waits for its result (request -1: nobody). */
	static final class Entry {
		final ActivityController<? extends Activity> controller;
		final Activity activity;
		final Entry caller;
		final int request;
		boolean stopped;

		Entry(ActivityController<? extends Activity> controller, Entry caller, int request) {
			this.controller = controller;
			this.activity = controller.get();
			this.caller = caller;
			this.request = request;
		}
	}

	final List<Entry> stack = new ArrayList<Entry>();
	/** Lines for the next screen print: intents that left the app, shots. */
	final List<String> events = new ArrayList<String>();
	final PausedExecutorService background = new PausedExecutorService();
	Application app;
	String pkg;
	PrintStream out;
	NetworkInfo network;

	@Test
	public void run() throws Exception {
		String script = System.getProperty("device.script", "");
		if (script.isEmpty()) {
			throw new IllegalArgumentException("run it as stubs/start SCRIPT, or give -Ddevice.script=FILE");
		}
		String outFile = System.getProperty("device.out", "");
		out = outFile.isEmpty() ? System.out : new PrintStream(new FileOutputStream(outFile, true), true, "UTF-8");
		System.setOut(out); // the server's request lines go there too
		List<String> lines = Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
		StubServer server = StubServer.start(0, new File(System.getProperty("device.data", "stubs/server/data.txt")));
		int n = 0;
		String line = "";
		try {
			// Global reads these once, when it loads; nothing has touched it yet.
			System.setProperty("jainacharya.server", "http://127.0.0.1:" + server.port());
			System.setProperty("jainacharya.feed", "http://127.0.0.1:" + server.port());
			app = RuntimeEnvironment.getApplication();
			pkg = app.getPackageName();
			ShadowPausedAsyncTask.overrideExecutor(background);
			Images.init(app);
			shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
			network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			command(START_GPS);
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(pkg);
			out.println("> (launcher) " + launcher.getComponent().getShortClassName());
			launch(launcher, -1, null);
			settle();
			new Screen(this).print();
			for (n = 1; n <= lines.size(); n++) {
				line = lines.get(n - 1).trim();
				if (line.startsWith("#")) {
					out.println(line);
				} else if (!line.isEmpty()) {
					out.println("> " + line);
					command(line);
					settle();
					new Screen(this).print();
				}
			}
			out.println("ok: every command was carried out");
		} catch (Throwable t) {
			if (!(t instanceof Refused)) {
				for (Throwable c = t; c != null; c = c.getCause()) {
					// Frames below the device's own are JUnit's and Robolectric's.
					StackTraceElement[] st = c.getStackTrace();
					int k = 0;
					while (k < st.length && !st[k].getClassName().startsWith("device.")) {
						k++;
					}
					c.setStackTrace(Arrays.copyOf(st, Math.min(st.length, k + 1)));
				}
				t.printStackTrace(out);
			}
			String where = n == 0 ? "starting the app" : "line " + n + " (" + line + ")";
			out.println("FAILED at " + where + ": " + (t instanceof Refused ? t.getMessage() : t));
			throw new AssertionError("FAILED at " + where, t);
		} finally {
			server.stop();
		}
	}

	// ---- commands ----

	void command(String line) throws Exception {
		if (!line.matches(SYNTAX)) {
			throw new Refused("unknown command or wrong arguments; the commands are: " + COMMANDS);
		}
		List<String> w = words(line);
		String rest = unquote(line.substring(w.get(0).length()).trim());
		switch (w.get(0)) {
		case "tap":
			tap(rest);
			break;
		case "row":
			AdapterView<?> list = find(AdapterView.class, null);
			clickRow(list, index(w.get(1), list.getAdapter() == null ? 0 : list.getAdapter().getCount(), "row"));
			break;
		case "type":
			type(find(EditText.class, w.get(1)), unquote(rest.substring(w.get(1).length()).trim()));
			break;
		case "menu":
			menu(w.get(1).substring(1));
			break;
		case "up":
			Activity a = top("up").activity;
			if (a.getActionBar() == null || (a.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == 0) {
				throw new Refused("this screen's action bar has no Up");
			}
			// As the action bar's home button does it.
			a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
			break;
		case "back":
			back();
			break;
		case "date":
			if (dialogs().isEmpty() || !(dialogs().get(0) instanceof DatePickerDialog)) {
				throw new Refused("no date picker is open");
			}
			DatePickerDialog picker = (DatePickerDialog) dialogs().get(0);
			String[] ymd = w.get(1).split("-");
			picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
			picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
			break;
		case "drag":
			GoogleMap map = find(MapView.class, null).getMap();
			map.dragMarker(marker(map, Marker::isDraggable, "draggable marker"), new LatLng(number(w.get(1)), number(w.get(2))));
			break;
		case "marker":
			map = find(MapView.class, null).getMap();
			map.clickInfoWindow(marker(map, m -> rest.equals(m.getTitle()), "marker \"" + rest + "\""));
			break;
		case "markertap":
			map = find(MapView.class, null).getMap();
			map.clickMarker(marker(map, m -> true, "marker"));
			break;
		case "swipe":
			ViewPager pager = find(ViewPager.class, null);
			pager.setCurrentItem(index(w.get(1), pager.getAdapter() == null ? 0 : pager.getAdapter().getCount(), "page"), false);
			break;
		case "push":
			deliverToService(extras(new Intent("com.google.android.c2dm.intent.RECEIVE"), w.subList(1, w.size())));
			break;
		case "gps":
			Location at = new Location(LocationManager.GPS_PROVIDER);
			at.setLatitude(number(w.get(1)));
			at.setLongitude(number(w.get(2)));
			at.setAccuracy(5);
			at.setTime(System.currentTimeMillis());
			ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
			lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, at);
			PhoneShadows.Geocoding.address = String.join(" ", w.subList(3, w.size()));
			break;
		case "network":
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(w.get(1).equals("on") ? network : null);
			break;
		case "start":
			Intent intent = new Intent().setClassName(pkg, w.get(1).contains(".") ? w.get(1) : pkg + "." + w.get(1));
			launch(extras(intent, w.subList(2, w.size())), -1, null);
			break;
		case "shot":
			shot(w.get(1));
			break;
		default: // show
		}
	}

	/** Taps the first shown view with the text or @id: a list row, a dialog's view first, else the activity's. */
	void tap(String target) {
		for (View root : roots()) {
			View hit = first(root, v -> v instanceof AdapterView ? rowWith((AdapterView<?>) v, target) >= 0 : is(v, target));
			if (hit instanceof AdapterView) {
				clickRow((AdapterView<?>) hit, rowWith((AdapterView<?>) hit, target));
				return;
			} else if (hit != null) {
				View v = hit; // the touch goes to the view, or the nearest clickable one around it
				while (!v.isClickable() && v != root && v.getParent() instanceof View) {
					v = (View) v.getParent();
				}
				if (!v.isEnabled()) {
					throw new Refused(target + " is disabled");
				}
				(v.isClickable() ? v : hit).performClick();
				return;
			}
		}
		throw new Refused("nothing on the screen shows " + (target.startsWith("@") ? "the id " : "the text ") + target);
	}

	private static boolean is(View v, String target) {
		return target.startsWith("@") ? target.substring(1).equals(Screen.idName(v))
				: v instanceof TextView && ((TextView) v).getText().toString().trim().equals(target);
	}

	private static int rowWith(AdapterView<?> list, String target) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (first(Screen.row(list, i), v -> is(v, target)) != null) {
				return i;
			}
		}
		return -1;
	}

	void clickRow(AdapterView<?> list, int row) {
		list.performItemClick(Screen.row(list, row), row, list.getAdapter().getItemId(row));
	}

	/** Types as the keyboard would: a number field drops letters, and typing clears the field's error. */
	void type(EditText field, CharSequence text) {
		if (field.getKeyListener() instanceof InputFilter) {
			CharSequence kept = ((InputFilter) field.getKeyListener()).filter(text, 0, text.length(), new SpannableString(""), 0, 0);
			text = kept != null ? kept : text;
		}
		field.requestFocus();
		field.setError(null);
		field.setText(text);
	}

	/** Taps the options-menu item: its own listener first, then the activity's onMenuItemSelected. */
	void menu(String id) {
		Activity a = top("menu").activity;
		Menu menu = shadowOf(a).getOptionsMenu();
		for (int i = 0; menu != null && i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (id.equals(Screen.idName(a, item.getItemId())) && item.isVisible()) {
				if (!item.isEnabled()) {
					throw new Refused("the menu item @" + id + " is disabled");
				}
				menu.performIdentifierAction(item.getItemId(), 0);
				return;
			}
		}
		throw new Refused("this screen's menu has no item @" + id);
	}

	/** Back, as a key press: to the open dialog, else through the activity's key handling. */
	void back() {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		if (!dialogs().isEmpty()) {
			dialogs().get(0).dispatchKeyEvent(down);
			dialogs().get(0).dispatchKeyEvent(up);
		} else {
			top("back").activity.dispatchKeyEvent(down);
			top().activity.dispatchKeyEvent(up);
		}
	}

	void shot(String name) throws Exception {
		File file = new File(name).isAbsolute() ? new File(name) : new File(System.getProperty("device.cwd", "."), name);
		View screen = top("shot").activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		for (int i = dialogs().size() - 1; i >= 0; i--) {
			View d = dialogs().get(i).getWindow().getDecorView();
			canvas.drawColor(0x99000000); // dims what is below, as a dialog does
			canvas.save();
			canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		try (OutputStream o = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		events.add("shot saved to " + file.getPath());
	}

	private static Marker marker(GoogleMap map, Predicate<Marker> which, String what) {
		for (Marker m : map.getMarkers()) {
			if (which.test(m)) {
				return m;
			}
		}
		throw new Refused("the map has no " + what);
	}

	static Intent extras(Intent intent, List<String> pairs) {
		for (String pair : pairs) {
			if (pair.indexOf('=') <= 0) {
				throw new Refused("expected key=value, not " + pair);
			}
			intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		return intent;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new Refused("not a number: " + s);
		}
	}

	private static int index(String s, int count, String what) {
		if (!s.matches("\\d+") || Integer.parseInt(s) >= count) {
			throw new Refused("there is no " + what + " " + s + " (there are " + count + ", from 0)");
		}
		return Integer.parseInt(s);
	}

	/** The line's words; double quotes keep spaces in a word (key="a b") and are dropped. */
	static List<String> words(String line) {
		List<String> words = new ArrayList<String>();
		Matcher m = Pattern.compile("(?:[^\\s\"]+|\"[^\"]*\")+").matcher(line);
		while (m.find()) {
			words.add(m.group().replaceAll("\"([^\"]*)\"", "$1"));
		}
		return words;
	}

	/** The text without one pair of surrounding quotes. */
	static String unquote(String s) {
		boolean quoted = s.length() > 1 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.endsWith(s.substring(0, 1));
		return quoted ? s.substring(1, s.length() - 1) : s;
	}

	// ---- what is on the screen ----

	Entry top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	Entry top(String what) {
		if (stack.isEmpty()) {
			throw new Refused("the app has closed: no activity is open for " + what);
		}
		return top();
	}

	/** The top activity's showing dialogs, newest first. */
	List<Dialog> dialogs() {
		List<Dialog> open = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (d.isShowing() && top() != null && c == top().activity) {
				open.add(0, d);
			}
		}
		return open;
	}

	/** Where commands look, in order: the showing dialogs, newest first, then the activity. */
	List<View> roots() {
		List<View> roots = new ArrayList<View>();
		for (Dialog d : dialogs()) {
			roots.add(d.getWindow().getDecorView());
		}
		roots.add(top("the command").activity.findViewById(android.R.id.content));
		return roots;
	}

	<T extends View> T find(Class<T> type, String id) {
		for (View root : roots()) {
			View found = first(root, v -> type.isInstance(v) && (id == null || id.substring(1).equals(Screen.idName(v))));
			if (found != null) {
				return type.cast(found);
			}
		}
		throw new Refused("no " + type.getSimpleName() + (id == null ? "" : " " + id) + " is on the screen");
	}

	/** The first shown view, depth first, that passes the test. */
	static View first(View v, Predicate<View> test) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (test.test(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = first(((ViewGroup) v).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// ---- the phone: background work, services, the activity stack ----

	/** Runs the main looper and background work, then handles starts and finishes, until nothing is left. */
	void settle() throws InterruptedException {
		long deadline = System.currentTimeMillis() + BUSY_LIMIT_MS;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (true) {
			main.idle();
			boolean busy = background.runAll() > 0;
			if (Images.busy()) {
				Thread.sleep(10);
				busy = true;
			}
			busy |= services();
			busy |= starts();
			busy |= finishes();
			if (!busy && main.isIdle()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new Refused("the app was still busy after " + BUSY_LIMIT_MS / 1000 + " s");
			}
		}
	}

	private boolean services() {
		boolean any = false;
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; any = true) {
			if (s.getComponent() != null && s.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
				deliverToService(s);
			} else {
				events.add("service not run: " + Screen.describe(s));
			}
		}
		return any;
	}

	/** The push client's service handles the intent (a registration result or a message). */
	void deliverToService(Intent intent) {
		intent.setClassName(pkg, GCMIntentService.class.getName());
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, intent).create();
		service.get().onHandleIntent(intent);
		service.destroy();
	}

	private boolean starts() {
		List<IntentForResult> started = new ArrayList<IntentForResult>();
		for (IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null;) {
			started.add(0, r); // handed out newest first
		}
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the same starts, listed a second time
		}
		for (IntentForResult r : started) {
			launch(r.intent, r.requestCode, top());
		}
		return !started.isEmpty();
	}

	/**
	 * Shows an activity of the app on top; an intent for another app is printed as leaving it.
	 * With FLAG_ACTIVITY_CLEAR_TOP and an instance of the class on the stack, the screens above it
	 * are destroyed. As on Android, an instance of the standard launch mode goes too and a new one
	 * is made with the intent (Up from a screen recreates its parent), while a singleTop one stays
	 * and is handed the intent.
	 */
	void launch(Intent intent, int request, Entry caller) {
		ComponentName target = intent.getComponent();
		if (target == null || !target.getPackageName().equals(pkg)) {
			events.add("left the app: " + Screen.describe(intent));
			return;
		}
		Class<? extends Activity> type;
		try {
			type = Class.forName(target.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new Refused("the app has no activity " + target.getClassName());
		}
		for (int i = 0; (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < stack.size(); i++) {
			if (stack.get(i).activity.getClass() == type) {
				int keep = singleTop(target) ? i + 1 : i;
				while (stack.size() > keep) {
					Entry e = stack.remove(stack.size() - 1);
					if (!e.stopped) {
						e.controller.pause().stop();
					}
					e.controller.destroy();
				}
				if (keep > i) {
					Entry parent = top();
					parent.controller.restart();
					parent.controller.newIntent(intent);
					parent.controller.resume();
					parent.stopped = false;
					return;
				}
				caller = null;
				request = -1;
			}
		}
		Entry below = top();
		if (below != null && !below.stopped) {
			below.controller.pause();
		}
		stack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), caller, request));
		if (below != null && !below.stopped) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	boolean singleTop(ComponentName target) {
		try {
			return app.getPackageManager().getActivityInfo(target, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Takes finished activities off the stack; the caller gets the result and the one below resumes. */
	private boolean finishes() {
		boolean any = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (!e.activity.isFinishing()) {
				continue;
			}
			any = true;
			// Android takes the result at finish(), not what onStop or onDestroy set after it.
			int code = shadowOf(e.activity).getResultCode();
			Intent data = shadowOf(e.activity).getResultIntent();
			stack.remove(i);
			if (!e.stopped) {
				e.controller.pause();
			}
			Entry back = i == stack.size() && top() != null && top().stopped ? top() : null;
			if (back != null) {
				back.controller.restart();
			}
			if (e.request >= 0 && stack.contains(e.caller)) {
				shadowOf(e.caller.activity).internalCallDispatchActivityResult(null, e.request, code, data);
			}
			if (back != null) {
				back.controller.resume();
				back.stopped = false;
			}
			if (!e.stopped) {
				e.controller.stop();
			}
			e.controller.destroy();
		}
		return any;
	}
}
