/*
 * Runs the app's session flows in Robolectric against StandInService: launch and splash, the
 * version check, log-in and its links, the side menu, log-out, and the session-expired dialog.
 * Most tests go through real screens with the Screens helpers. A few call AuthenticationHelper and
 * AppHelper directly. The log-out paths end by asking the process to exit, so exits installs a
 * SecurityManager that turns the exit into a caught exception, then restores the manager that was
 * there before. installedVersion edits the installed package info so the version check sees a
 * chosen versionName.
 */
package com.talbetix.android.onlineservices.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.Screens;
import com.talbetix.android.onlineservices.data.helper.AppHelper;
import com.talbetix.android.onlineservices.data.helper.AuthenticationHelper;
import com.talbetix.android.onlineservices.data.model.App;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.fragment.BmiLiveMainFragment;
import com.talbetix.android.onlineservices.view.fragment.CareerAdviceFragment;
import com.talbetix.android.onlineservices.view.fragment.CatalogListFragment;
import com.talbetix.android.onlineservices.view.fragment.ContactBMIFragment;
import com.talbetix.android.onlineservices.view.fragment.ContactInfoFragment;
import com.talbetix.android.onlineservices.view.fragment.DirectDepositFragment;
import com.talbetix.android.onlineservices.view.fragment.PaperlessStatementsFragment;
import com.talbetix.android.onlineservices.view.fragment.StatementListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.service.StandInService;

