// Stand-in for Google's GCM client helper (com.google.android.gcm.GCMRegistrar): push sign-up.
// Registering makes up a registration id, keeps it, and hands it to the app's receiver for
// "com.google.android.c2dm.intent.REGISTRATION" in an ordered broadcast, the way the push service
// does; unregistering forgets it and tells the receiver with the "unregistered" extra.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String LOG_TAG = "GCMRegistrar";
	private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String PREFERENCES = "gcm_registrar";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private GCMRegistrar() {
	}

	/** Push needs Android 2.2 (API 8) or later. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Nothing to check here: the registration intent goes to whichever receiver the app's manifest
	 * declares for it (the host's package manager does not list manifest receivers).
	 */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(KEY_REGISTRATION_ID, "");
	}

	public static void register(Context context, String senderId) {
		String registrationId = UUID.randomUUID().toString();
		Log.d(LOG_TAG, "Registering for sender " + senderId);
		preferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();

		Intent intent = registrationIntent(context);
		intent.putExtra("registration_id", registrationId);
		context.sendOrderedBroadcast(intent, null);
	}

	public static void unregister(Context context) {
		preferences(context).edit().remove(KEY_REGISTRATION_ID).commit();

		Intent intent = registrationIntent(context);
		intent.putExtra("unregistered", context.getPackageName());
		context.sendOrderedBroadcast(intent, null);
	}

	/** The push service's intent to the app's receiver. */
	private static Intent registrationIntent(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		return intent;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
