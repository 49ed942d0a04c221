package com.talbetix.android.onlineservices;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbetix.android.onlineservices.view.activity.LogInActivity;
import com.talbetix.android.onlineservices.view.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.os.AsyncTask;

import org.codehaus.jackson.JsonNode;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.service.StandInService;

/** Test-side host work: the stand-in service, launching screens, waiting for the app's background work. */
public final class Screens {

	private Screens() {
	}

	/** Builds the launcher activity that the manifest names and runs it as Android would. */
	public static Activity launch() throws Exception {
		StandInService.start();
		Application app = RuntimeEnvironment.getApplication();
		// This returns null when the manifest has no launcher activity, and the next line then
		// fails.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
		// Runs what the lifecycle calls posted to the main looper.
		idle();
		return controller.get();
	}

	/** Runs what is queued on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds: AsyncTask work runs on real threads. */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// 20 seconds in nanoseconds. nanoTime measures elapsed time and ignores clock changes.
		long end = System.nanoTime() + 20_000_000_000L;
		while (true) {
			// Idle before each check so results posted back by finished tasks, such as
			// onPostExecute, are delivered.
			idle();
			// A null result counts as false.
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Logs in through the log-in form and returns the main screen the app then starts. */
	public static MainActivity logIn(String user, String password) throws Exception {
		final LogInActivity login = (LogInActivity) launch();
		((TextView) login.findViewById(R.id.txtUsername)).setText(user);
		((TextView) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		final Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so it is kept in next once found.
		waitUntil("the main screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		// Robolectric does not start the next activity by itself; it is built here from the
		// recorded intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		idle();
		return main;
	}

	/** The texts of the visible text views under a view. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view's whole subtree is skipped, even children that are marked visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too. Blank texts are dropped and the rest are trimmed.
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The texts of the dialog on top, or an empty list when none shows. */
	public static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed.
		if (dialog == null || !dialog.isShowing()) {
			return new ArrayList<String>();
		}
		return texts(dialog.getWindow().getDecorView());
	}

	/**
	 * Runs app calls against a local server in place of the service: it answers each request with
	 * the reply and adds the body sent to bodies.
	 */
	public static <T> T recording(String reply, List<String> bodies, Callable<T> calls) throws Exception {
		return serving(exchange -> {
			// The request body is read before the reply is sent.
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			// The length is known, so the reply carries a Content-Length.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		}, calls);
	}

	/** Runs app calls against a local server in place of the service, whose handler answers each request. */
	public static <T> T serving(HttpHandler handler, Callable<T> calls) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), 0), 0);
		server.createContext("/", handler);
		server.start();
		String base = BmiApplication.SOA_BASE_URL;
		// SOA_BASE_URL is static, so every URL built from it during the calls reaches this server.
		// It is restored in finally even when the calls throw.
		BmiApplication.SOA_BASE_URL = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/rest/";
		try {
			return calls.call();
		} finally {
			BmiApplication.SOA_BASE_URL = base;
			server.stop(0);
		}
	}

	/** Runs app calls while the service's address refuses connections, as when the network fails. */
	public static <T> T unreachable(Callable<T> calls) throws Exception {
		String base = BmiApplication.SOA_BASE_URL;
		// Nothing normally listens on loopback port 1, so connections are refused.
		BmiApplication.SOA_BASE_URL = "http://127.0.0.1:1/rest/";
		try {
			return calls.call();
		} finally {
			BmiApplication.SOA_BASE_URL = base;
		}
	}

	/**
	 * Runs app calls while the stand-in holds other rows in a seed table; an object in place of the
	 * rows makes it answer the feed built from that table with a server error.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T seeded(String table, JsonNode rows, Callable<T> calls) throws Exception {
		Field field = StandInService.class.getDeclaredField("data");
		field.setAccessible(true);
		Map<String, JsonNode> data = (Map<String, JsonNode>) field.get(null);
		// put returns the previous rows, which are put back afterwards; for a table that was
		// absent, that is null.
		JsonNode seed = data.put(table, rows);
		try {
			return calls.call();
		} finally {
			data.put(table, seed);
		}
	}

	/** Holds the app's background tasks back while the calls run, then lets them finish. */
	public static <T> T held(Callable<T> calls) throws Exception {
		CountDownLatch hold = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time in order, so this blocking task holds back every
		// AsyncTask started with execute() after it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		T result;
		try {
			result = calls.call();
		} finally {
			// Released in finally so a failing call does not leave the executor blocked for later
			// tests.
			hold.countDown();
		}
		CountDownLatch done = new CountDownLatch(1);
		// Queued last, so it runs only after every task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// Delivers the onPostExecute calls those tasks posted.
		idle();
		return result;
	}
}
