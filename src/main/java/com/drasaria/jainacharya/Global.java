/*
 * Collects the static helpers used across the app: server and feed addresses built from two bases,
 * the choghadiya tables, a network check, debug logging and default shared preference access. It
 * also holds a form POST over HttpURLConnection, SMS sending and date formatting. The POST is the
 * one network path here, and sendToServer wraps it to turn I/O failures into an empty reply.
 */
package com.drasaria.jainacharya;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Static helpers and the server addresses shared by every screen.
 */
public class Global {

	/**
	 * Every server address starts with this base. The system property jainacharya.server points
	 * the app at another server, for example "http://127.0.0.1:8080".
	 */
	static final String SERVER_URL = System.getProperty("jainacharya.server", "http://jainacharya.example");
	/**
	 * Base of the video feed address; the system property jainacharya.feed overrides it.
	 */
	static final String FEED_SERVER_URL = System.getProperty("jainacharya.feed", "https://gdata.youtube.com");

	/**
	 * All addresses are computed once, when Global is first loaded. The jainacharya.server and
	 * jainacharya.feed properties must therefore be set before any code touches this class;
	 * changing them later has no effect.
	 */
	public static final String Feed_Url = FEED_SERVER_URL + "/feeds/api/users/EXAMPLE_CHANNEL_ID/uploads?v=2&alt=jsonc&start-index=1";

	public static final String Register_Url = SERVER_URL + "/api/register";
	public static final String Login_Url = SERVER_URL + "/api/login";
	public static final String Logout_URL = SERVER_URL + "/api/logout";
	public static final String EditprofileUrl = SERVER_URL + "/api/edit_profile";
	public static final String Audios_Url = SERVER_URL + "/api/audios";
	public static final String Books_Url = SERVER_URL + "/api/books";
	public static final String Camps_Url = SERVER_URL + "/api/camps";
	public static final String PDF_Url = SERVER_URL + "/api/pdfs";
	public static final String Pictures_Url = SERVER_URL + "/api/pictures";
	public static final String MapContentUrl = SERVER_URL + "/api/map_content";
	public static final String MapDataUrl = SERVER_URL + "/api/map_add";
	public static final String TrustRegUrl = SERVER_URL + "/api/trust_register";
	public static final String AddComment_Url = SERVER_URL + "/api/add_comment";
	public static final String GetComment_Url = SERVER_URL + "/api/comments";

	// Folders of files; the callers append the file name.
	public static final String Books_Image_Url = SERVER_URL + "/files/books/";
	public static final String PDF_Files_Url = SERVER_URL + "/files/pdf/";
	public static final String Pictures_Image_Url = SERVER_URL + "/files/pictures/";
	public static final String Pictures_Image_Url_Small = SERVER_URL + "/files/pictures/small/";
	public static final String Seva_Server_DIR = SERVER_URL + "/files/seva/";

	/**
	 * Choghadiya of the eight day periods, rows Sunday to Saturday.
	 */
	public static final int[][] choghadiya_day = {
		{R.drawable.ch_udveg, R.drawable.ch_char, R.drawable.ch_labh, R.drawable.ch_amrit, R.drawable.ch_kaal, R.drawable.ch_shubh, R.drawable.ch_rog, R.drawable.ch_udveg},
		{R.drawable.ch_amrit, R.drawable.ch_kaal, R.drawable.ch_shubh, R.drawable.ch_rog, R.drawable.ch_udveg, R.drawable.ch_char, R.drawable.ch_labh, R.drawable.ch_amrit},
		{R.drawable.ch_rog, R.drawable.ch_udveg, R.drawable.ch_char, R.drawable.ch_labh, R.drawable.ch_amrit, R.drawable.ch_kaal, R.drawable.ch_shubh, R.drawable.ch_rog},
		{R.drawable.ch_labh, R.drawable.ch_amrit, R.drawable.ch_kaal, R.drawable.ch_shubh, R.drawable.ch_rog, R.drawable.ch_udveg, R.drawable.ch_char, R.drawable.ch_labh},
		{R.drawable.ch_shubh, R.drawable.ch_rog, R.drawable.ch_udveg, R.drawable.ch_char, R.drawable.ch_labh, R.drawable.ch_amrit, R.drawable.ch_kaal, R.drawable.ch_shubh},
		{R.drawable.ch_char, R.drawable.ch_labh, R.drawable.ch_amrit, R.drawable.ch_kaal, R.drawable.ch_shubh, R.drawable.ch_rog, R.drawable.ch_udveg, R.drawable.ch_char},
		{R.drawable.ch_kaal, R.drawable.ch_shubh, R.drawable.ch_rog, R.drawable.ch_udveg, R.drawable.ch_char, R.drawable.ch_labh, R.drawable.ch_amrit, R.drawable.ch_kaal}
	};

