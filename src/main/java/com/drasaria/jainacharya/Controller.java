package com.drasaria.jainacharya;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The application object: server calls for sign-up, login and push, and the wake lock held while a
 * push message is shown.
 */
public class Controller extends Application {

	private PowerManager.WakeLock wakeLock;

	/**
	 * Form-encoded POST of the fields, each value URL-encoded. Returns the reply text.
	 */
	public static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(param.getKey()).append('=')
					.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
		}
		Global.debug("Controller", "Posting '" + query + "' to " + url);
		return Global.post(url, query.toString());
	}

	public boolean isConnectingToInternet() {
		return Global.isNetworkConnected(this);
	}

	/**
	 * status true shows the success icon, false the warning icon, null none.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle(title);
		ab.setMessage(message);
		if (status != null) {
			ab.setIcon(status ? R.drawable.success : R.drawable.warning);
		}
		ab.setPositiveButton("OK", null);
		ab.show();
	}

	/**
	 * Registers the user on the server. Returns the reply, or "" when the request fails.
	 */
	public String register(Context context, String name, String email, String regId,
			String mobile, String city, String occupation) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("email", email);
		params.put("regId", regId);
		params.put("mobile", mobile);
		params.put("city", city);
		params.put("occupation", occupation);
		return postQuietly(Global.Register_Url, params);
	}

	/**
	 * Logs the user in by email. Returns the reply, or "" when the request fails.
	 */
	public String login(Context context, String email, String regId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("regId", regId);
		return postQuietly(Global.Login_Url, params);
	}

	private String postQuietly(String url, Map<String, String> params) {
		try {
			return post(url, params);
		} catch (IOException e) {
			Global.debug("Controller", "Post failed: " + e);
			return "";
		}
	}

	public void unregister(Context context, String regId) {
		Global.debug("Controller", "Unregistering device " + regId);
		GCMRegistrar.unregister(context);
	}

	public synchronized void acquireWakeLock(Context context) {
		if (wakeLock != null) {
			wakeLock.release();
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "jainacharya:push");
		wakeLock.acquire();
	}

	public synchronized void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
