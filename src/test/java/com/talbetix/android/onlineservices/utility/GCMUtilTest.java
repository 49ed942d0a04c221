/*
 * Drives GCMUtil registration and unregistration through GCMIntentService, and checks the gcm_id
 * and gcm_enabled keys in BmiSharedPrefs. A second test sends the unregister call to a local
 * server and checks the registrationId and activate fields of the body.
 */
package com.talbetix.android.onlineservices.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talbetix.android.onlineservices.GCMIntentService;
import com.talbetix.android.onlineservices.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCMUtilTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the app's push service on the intent that the registrar started, as Android would. */
	private void runStartedService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric records started services without running them, so handleIntent must be
		// called here for the preferences to change.
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
	}

	@Test
	public void registeringStoresTheNewIdAndEnablesPushesAndUnregisteringDisablesThem() {
		SharedPreferences prefs = app.getSharedPreferences("BmiSharedPrefs", 0);
		GCMUtil.registerGCM(app);
		runStartedService();
		String id = prefs.getString("gcm_id", "");
		assertFalse(id.isEmpty());
		assertTrue(prefs.getBoolean("gcm_enabled", false));
		assertEquals(id, GCMUtil.getGCMDeviceId(app));

		GCMUtil.unregisterGCM(app);
		runStartedService();
		// With a default of true, only a stored false passes.
		assertFalse(prefs.getBoolean("gcm_enabled", true));
		assertFalse(GCMUtil.isRegistered(app));
	}

	@Test
	public void unregisteringInANewProcessDisablesTheGivenDevice() throws Exception {
		List<String> sent = new ArrayList<String>();
		// Clearing the static gcmId leaves no cached id, so the device id in the body must come
		// from the argument.
		GCMUtil.gcmId = null;
		Screens.recording("{}", sent, () -> {
			GCMUtil.onUnregistered(app, "device-7");
			return null;
		});
		assertTrue(sent.toString(), sent.get(0).contains("\"registrationId\":\"device-7\",\"activate\":false"));
	}
}
