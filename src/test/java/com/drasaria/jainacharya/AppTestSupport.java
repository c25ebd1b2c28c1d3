package com.drasaria.jainacharya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import device.PhoneShadows;
import server.StubServer;

/**
 * Shared setup: the phone of the device stand-in, the stand-in server on loopback, which the
 * app's Global points at, and helpers that drive screens as a user would and wait for their
 * background work.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = { PhoneShadows.Sms.class, PhoneShadows.Geocoding.class })
public abstract class AppTestSupport {

	static final File DATA = new File("stubs/server/data.txt");
	static StubServer server = startServer(0);
	static final int PORT = server.port();

	PausedExecutorService background;
	// Set while serverAnswers has put something else in the stand-in's place.
	HttpServer other;
	boolean serverStopped;

	/**
	 * Global reads the address once, so the properties are set before it loads.
	 */
	static StubServer startServer(int port) {
		try {
			StubServer s = StubServer.start(port, DATA);
			System.setProperty("jainacharya.server", "http://127.0.0.1:" + s.port());
			System.setProperty("jainacharya.feed", "http://127.0.0.1:" + s.port());
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void holdBackgroundWork() {
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// A phone: it can send SMS.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
		// The SMS manager outlives a test: forget what an earlier test sent.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
	}

	/**
	 * Stops the stand-in server. With a body, a server on the same address answers every request
	 * with it, as a broken backend would; with null, requests fail as on a lost connection.
	 */
	void serverAnswers(final String body) throws IOException {
		server.stop();
		serverStopped = true;
		if (body != null) {
			other = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			other.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					byte[] bytes = body.getBytes("UTF-8");
					ex.sendResponseHeaders(200, bytes.length);
					OutputStream out = ex.getResponseBody();
					out.write(bytes);
					out.close();
				}
			});
			other.start();
		}
	}

	/** Puts the stand-in server back on its address (Global keeps the address). */
	@After
	public void serverBack() {
		if (other != null) {
			other.stop(0);
			other = null;
		}
		if (serverStopped) {
			server = startServer(PORT);
			serverStopped = false;
		}
	}

	/** Runs queued AsyncTasks and the main looper until both are quiet. */
	void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	<T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	<T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Opens the screen the activity started last, with the intent it used. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(expected, intent);
	}

	void click(View view) {
		view.performClick();
		settle();
	}

	void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	void type(Activity activity, int id, String text) {
		type(activity.getWindow().getDecorView(), id, text);
	}

	void row(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	void menu(Activity activity, int id) {
		shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
		settle();
	}

	static CharSequence error(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getError();
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String alertText() {
		ShadowAlertDialog a = shadowOf(alert());
		return a.getTitle() + ": " + a.getMessage();
	}

	/** Closes the open message dialog with its button. */
	void closeAlert() {
		click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}
}
