/*
 * Stand-in for the GCM client that talks to no server, so the app's code can run here.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Registration with the push service, done locally. {@link #register} makes up a registration
 * id at once, keeps it in the SharedPreferences file "gcm_stub" and hands the result to the
 * app's {@code <package>.GCMIntentService}, as the real service would do later.
 */
public final class GCMRegistrar {
	/** Action of the intents that carry registration results. */
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	/** Action of the intents that carry push messages. */
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	/** Extra holding a new registration id. */
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	/** Extra present on an unregistration result; holds the id that was dropped. */
	static final String EXTRA_UNREGISTERED = "unregistered";
	/** Extra holding an error code. */
	static final String EXTRA_ERROR = "error";

	private static final String PREFS_NAME = "gcm_stub";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private GCMRegistrar() {
	}

	/** Does nothing: every device is taken to support push messages. */
	public static void checkDevice(Context context) {
	}

	/** Does nothing: the manifest is not checked. */
	public static void checkManifest(Context context) {
	}

	/** Does nothing: the stand-in holds no resources. */
	public static void onDestroy(Context context) {
	}

	/**
	 * Gives the app a new registration id ("stub-" and a random UUID) at once, so
	 * {@link #getRegistrationId} returns it straight away, then starts the app's
	 * GCMIntentService with a REGISTRATION intent carrying it in "registration_id".
	 */
	public static void register(Context context, String... senderIds) {
		String regId = "stub-" + UUID.randomUUID();
		prefs(context).edit().putString(KEY_REGISTRATION_ID, regId).commit();
		Intent intent = registrationIntent(context);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	/** The kept registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	/**
	 * Forgets the registration id, then starts the app's GCMIntentService with a REGISTRATION
	 * intent whose "unregistered" extra holds the dropped id ("" if there was none).
	 */
	public static void unregister(Context context) {
		String oldId = getRegistrationId(context);
		prefs(context).edit().remove(KEY_REGISTRATION_ID).commit();
		Intent intent = registrationIntent(context);
		intent.putExtra(EXTRA_UNREGISTERED, oldId);
		context.startService(intent);
	}

	private static Intent registrationIntent(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		return intent;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
