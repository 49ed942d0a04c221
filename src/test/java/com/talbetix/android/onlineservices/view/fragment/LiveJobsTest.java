/*
 * Robolectric tests of the Live area for one member: the entity picker and the prompts that send
 * members without paperless or direct deposit elsewhere, the dashboard's date window and tiles, a
 * recreate while loading, the payment schedule, deleting checked performances, an undated
 * performance, and performance details. The static helpers are package-visible for other tests.
 * menu drives MainActivity.refreshFragment the way the menu does, openLive and pick choose an
 * entity from the picker, dashboard and performances go further in, and until waits for a fragment
 * type in app_container. Expected dates come from day(n), midnight n days before today in the
 * default zone, so expectations move with the current date.
 */
package com.talbetix.android.onlineservices.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.Screens;
import com.talbetix.android.onlineservices.data.helper.PerformanceHeaderHelper;
import com.talbetix.android.onlineservices.data.helper.PerformanceHelper;
import com.talbetix.android.onlineservices.data.model.App;
import com.talbetix.android.onlineservices.data.model.Performance;
import com.talbetix.android.onlineservices.data.model.PerformanceHeader;
import com.talbetix.android.onlineservices.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Live dashboard, payment schedule, performance list and details (J26, J42, J27, J28), run as the
 * member cdiaz, whose entities and performances no other test uses.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

	/**
	 * After a deletion, this entity's performance headers are reloaded to check that the deleted
	 * row is gone on the service.
	 */
	static final int CARLA = 1005;

	@Test
	public void dashboardPicksAnEntityAndItsGatesLeadToPaperlessAndDirectDeposit() throws Exception {
		MainActivity main = Screens.logIn("cdiaz", "secret4");
		// Cancel on the prompt returns to the home screen instead of opening Live.
		gate(main, "Diaz Songs Publishing", R.id.cancel);
		until(main, CareerAdviceFragment.class);
		// The paperless button on the same entity's prompt leads to the paperless screen.
		gate(main, "Diaz Songs Publishing", R.id.paperless);
		until(main, PaperlessStatementsFragment.class);
		// The test goes back home before opening Live again for the next entity.
		menu(main, "Home");
		until(main, CareerAdviceFragment.class);
		// The second entity's prompt offers direct deposit, which leads to that screen.
		gate(main, "Diaz Street Music", R.id.directdeposit);
		until(main, DirectDepositFragment.class);

		openLive(main, "Carla Diaz");
		Screens.waitUntil("tiles", () -> main.findViewById(R.id.app_content).getVisibility() == View.VISIBLE);
		SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
		// The acceptance window reads from 60 days ago to today, both dates in US "MMM dd, yyyy"
		// form.
		assertEquals(df.format(day(60)) + " to " + df.format(day(0)), text(main, R.id.perfomance_acceptance_time));
		List<String> texts = Screens.texts(main.findViewById(R.id.app_container));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Performances", "Add Performance", "Payment Schedule")));
		// The info link opens exactly the URL held in the app's string resource.
		main.findViewById(R.id.bmiliveinfovideo_text).performClick();
		assertEquals(main.getString(R.string.bmilive_informational_video_link), shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void dashboardTurnedWhileItLoads() throws Exception {
		MainActivity main = Screens.logIn("cdiaz", "secret4");
		menu(main, "Live");
		// The first screen is destroyed while its load is still running.
		main.recreate(); // the phone is turned while the dashboard loads
		// the first load ends after its screen has gone
		CountDownLatch loaded = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so the latch opens only
		// after every task queued on it earlier has finished; 20 s bounds the wait.
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		assertTrue(loaded.await(20, TimeUnit.SECONDS));
		// Idling then delivers pending main-thread work, where a late result for the destroyed
		// screen would land; the test passes if nothing throws.
		Screens.idle();
	}

	@Test
	public void paymentScheduleListsTheDomesticRows() throws Exception {
		MainActivity main = dashboard();
		main.findViewById(R.id.payment_schedule).performClick();
		until(main, PaymentScheduleFragment.class);
		ListView list = (ListView) main.findViewById(R.id.schedule_list);
		Screens.waitUntil("schedule rows", () -> list.getAdapter() != null);
		// The schedule lists exactly three rows.
		assertEquals(3, list.getAdapter().getCount());
		// Row 0 is built through the adapter, so it is checked whether or not it is laid out. It
		// must start with DOMESTIC and name the month 35 days after today, since day(-35) lies in
		// the future.
		String row = Screens.texts(list.getAdapter().getView(0, null, list)).toString();
		assertTrue(row, row.startsWith("[DOMESTIC") && row.contains(new SimpleDateFormat("MMMM yyyy", Locale.US).format(day(-35))));
	}

	@Test
	public void checkedPerformancesAreDeletedOnTheService() throws Exception {
		MainActivity main = performances();
		// The edit icon turns on check mode, so item clicks check rows instead of opening details.
		main.findViewById(R.id.header_edit_icon).performClick();
		ListView list = (ListView) main.findViewById(R.id.performanceList);
		click(list, row(list, 7510)); // paid: the service refuses
		click(list, row(list, 7508)); // deleted along with it
		main.findViewById(R.id.edit_delete_icon).performClick();
		// The test waits for the deletable row to leave the list, then for the refusal dialog
		// about the paid one, which must still be listed.
		Screens.waitUntil("row removed", () -> row(list, 7508) < 0);
		Screens.waitUntil("the refusal", () -> Screens.dialogTexts().contains("Delete Failed"));
		assertTrue(row(list, 7510) >= 0);
		// Headers reloaded from the service confirm the deletion took effect there, not just in
		// the list.
		for (PerformanceHeader header : PerformanceHeaderHelper.loadPerformanceHeaders(main, CARLA)) {
			assertFalse(header.getPerformanceID() == 7508);
		}
	}

	@Test
	public void aPerformanceWithoutADateIsReportedAsAFailedLoad() throws Exception {
		MainActivity main = dashboard();
		Performance undated = new Performance();
		// Attendance id 0 and no date set.
		undated.setAttendanceId(0);
		undated = PerformanceHelper.setPerformance(main, undated); // the member's own, not dated yet
		// The undated performance is deleted in finally, so other tests for this member are not
		// affected even when an assertion fails.
		try {
			main.findViewById(R.id.performance).performClick();
			until(main, PerformanceListFragment.class);
			// A single undated performance makes the whole header load fail with an error dialog.
			Screens.waitUntil("the error", () -> Screens.dialogTexts().contains("Failed to retrieve performanceHeaders"));
		} finally {
			PerformanceHelper.deletePerformance(main, undated.getId());
		}
	}

	@Test
	public void detailsShowThePerformanceAndOpenTheMapAndPaymentStatus() throws Exception {
		MainActivity main = performances();
		ListView list = (ListView) main.findViewById(R.id.performanceList);
		click(list, row(list, 7507));
		Fragment details = until(main, PerformanceDetailsFragment.class);
		Screens.waitUntil("details", () -> text(main, R.id.textViewPaymentStatus).length() > 0);
		// The performance's date is expected ten days before today in full month form, followed by
		// its time and type.
		String date = new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(day(10)) + ", 08:00 PM (Cover)";
		List<String> texts = Screens.texts(details.getView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Carla Diaz", "Kettle Night - Concert", date,
				"Copper Kettle Stage", "900 Fulton St", "Fresno, CA  93721", "SUBMITTED", "Across The Water")));
		main.findViewById(R.id.map_icon).performClick();
		Intent map = shadowOf(main).getNextStartedActivity();
		// The map intent is a geo query built from the venue address, including the double space,
		// matched exactly.
		assertEquals("geo:0,0?q=900 Fulton St  Fresno CA 93721", map.getDataString());
		main.findViewById(R.id.perfDetailsPaymentStatusLayout).performClick();
		// Tapping the payment status opens the FAQ screen, which counts as loaded once it shows
		// more than one text.
		Fragment status = until(main, PaymentStatusFaqFragment.class);
		Screens.waitUntil("payment status faq", () -> Screens.texts(status.getView()).size() > 1);
	}

	/** Opens Live for an entity that lacks paperless or direct deposit and takes the prompt's button. */
	private static void gate(MainActivity main, String entityName, int button) throws Exception {
		openLive(main, entityName);
		// The prompt counts only once it is showing and the wanted button is visible, not merely
		// present.
		Screens.waitUntil("prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(button).getVisibility() == View.VISIBLE);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	// ---------------------------------------------------------------- shared with PerformanceEditJobsTest

	/** Opens Live as its menu row does (and closes the menu) and picks one of the member's entities. */
	static void openLive(MainActivity main, String entityName) throws Exception {
		menu(main, "Live");
		ListView list = (ListView) main.findViewById(R.id.list);
		// The picker must list exactly three entities for this member; any other count keeps the
		// wait going.
		Screens.waitUntil("entity picker", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		pick(list, entityName);
	}

	/** Opens an app as its menu row does, and closes the menu. */
	static void menu(MainActivity main, String appName) {
		// Apps are matched by display name, and every match is opened; a name that matches nothing
		// does nothing.
		for (App app : BmiApplication.getAppList()) {
			if (app.getName().equals(appName)) {
				main.refreshFragment(app, true, false);
				// startCloseAnim closes the menu, which refreshFragment alone leaves open.
				main.startCloseAnim();
			}
		}
	}

	/** Taps the row that shows a text. */
	static void pick(ListView list, String text) {
		// Each row is built fresh with getView, so rows outside the visible area are checked too,
		// and the first one whose texts include the text is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (Screens.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				click(list, i);
				return;
			}
		}
		throw new AssertionError(text + " is not listed");
	}

	/** The dashboard of Carla Diaz. */
	static MainActivity dashboard() throws Exception {
		MainActivity main = Screens.logIn("cdiaz", "secret4");
		openLive(main, "Carla Diaz");
		Screens.waitUntil("tiles", () -> main.findViewById(R.id.app_content).getVisibility() == View.VISIBLE);
		return main;
	}

	/** The performance list, from the dashboard's tile. */
	static MainActivity performances() throws Exception {
		MainActivity main = dashboard();
		main.findViewById(R.id.performance).performClick();
		until(main, PerformanceListFragment.class);
		ListView list = (ListView) main.findViewById(R.id.performanceList);
		Screens.waitUntil("performances", () -> list.getAdapter() != null);
		return main;
	}

	/** The list position of a performance, or -1. */
	static int row(ListView list, int performanceId) {
		// Every adapter item must be a PerformanceHeader, or the cast throws.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((PerformanceHeader) list.getAdapter().getItem(i)).getPerformanceID() == performanceId) {
				return i;
			}
		}
		return -1;
	}

	static void click(ListView list, int position) {
		// The position is passed as both the position and the id, and the looper is idled
		// afterwards so the click's work has run before the caller goes on.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Screens.idle();
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T until(MainActivity main, Class<T> type) throws Exception {
		// The wait's isInstance check is what makes the unchecked cast below hold.
		Screens.waitUntil(type.getSimpleName(), () -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.app_container)));
		return (T) main.getSupportFragmentManager().findFragmentById(R.id.app_container);
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Midnight of a day some days before today (after it when negative). */
	static Date day(int daysAgo) {
		// A negative argument gives a day in the future; for example, day(-35) is midnight 35 days
		// after today.
		return Date.from(LocalDate.now().minusDays(daysAgo).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}
}
