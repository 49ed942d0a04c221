/*
 * Drives the information screen's rows in Robolectric against StandInService, after logging in
 * through the real log-in and home screens. Each test clicks a row, builds the activity that click
 * started, and checks the resulting pages, lists, intents or service records. next turns a
 * recorded start intent into a set-up activity and idles. Screens supplies the log-in, the waits,
 * text collection and any held, seeded or served replies. The push test runs GCMIntentService by
 * hand once AsyncTask's serial executor has drained. It then reads the service's device table by
 * reflection.
 */
package com.talbetix.android.onlineservices.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.GCMIntentService;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.Screens;
import com.talbetix.android.onlineservices.data.helper.GenericWebViewHelper;
import com.talbetix.android.onlineservices.data.model.PaymentSchedule;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.service.StandInService;

/** J9-J14: the information screen, opened from the home screen's info icon. */
@RunWith(RobolectricTestRunner.class)
public class InformationJobsTest {

	@Test
	public void aboutTermsAndPrivacyShowTheirPages() throws Exception {
		InformationActivity info = information();
		int[] rows = {R.id.about_layout, R.id.terms_layout, R.id.privacy_layout};
		String[] pages = {"<h2>About the service</h2>", "<h2>Terms of use</h2>", "<p>We use your data only"};
		// rows and pages are paired by index. Every click starts a new web activity from the same
		// info screen.
		for (int i = 0; i < rows.length; i++) {
			info.findViewById(rows[i]).performClick();
			GenericWebviewActivity web = (GenericWebviewActivity) next(info);
			// The progress bar turning GONE marks the end of the load. The shadow WebView's last
			// loadDataWithBaseURL call holds the HTML that was shown.
			Screens.waitUntil("the page", () -> web.findViewById(R.id.generic_progress_bar).getVisibility() == View.GONE);
			assertTrue(shadowOf((WebView) web.findViewById(R.id.genericWebView)).getLastLoadDataWithBaseURL().data.contains(pages[i]));
		}
	}