/** The session jobs J1-J5 through the app's own screens against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

	/** J1: the splash shows and goes, the version check finds 3.0 supported, the log-in form follows. */
	@Test
	public void startShowsTheSplashThenTheLogInForm() throws Exception {
		StandInService.start();
		// AsyncTasks run inline on the calling thread, so the version check and splash dismissal
		// finish inside the lifecycle calls below.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LogInActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals("3.0", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
		// Only create() runs here, so the splash can be checked before start and resume dismiss
		// it.
		ActivityController<LogInActivity> controller = Robolectric.buildActivity(LogInActivity.class, launch).create();
		LogInActivity login = controller.get();
		assertTrue(login.mSplashDialog.isShowing());
		assertTrue(login.mSplashDialog.findViewById(R.id.imageView_splash).isShown());
		controller.start().postCreate(null).resume().visible();
		Screens.idle();
		// The splash field is null once the splash has gone.
		assertNull(login.mSplashDialog);
		// The splash is the only dialog shown, so no expiry dialog appeared.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// The version check leaves googleAppUrl set to the package name.
		assertEquals("com.talbetix.android.onlineservices", AuthenticationHelper.googleAppUrl);
		List<String> form = Screens.texts(login.getWindow().getDecorView());
		assertTrue(form.containsAll(Arrays.asList("Log In", "Forgot your password?", "Not a member? Join now")));
		assertTrue(login.findViewById(R.id.txtUsername).isShown() && login.findViewById(R.id.txtPassword).isShown());
	}

	/** J1: an installed version the service lists as unsupported gets the expiry dialog. */
	@Test
	public void unsupportedVersionShowsTheExpiryDialog() throws Exception {
		// 2.5 is set before launch so the check made during start-up sees it.
		installedVersion("2.5");
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		Screens.launch();
		assertTrue(Screens.dialogTexts().containsAll(Arrays.asList(string(R.string.bmilive_expired_header),
				string(R.string.bmilive_expired_body))));
	}

	/** The version match: the exact versionName must be listed by the service and marked supported. */
	@Test
	public void versionMatchesOnlyASupportedListedVersion() throws Exception {
		StandInService.start();
		Application app = RuntimeEnvironment.getApplication();
		Map<String, Boolean> expected = new LinkedHashMap<String, Boolean>();
		expected.put("3.0", true);
		expected.put("3", false);
		expected.put("4.0", false);
		// Versions are tried in insertion order. "3" fails although "3.0" is supported, so the
		// match is on the exact text.
		for (Map.Entry<String, Boolean> version : expected.entrySet()) {
			installedVersion(version.getKey());
			assertEquals(version.getKey(), version.getValue(), AuthenticationHelper.getApplicationUpToDate(app));
		}
	}

	/** J2: wrong password and an empty field stay on the form; the right one opens the main screen. */
	@Test
	public void logInOpensTheMainScreenWithTheMembersApps() throws Exception {
		LogInActivity login = (LogInActivity) Screens.launch();
		// With an empty password the button shows the login-info dialog instead of trying a
		// log-in.
		type(login, "jdoe", "");
		login.findViewById(R.id.btnLogin).performClick();
		Screens.idle();
		assertTrue(Screens.dialogTexts().containsAll(Arrays.asList("Login Info", "Please enter login info")));
		// Closes that dialog before the next attempt.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();

		type(login, "jdoe", "wrong");
		login.findViewById(R.id.btnLogin).performClick();
		TextView error = (TextView) login.findViewById(R.id.error_login);
		// The failure text appears only after the refused request returns, hence the wait.
		Screens.waitUntil("the failure text", () -> error.isShown());
		assertEquals("Log in failed, try again", error.getText().toString());
		// A failed attempt clears the password field.
		assertEquals("", ((TextView) login.findViewById(R.id.txtPassword)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());

		MainActivity main = Screens.logIn("jdoe", "secret1");
		assertEquals(1001, AuthenticationHelper.getUser().getUserId());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.app_container) instanceof CareerAdviceFragment);
		// The member's apps come first, then the member's name in capitals, then Log Out.
		assertEquals(Arrays.asList("Home", "Catalog", "Contact Info", "Direct Deposit", "Live", "Paperless Statements",
				"Royalty Statements", "Suggestions", "Tax Statements", "JOHN DOE", "Log Out"), menuNames(main));
	}

	/** J3: the forgot-password and not-a-member links open the browser on their addresses. */
	@Test
	public void logInLinksOpenTheBrowser() throws Exception {
		LogInActivity login = (LogInActivity) Screens.launch();
		login.findViewById(R.id.btnPwdRetrieval).performClick();
		// Each link is read straight after its click. getNextStartedActivity removes what it
		// returns, so the second read sees only the second link.
		assertBrowser(shadowOf(login).getNextStartedActivity(), string(R.string.login_forgot_url));
		login.findViewById(R.id.login_notamember_layout).performClick();
		assertBrowser(shadowOf(login).getNextStartedActivity(), string(R.string.login_notamember_link));
	}

	/** J4: each menu row opens its app's screen in app_container. */
	@Test
	public void eachMenuRowOpensItsAppsScreen() throws Exception {
		MainActivity main = Screens.logIn("jdoe", "secret1");
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.app_container) instanceof CareerAdviceFragment);
		// A LinkedHashMap keeps the tap order, with Home last. Both statement rows map to
		// StatementListFragment and are told apart by the "app" argument.
		Map<String, Class<?>> screens = new LinkedHashMap<String, Class<?>>();
		screens.put("Catalog", CatalogListFragment.class);
		screens.put("Contact Info", ContactInfoFragment.class);
		screens.put("Direct Deposit", DirectDepositFragment.class);
		screens.put("Live", BmiLiveMainFragment.class);
		screens.put("Paperless Statements", PaperlessStatementsFragment.class);
		screens.put("Royalty Statements", StatementListFragment.class);
		screens.put("Suggestions", ContactBMIFragment.class);
		screens.put("Tax Statements", StatementListFragment.class);
		screens.put("Home", CareerAdviceFragment.class);
		for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
			View row = menuRow(main, screen.getKey());
			// The menu is opened before every tap. tap then sends a down event near the row's left
			// edge.
			main.startOpenAnim();
			tap(row);
			Screens.idle();
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.app_container);
			// assertSame on the classes checks the exact fragment type. The row name serves as the
			// message.
			assertSame(screen.getKey(), screen.getValue(), shown.getClass());
			assertEquals(screen.getKey(), ((App) shown.getArguments().getSerializable("app")).getName());
			// The fragment's view must sit directly inside app_container.
			assertSame(main.findViewById(R.id.app_container), shown.getView().getParent());
		}
	}

	/** J5: the menu's last row logs out: the session is cleared, then the code exits the process. */
	@Test
	public void logOutClearsTheSession() throws Exception {
		MainActivity main = Screens.logIn("asmith", "secret2");
		ViewGroup navbar = (ViewGroup) main.findViewById(R.id.navbar);
		// Log Out is the navbar's last child.
		View logout = navbar.getChildAt(navbar.getChildCount() - 1);
		assertEquals("Log Out", ((TextView) logout.findViewById(R.id.menu_app_name)).getText().toString());
		assertTrue(AuthenticationHelper.isAuthenticated(main));
		// The click must ask to exit. The checks after it show that cookies, user id and
		// authenticated state were cleared before that request.
		assertTrue(exits(logout::performClick));
		assertTrue(AuthenticationHelper.getCookies().getCookies().isEmpty());
		assertEquals(0, AuthenticationHelper.getUser().getUserId());
		assertFalse(AuthenticationHelper.isAuthenticated(main));
	}

	/** The app list keeps only the apps the app supports and the member is authorized for. */
	@Test
	public void appListKeepsSupportedAuthorizedApps() throws Exception {
		StandInService.start();
		Application app = RuntimeEnvironment.getApplication();
		// logIn returns 1 on success and 0 on failure, as the 403 test below also expects.
		assertEquals(1, AuthenticationHelper.logIn(app, "bwong", "secret3"));
		List<String> names = new ArrayList<String>();
		for (App each : AppHelper.loadApps(app)) {
			names.add(each.getName());
		}
		// Apps this member is not authorized for, such as Catalog, are left out. The rest keep the
		// order shown.
		assertEquals(Arrays.asList("Home", "Contact Info", "Live", "Royalty Statements", "Suggestions"), names);

		// a member who holds no app that the app supports still gets the menu's own rows
		assertEquals(1, AuthenticationHelper.logIn(app, "rkim", "secret5"));
		names.clear();
		for (App each : AppHelper.loadApps(app)) {
			names.add(each.getName());
		}
		// Home, Contact Info and Suggestions remain even with no supported app held.
		assertEquals(Arrays.asList("Home", "Contact Info", "Suggestions"), names);
	}

	/** A log-in that the server refuses with 403 fails, even when the reply sets a cookie (a load balancer's). */
	@Test
	public void refusedLogInFailsEvenWithACookie() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Logs out first so no session left by an earlier test makes the member count as
		// authenticated.
		AuthenticationHelper.logOut();
		// Screens.serving answers the log-in with this handler. A 403 with a Set-Cookie header and
		// no body (length -1) must still give 0.
		assertEquals(0, (int) Screens.serving(exchange -> {
			exchange.getResponseHeaders().add("Set-Cookie", "LB=node2; Path=/");
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
		}, () -> AuthenticationHelper.logIn(app, "bwong", "secret9")));
		assertFalse(AuthenticationHelper.isAuthenticated(app));
	}

	/** The session-expired dialog's OK opens the log-in screen; the process then exits, as at log-out. */
	@Test
	public void expiredSessionsOkOpensTheLogInScreen() throws Exception {
		MainActivity main = Screens.logIn("asmith", "secret2");
		Dialog expired = NotificationUtil.forceLogout(main);
		expired.show();
		// The OK tap starts LogInActivity before the exit request, which exits turns into a caught
		// SecurityException.
		exits(expired.findViewById(R.id.dialog_ok)::performClick);
		assertFalse(expired.isShowing());
		assertEquals(LogInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Runs the click and tells whether it asked the process to exit; the exit itself is refused. */
	private static boolean exits(Runnable click) {
		// The current manager is kept so finally can put it back for later tests.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check passes, so only an exit is refused.
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// System.exit calls checkExit before stopping the JVM. This throw stops the exit
				// and reaches the catch below.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click.run();
			// If the click returns normally, no exit was asked for.
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			System.setSecurityManager(before);
		}
	}

	private static void installedVersion(String version) {
		Application app = RuntimeEnvironment.getApplication();
		// Writes versionName straight into the shadow package manager's package info, which
		// getPackageInfo then returns.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Sets both fields directly, with no key events.
	 */
	private static void type(LogInActivity login, String user, String password) {
		((TextView) login.findViewById(R.id.txtUsername)).setText(user);
		((TextView) login.findViewById(R.id.txtPassword)).setText(password);
	}

	private static void assertBrowser(Intent intent, String url) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	private static List<String> menuNames(MainActivity main) {
		return Screens.texts(main.findViewById(R.id.navbar));
	}

	/**
	 * Returns the row whose menu_app_name text equals the name exactly. contentEquals compares
	 * against the CharSequence as shown.
	 */
	private static View menuRow(MainActivity main, String name) {
		ViewGroup navbar = (ViewGroup) main.findViewById(R.id.navbar);
		for (int i = 0; i < navbar.getChildCount(); i++) {
			TextView text = (TextView) navbar.getChildAt(i).findViewById(R.id.menu_app_name);
			if (text != null && name.contentEquals(text.getText())) {
				return navbar.getChildAt(i);
			}
		}
		// A missing row fails the test.
		throw new AssertionError("no menu row " + name);
	}

	/** A tap near the row's left edge, as on the open menu. */
	private static void tap(View row) {
		// Only ACTION_DOWN is sent, at (10, 10) in the row's own coordinates. The event goes back
		// to the pool after dispatch.
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
		row.dispatchTouchEvent(down);
		down.recycle();
	}
}
