// Stand-in for the GCM client library's GCMRegistrar: keeps the registration state in the app's
// "GCMStandIn" preferences, and register/unregister hand the app's GCMIntentService the intent the push
// service would send, with a locally made registration id. No network. Plain replacement so the app's code runs here.
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFS = "GCMStandIn";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";
	private static final long ON_SERVER_LIFESPAN = 7L * 24 * 60 * 60 * 1000;

	private GCMRegistrar() {
	}

	/**
	 * Checks nothing, where the real library throws UnsupportedOperationException on an
	 * unsupported device.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = serviceIntent(context);
		intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.startService(intent);
	}

	public static void unregister(Context context) {
		Intent intent = serviceIntent(context);
		intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
		context.startService(intent);
	}

	public static void onDestroy(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	/**
	 * Stores only the flag; the real library also stores an expiry time.
	 */
	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	/**
	 * Fixed here; the real library reads a stored lifespan, seven days by default.
	 */
	public static long getRegisterOnServerLifespan(Context context) {
		return ON_SERVER_LIFESPAN;
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(KEY_REG_ID, regId).commit();
	}

	private static Intent serviceIntent(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		return intent;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
