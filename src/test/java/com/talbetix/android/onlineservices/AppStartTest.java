/*
 * Checks that the running application takes its environment and its service base URL from the
 * environment_name and rest_base_url string resources.
 */
package com.talbetix.android.onlineservices;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void applicationTakesItsEnvironmentAndServiceBaseFromResources() {
		BmiApplication app = (BmiApplication) RuntimeEnvironment.getApplication();
		// valueOf throws on a resource string that names no ENVIRONMENT constant, which fails the
		// test before any comparison runs.
		assertEquals(BmiApplication.ENVIRONMENT.valueOf(app.getString(R.string.environment_name)), BmiApplication.getEnvironment());
		assertEquals(app.getString(R.string.rest_base_url), BmiApplication.SOA_BASE_URL);
		assertEquals(app.getString(R.string.rest_base_url), BmiApplication.getInstance().getString(R.string.rest_base_url));
	}
}
