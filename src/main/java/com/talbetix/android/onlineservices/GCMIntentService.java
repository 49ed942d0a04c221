/*
 * Routes the GCM callbacks for registration, unregistration and errors to the matching static
 * GCMUtil method, passing the context and id through unchanged.
 */
package com.talbetix.android.onlineservices;

import android.content.Context;
import android.content.Intent;

import com.talbetix.android.onlineservices.utility.GCMUtil;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the GCM registration intents and hands them on to GCMUtil.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Each callback is invoked from GCMBaseIntentService's intent handling, which runs off the
	 * main thread, so GCMUtil is called on a worker thread.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		GCMUtil.onRegistered(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		GCMUtil.onUnregistered(context, registrationId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		GCMUtil.onError(context, errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
	}
}