	/**
	 * Choghadiya of the eight night periods, rows Sunday to Saturday.
	 */
	public static final int[][] choghadiya_night = {
		{R.drawable.ch_shubh, R.drawable.ch_amrit, R.drawable.ch_char, R.drawable.ch_rog, R.drawable.ch_kaal, R.drawable.ch_labh, R.drawable.ch_udveg, R.drawable.ch_shubh},
		{R.drawable.ch_char, R.drawable.ch_rog, R.drawable.ch_kaal, R.drawable.ch_labh, R.drawable.ch_udveg, R.drawable.ch_shubh, R.drawable.ch_amrit, R.drawable.ch_char},
		{R.drawable.ch_kaal, R.drawable.ch_labh, R.drawable.ch_udveg, R.drawable.ch_shubh, R.drawable.ch_amrit, R.drawable.ch_char, R.drawable.ch_rog, R.drawable.ch_kaal},
		{R.drawable.ch_udveg, R.drawable.ch_shubh, R.drawable.ch_amrit, R.drawable.ch_char, R.drawable.ch_rog, R.drawable.ch_kaal, R.drawable.ch_labh, R.drawable.ch_udveg},
		{R.drawable.ch_amrit, R.drawable.ch_char, R.drawable.ch_rog, R.drawable.ch_kaal, R.drawable.ch_labh, R.drawable.ch_udveg, R.drawable.ch_shubh, R.drawable.ch_amrit},
		{R.drawable.ch_rog, R.drawable.ch_kaal, R.drawable.ch_labh, R.drawable.ch_udveg, R.drawable.ch_shubh, R.drawable.ch_amrit, R.drawable.ch_char, R.drawable.ch_rog},
		{R.drawable.ch_labh, R.drawable.ch_udveg, R.drawable.ch_shubh, R.drawable.ch_amrit, R.drawable.ch_char, R.drawable.ch_rog, R.drawable.ch_kaal, R.drawable.ch_labh}
	};

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	public static void debug(String tag, String msg) {
		// BuildConfig.DEBUG is false in release builds, so these messages are dropped there,
		// though callers still build the message string.
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static boolean getPreferenceBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void setPreferenceBoolean(Context context, String key, boolean value) {
		// commit writes synchronously, so a read right after this call sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static String getPreferenceString(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static void setPreferenceString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * POSTs the ready form query (name=value pairs joined by '&') and returns the reply, or "" when
	 * the request fails.
	 */
	public static String sendToServer(String url, String query) {
		try {
			// Only IOException is caught. That covers MalformedURLException for a bad address and
			// the exception HttpURLConnection raises when the server answers with an error status
			// such as 404 or 500; all of these come back as "".
			return post(url, query);
		} catch (IOException e) {
			Log.e("Global", "sendToServer " + url + ": " + e);
			return "";
		}
	}

	/**
	 * Form-encoded POST of the query; returns the reply text.
	 */
	static String post(String url, String query) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// setDoOutput must come before getOutputStream, and the method and header must be set
			// before the connection opens, which getOutputStream does.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			// Closing the output finishes the body; getInputStream then waits for the reply.
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Bytes are gathered in 4096-byte chunks and decoded only at the end. A multi-byte
			// UTF-8 character split across two chunks is therefore still decoded correctly.
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			// Runs after success or failure, releasing the connection either way.
			conn.disconnect();
		}
	}

	/**
	 * Sends the text as SMS, split into parts when it is longer than one message.
	 */
	public static void sendSMS(String text, String number) {
		SmsManager sms = SmsManager.getDefault();
		// divideMessage returns one part for a short text and several for a long one. The null
		// intents mean no sent or delivered reports come back.
		sms.sendMultipartTextMessage(number, null, sms.divideMessage(text), null, null);
	}

	/**
	 * Epoch milliseconds as day-month-year, for example "05-03-2014".
	 */
	public static String getDMY(long millis) {
		// A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
		// Format.format takes the boxed long as milliseconds. The device time zone applies, so 0
		// gives "01-01-1970" only where the zone is UTC.
		return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(millis);
	}

	/**
	 * Epoch milliseconds as date and time, for example "05 Mar 2014 10:30".
	 */
	public static String getdate(long millis) {
		// Locale.US keeps the month abbreviation in English, for example "Mar", whatever the
		// device language.
		return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(millis);
	}
}
