/*
 * Stand-in for the GCM client that talks to no server, so the app's code can run here.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Base for the app's GCMIntentService. It reads the intents that {@link GCMRegistrar} (or a test
 * standing in for the push service) sends and calls the matching callback on its worker thread.
 */
@SuppressWarnings("deprecation")
public abstract class GCMBaseIntentService extends android.app.IntentService {
	private final String[] senderIds;

	protected GCMBaseIntentService() {
		this(new String[0]);
	}

	/** @param senderIds the sender ids the app registers with; kept but not used */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMBaseIntentService");
		this.senderIds = senderIds == null ? new String[0] : senderIds.clone();
	}

	/** A push message arrived; its data are the intent's extras. */
	protected abstract void onMessage(Context context, Intent intent);

	/** The device got {@code registrationId}. */
	protected abstract void onRegistered(Context context, String registrationId);

	/** The device dropped {@code registrationId}. */
	protected abstract void onUnregistered(Context context, String registrationId);

	/** Registration or unregistration failed with {@code errorId}. */
	protected abstract void onError(Context context, String errorId);

	/**
	 * Dispatches {@code intent}: a RECEIVE intent goes to {@link #onMessage}; a REGISTRATION
	 * intent goes to {@link #onRegistered} when it has "registration_id", otherwise to
	 * {@link #onUnregistered} when it has "unregistered", otherwise to {@link #onError} when it
	 * has "error". Other intents are ignored. Public so a test can deliver an intent directly.
	 */
	@Override
	public final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(this, intent);
		} else if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			if (regId != null) {
				onRegistered(this, regId);
			} else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
				onUnregistered(this, intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED));
			} else if (intent.hasExtra(GCMRegistrar.EXTRA_ERROR)) {
				onError(this, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
			}
		}
	}
}