	@Test
	public void faqsListCategoriesAndOpenOne() throws Exception {
		InformationActivity info = information();
		info.findViewById(R.id.faq_layout).performClick();
		FaqListActivity faqs = (FaqListActivity) next(info);
		Screens.waitUntil("the categories", () -> faqs.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		List<String> texts = Screens.texts(faqs.getWindow().getDecorView());
		assertTrue(texts.containsAll(Arrays.asList("Statements and payments", "Reporting your shows", "Log-in, e-mail and settings")));

		((ViewGroup) faqs.findViewById(R.id.FAQHeadings)).getChildAt(0).performClick();
		// The first heading is expected to be the reporting category. Its questions and answers
		// arrive as one HTML page.
		FaqActivity faq = (FaqActivity) next(faqs);
		assertTrue(Screens.texts(faq.getWindow().getDecorView()).contains("Reporting your shows"));
		String page = shadowOf((WebView) faq.findViewById(R.id.genericWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("Which shows can I report?") && page.contains("Yes, until it is paid."));
	}

	@Test
	public void theAppHeadingTappedBeforeTheCategoriesOrWithNoneDoesNothing() throws Exception {
		InformationActivity info = information();
		info.findViewById(R.id.faq_layout).performClick();
		// Inside Screens.held the heading is tapped before any category has arrived. The null next
		// intent afterwards shows the tap started nothing.
		FaqListActivity faqs = Screens.held(() -> {
			FaqListActivity early = (FaqListActivity) next(info);
			early.findViewById(R.id.BMIMobileHeadingLayout).performClick();
			return early;
		});
		assertNull(shadowOf(faqs).getNextStartedActivity());

		// Screens.seeded serves an empty JSON array as the faqCategories feed for the block. The
		// list then shows its no-categories text, and the heading again starts nothing.
		Screens.seeded("faqCategories", JsonNodeFactory.instance.arrayNode(), () -> {
			info.findViewById(R.id.faq_layout).performClick();
			FaqListActivity none = (FaqListActivity) next(info);
			Screens.waitUntil("the empty feed", () -> ((TextView) none.findViewById(R.id.progress_text)).getText().toString().equals("No FAQ Categories found."));
			none.findViewById(R.id.BMIMobileHeadingLayout).performClick();
			assertNull(shadowOf(none).getNextStartedActivity());
			return null;
		});
	}

	@Test
	public void paymentDatesShowTheLastAndTheNextFour() throws Exception {
		InformationActivity info = information();
		info.findViewById(R.id.payment_date_layout).performClick();
		PaymentDatesActivity dates = (PaymentDatesActivity) next(info);
		ListView list = (ListView) dates.findViewById(R.id.payment_date_list);
		Screens.waitUntil("the dates", () -> list.getAdapter() != null && list.getChildCount() > 0);
		// Dates show as full month name, two-digit day and four-digit year.
		DateTimeFormatter shown = DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.US);
		LocalDate today = LocalDate.now();
		// Five rows: the last payment, then four upcoming ones. The expected offsets run -56, +35,
		// +126, +217 and +308 days, each 91 days after the one before.
		assertEquals(5, list.getCount());
		// top keeps the first screenful's texts, which the scroll checks below compare against.
		List<String> top = Screens.texts(list);
		// Only four of the five rows fit at first. Each row gives a date and a description, and
		// the first row of each group also carries its heading, so this is 10 texts.
		assertEquals(Arrays.asList("Last Payment Date", today.minusDays(56).format(shown), "Quarterly distribution",
				"Upcoming Payment Dates", today.plusDays(35).format(shown), "Quarterly distribution",
				today.plusDays(126).format(shown), "Quarterly distribution", today.plusDays(217).format(shown),
				"Quarterly distribution"), Screens.texts(list));
		list.scrollListBy(list.getHeight()); // a finger's scroll: the top row's view comes back as the last row
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// After one page of scrolling, the first row's three texts have gone and the rest lead in
		// the same order.
		assertEquals(top.subList(3, top.size()), Screens.texts(list).subList(0, top.size() - 3));
		// The reused top-row view must not bring its "Last Payment Date" heading down with it.
		assertFalse(Screens.texts(list).toString(), Screens.texts(list).contains("Last Payment Date"));
		// Selecting position 4 brings the fifth row, at +308 days, into view at the bottom.
		list.setSelection(4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<String> texts = Screens.texts(list);
		assertEquals(Arrays.asList(today.plusDays(308).format(shown), "Quarterly distribution"), texts.subList(texts.size() - 2, texts.size()));
		// Scrolling back one page restores exactly the first screenful, headings included.
		list.scrollListBy(-list.getHeight());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(top, Screens.texts(list));

		// a member with no past payment yet, and fewer than four dates announced
		MainActivity.setCachedPastPaymentDates(new ArrayList<PaymentSchedule>());
		// Keeps only the first two upcoming dates. With no past payments, the list starts at the
		// upcoming heading.
		MainActivity.setCachedFuturePaymentDates(MainActivity.getCachedFuturePaymentDates().subList(0, 2));
		try {
			info.findViewById(R.id.payment_date_layout).performClick();
			ListView fewer = (ListView) next(info).findViewById(R.id.payment_date_list);
			Screens.waitUntil("the dates", () -> fewer.getAdapter() != null && fewer.getChildCount() > 0);
			assertEquals(Arrays.asList("Upcoming Payment Dates", today.plusDays(35).format(shown), "Quarterly distribution",
					today.plusDays(126).format(shown), "Quarterly distribution"), Screens.texts(fewer));
		} finally {
			// The past-date cache is reset to null even when an assertion above fails.
			MainActivity.setCachedPastPaymentDates(null);
		}
	}

	@Test
	public void officesListAndOneShowsItsDetailsAndMap() throws Exception {
		InformationActivity info = information();
		info.findViewById(R.id.location_layout).performClick();
		LocationActivity offices = (LocationActivity) next(info);
		ListView list = (ListView) offices.findViewById(R.id.locationList);
		// The wait ends only once all three office rows have been laid out.
		Screens.waitUntil("the offices", () -> list.getAdapter() != null && list.getChildCount() == 3);
		assertEquals(Arrays.asList("Nashville Office", "New York Office", "Los Angeles Office"), Screens.texts(list));

		// performItemClick runs the list's item listener for position 1, the second office, as a
		// tap would.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		LocationInfoActivity office = (LocationInfoActivity) next(offices);
		assertTrue(Screens.texts(office.getWindow().getDecorView()).containsAll(Arrays.asList("7 Broadway Plaza", "Floor 12",
				"New York, NY 10007", "newyork@service-host.example", "212-555-0200")));
		office.findViewById(R.id.mapNav_layout).performClick();
		Intent map = shadowOf(office).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The map is a geo: URI at 0,0 whose query is the office's address lines joined by spaces.
		assertEquals("geo:0,0?q=7 Broadway Plaza Floor 12 New York, NY 10007", map.getDataString());
	}

	@Test
	public void websiteFacebookAndTwitterOpenTheBrowser() throws Exception {
		InformationActivity info = information();
		int[] rows = {R.id.bmicom_layout, R.id.facebook_layout, R.id.twitter_layout};
		String[] links = {"http://www.service-host.example/", "http://www.facebook.com/service", "http://twitter.com/service"};
		// Each row starts an ACTION_VIEW intent straight from the info screen, so no activity is
		// built. The shadow records the intent for getNextStartedActivity.
		for (int i = 0; i < rows.length; i++) {
			info.findViewById(rows[i]).performClick();
			Intent browser = shadowOf(info).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(links[i], browser.getDataString());
		}
	}

	@Test
	public void pushOffAndOnTellTheService() throws Exception {
		InformationActivity info = information();
		// the log-in asked GCM for an id: the device runs that registration first
		String first = runGcmService().getStringExtra("registration_id");
		// device finds that registration id in the service's devices table. active = true means
		// push is on there.
		assertTrue(device(first).get("active").asBoolean());

		info.findViewById(R.id.settings_layout).performClick();
		SettingsActivity settings = (SettingsActivity) next(info);
		CheckedTextView push = (CheckedTextView) settings.findViewById(R.id.push_check);
		assertTrue(push.isShown() && push.isChecked());
		// The checks read the same preferences file the settings screen writes gcm_enabled and
		// gcm_id to.
		SharedPreferences prefs = settings.getSharedPreferences("BmiSharedPrefs", Context.MODE_PRIVATE);

		// The tap turns push off. runGcmService then handles the GCMIntentService start it caused,
		// so the service records the device as inactive.
		settings.findViewById(R.id.push_layout).performClick();
		runGcmService();
		assertFalse(push.isChecked());
		assertFalse(prefs.getBoolean("gcm_enabled", true));
		assertFalse(device(first).get("active").asBoolean());

		settings.findViewById(R.id.push_layout).performClick();
		// Turning push back on registers again. The new id must be the one kept in gcm_id and must
		// be active for entity 1004.
		String second = runGcmService().getStringExtra("registration_id");
		assertTrue(push.isChecked());
		assertTrue(prefs.getBoolean("gcm_enabled", false));
		assertEquals(second, prefs.getString("gcm_id", ""));
		assertTrue(device(second).get("active").asBoolean());
		assertEquals(1004, device(second).get("entityId").asInt());
	}

	/** Logs in and opens the information screen from the home screen's header icon. */
	/** A notice feed with no entry for the context gives the header alone, not the text "null". */
	@Test
	public void aNoticeFeedWithNoEntryGivesNoNullText() throws Exception {
		// The helper is called with no activity, right after the service starts. Only the fixed
		// header and its two line breaks should come back.
		StandInService.start();
		assertEquals("IMPORTANT - PLEASE READ ENTIRELY! \n\n", new GenericWebViewHelper().getGenericWebview("notices", "paperless"));
	}

	/**
	 * Logs in, then clicks the info icon in app_container's header. next builds the
	 * InformationActivity that click started.
	 */
	private static InformationActivity information() throws Exception {
		MainActivity main = Screens.logIn("bwong", "secret3");
		main.findViewById(R.id.app_container).findViewById(R.id.header_info_logo).performClick();
		return (InformationActivity) next(main);
	}

	/** Builds the activity a screen started, as Android would. */
	@SuppressWarnings("unchecked")
	private static Activity next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns. A second call for the same click
		// gets null and fails on getComponent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is loaded from the intent's component name, so any activity the app starts can
		// be built here.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible. Screens.idle then lets
		// posted and background work run.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		Screens.idle();
		return activity;
	}

	/** Waits for the screen's background work, then runs the service GCM's stand-in started, as Android would; returns its intent. */
	private static Intent runGcmService() throws Exception {
		// A no-op queued on AsyncTask's serial executor runs only after every task queued before
		// it. Its count-down therefore shows the screen's background work has finished, with 20
		// seconds as the limit.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// That work must have started GCMIntentService. The service is then built and its intent
		// handled on this thread.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
		return started;
	}

	/** The device the stand-in service recorded under a registration id. */
	@SuppressWarnings("unchecked")
	private static JsonNode device(String registrationId) throws Exception {
		// table is a private static method of StandInService, reached by reflection. It returns
		// the rows of the named table.
		Method table = StandInService.class.getDeclaredMethod("table", String.class);
		table.setAccessible(true);
		for (JsonNode device : (Iterable<JsonNode>) table.invoke(null, "devices")) {
			if (device.get("registrationId").asText().equals(registrationId)) {
				return device;
			}
		}
		// An unknown id fails the test instead of returning null.
		throw new AssertionError("no device " + registrationId);
	}
}
