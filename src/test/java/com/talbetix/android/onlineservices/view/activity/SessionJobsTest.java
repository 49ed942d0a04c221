package com.talbetix.android.onlineservices.view.activity;

import static org.junit.Assert.assertTrue;

import com.talbetix.android.onlineservices.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

	@Test
	public void logInOpensTheMainScreenWithTheMenu() throws Exception {
		MainActivity main = Screens.logIn("jdoe", "secret1");
		Screens.waitUntil("menu", () -> Screens.texts(main.getWindow().getDecorView()).contains("Catalog"));
		System.out.println(Screens.texts(main.getWindow().getDecorView()));
	}
}
