package com.talbetix.android.onlineservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.talbetix.android.onlineservices.view.activity.LogInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.service.StandInService;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void applicationTakesItsEnvironmentAndServiceBaseFromResources() {
		BmiApplication app = (BmiApplication) RuntimeEnvironment.getApplication();
		assertEquals(BmiApplication.ENVIRONMENT.valueOf(app.getString(R.string.environment_name)), BmiApplication.getEnvironment());
		assertEquals(app.getString(R.string.rest_base_url), BmiApplication.SOA_BASE_URL);
	}

	@Test
	public void launcherShowsTheSplashThenTheLogInForm() throws Exception {
		StandInService.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LogInActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<LogInActivity> controller = Robolectric.buildActivity(LogInActivity.class, intent).create();
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		assertTrue(splash.findViewById(R.id.imageView_splash) != null);

		LogInActivity launched = controller.start().resume().visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(splash.isShowing());
		for (int id : new int[] {R.id.txtUsername, R.id.txtPassword, R.id.btnLogin}) {
			assertEquals(View.VISIBLE, launched.findViewById(id).getVisibility());
		}
	}
}
