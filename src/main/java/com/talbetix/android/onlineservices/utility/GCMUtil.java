/*
 * Keeps the device's GCM registration in step with the "BmiSharedPrefs" preferences and two static
 * fields shared across the app. registerGCM and unregisterGCM act through GCMRegistrar, while
 * onRegistered and onUnregistered record the result by writing "gcm_enabled" and "gcm_id",
 * updating registered and gcmId, and reporting to the server through GCMHelper. isRegistered and
 * getGCMDeviceId read those keys back, so callers see whatever the last write stored.
 */
package com.talbetix.android.onlineservices.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talbetix.android.onlineservices.data.helper.AuthenticationHelper;
import com.talbetix.android.onlineservices.data.helper.GCMHelper;
import com.google.android.gcm.GCMRegistrar;

public class GCMUtil {
	
	public static boolean registered = false;
	public static String gcmId = null;
	/**
	 * Getting the shared logger with Log.ERROR resets its level for every Logging user, and at
	 * level 6 the LOG.d calls here print nothing (6 <= 3 is false) unless the System.out fallback
	 * is active.
	 */
	private final static Logging LOG = Logging.getInstance(Log.ERROR); 
	private final static String TAG = GCMUtil.class.getSimpleName();
	
	/**
	 * Any exception from the device and manifest checks or later steps is caught and only logged,
	 * so this never throws.
	 */
	public static void registerGCM(Context context) {
			try{
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);
				final String regId = GCMRegistrar.getRegistrationId(context);
				// Registration is requested only when GCM has not been turned off (the flag
				// defaults to true if never written) and GCMRegistrar holds no id yet; the id
				// arrives later through onRegistered.
				if (isRegistered(context) && regId.equals("")) {
					GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
					LOG.d(TAG, "Device not yet registered in GCM");
				} else {
					LOG.d(TAG, "Already registered in GCM with registration ID: "+regId);
					SharedPreferences settings = context.getSharedPreferences("BmiSharedPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// If this device has already been registered then we store the same id as before. 
					if(regId.equals("")){
						// Reaching here with an empty regId means gcm_enabled was false, so the
						// previous in-memory gcmId is written back.
						editor.putString("gcm_id", gcmId);
					} else {
						editor.putString("gcm_id", regId);
					}
		    		editor.commit();
				}
				// The static fields change only for an authenticated user, and gcmId takes the raw
				// regId, which may be empty.
				if(AuthenticationHelper.isAuthenticated(context)){
					registered = true;
					gcmId = regId;	
				}
				
				
			} catch (Exception e) {
				LOG.e(TAG, "Failed to register with GCM");
			}			
	}

	public static void unregisterGCM(Context context) {
			try{
				GCMRegistrar.unregister(context);
				GCMRegistrar.onDestroy(context);
				SharedPreferences settings = context.getSharedPreferences("BmiSharedPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// With the flag false, a later registerGCM skips GCMRegistrar.register and
				// isRegistered returns false.
				editor.putBoolean("gcm_enabled", false);
				editor.commit();
				if(AuthenticationHelper.isAuthenticated(context)){
					// Keep the stored id rather than clearing it
					final String regId = settings.getString("gcm_id", "");
					if(!regId.equals("")){
						registered = false;
						gcmId = regId; 
					}	
				}
				
			} catch (Exception e) {
				LOG.e(TAG, "Failed to unregister with GCM");
			}
	}
	
	public static boolean isRegistered(Context context) {
		SharedPreferences settings = context.getSharedPreferences("BmiSharedPrefs", Context.MODE_PRIVATE);
		return settings.getBoolean("gcm_enabled", true);
	}
	
	public static String getGCMDeviceId(Context context) {
		SharedPreferences settings = context.getSharedPreferences("BmiSharedPrefs", Context.MODE_PRIVATE);
		return settings.getString("gcm_id", "");
	}
	
	/**
	 * Only UnsupportedOperationException counts as unsupported; other exceptions from checkDevice
	 * reach the caller.
	 */
	public static boolean isGcmSupported(Context context) {
		boolean supported = false;
		try {
			GCMRegistrar.checkDevice(context);
			supported = true;
		} catch (UnsupportedOperationException e) {
		}
		return supported;
	}

	private static void testing(Context context) {
		/*
		 * This code is just intended to check the response I get from using
		 * this method after I register and unregister.
		 */
		if (GCMRegistrar.isRegistered(context)) {
			LOG.d(TAG, "GCM isRegistered Response = true");
			LOG.d(TAG, "GCM Lifespan: "+String.valueOf(GCMRegistrar.getRegisterOnServerLifespan(context)));			
		} else {
			LOG.d(TAG, "GCM isRegistered Response = false");
		}
	}

	/**
	 * Enables the flag, stores the issued id in preferences and the static field, then tells the
	 * server, logging rather than throwing if that call fails.
	 */
	public static void onRegistered(Context context, String registrationId) {
		// Here we must send the registrationId to the service
		    GCMRegistrar.setRegisteredOnServer(context, true);
		    SharedPreferences settings = context.getSharedPreferences("BmiSharedPrefs", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putBoolean("gcm_enabled", true);
		    editor.putString("gcm_id", registrationId);
		    editor.commit();
		    GCMUtil.gcmId = registrationId;
		    GCMUtil.registered = true;
		    try {
				GCMHelper.setDeviceRegistration(context, GCMUtil.gcmId, GCMUtil.registered);
			} catch (Exception e) {
				LOG.e(TAG, "Error while registering for GCM: " + e.getMessage());
			}	
	}

	public static void onUnregistered(Context context, String registrationId) {
		// we must also call the service passing back this registrationId so
		// that the push
		// can be inactive or deleted on the server.
		    SharedPreferences settings = context.getSharedPreferences("BmiSharedPrefs", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putBoolean("gcm_enabled", false);
		    editor.commit();
		    // The server call names the device by the registrationId this callback gives.
		    GCMUtil.registered = false;
		    try {
				GCMHelper.setDeviceRegistration(context, registrationId, GCMUtil.registered);
			} catch (Exception e) {
				LOG.e(TAG, "Error while registering for GCM: " + e.getMessage());
			}	
	}

	public static void onError(Context context, String errorId) {
		// The errorId tells us if
		// service_not_available/sender_id_mismatch/invalid_parameters/too_many_registrations
	}
}
