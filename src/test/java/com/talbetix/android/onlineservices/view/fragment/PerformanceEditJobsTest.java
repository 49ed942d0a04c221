/*
 * Robolectric tests that drive the performance edit form through MainActivity, then read the saved
 * result back through PerformanceHelper and PerformanceHeaderHelper rather than trusting what the
 * screen shows. Each step taps a view and then waits, with until or Screens.waitUntil, for the
 * next fragment or condition, because the screens load and switch asynchronously. form() must run
 * after every return to the editor and before any of its fields are touched. pickDate and save
 * hold the fixed tap sequences for the date screen and the disclaimer dialog. saved() finds a
 * performance only by its date, so the daysAgo passed to pickDate decides which record is read
 * back.
 */
package com.talbetix.android.onlineservices.view.fragment;

import static com.talbetix.android.onlineservices.view.fragment.LiveJobsTest.CARLA;
import static com.talbetix.android.onlineservices.view.fragment.LiveJobsTest.day;
import static com.talbetix.android.onlineservices.view.fragment.LiveJobsTest.pick;
import static com.talbetix.android.onlineservices.view.fragment.LiveJobsTest.text;
import static com.talbetix.android.onlineservices.view.fragment.LiveJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.Screens;
import com.talbetix.android.onlineservices.data.helper.PerformanceHeaderHelper;
import com.talbetix.android.onlineservices.data.helper.PerformanceHelper;
import com.talbetix.android.onlineservices.data.model.Performance;
import com.talbetix.android.onlineservices.data.model.PerformanceHeader;
import com.talbetix.android.onlineservices.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Locale;

/** Adding, editing and quick-adding a performance (J29, J30) and the date range the form allows. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceEditJobsTest {

	/**
	 * A new performance: Done with every field but the date brings up the required-fields dialog,
	 * and after the date is set the save goes through. The test then checks the service's copy and
	 * the list row for the new performance.
	 */
	@Test
	public void newPerformanceIsRefusedUntilCompleteThenSaved() throws Exception {
		MainActivity main = LiveJobsTest.dashboard();
		main.findViewById(R.id.addperformance).performClick();
		form(main);

		EditText name = (EditText) main.findViewById(R.id.performance_edit_event_name);
		name.setText("Kettle Debut");
		// Sends the keyboard's Done action to the name field, as a user closing the keyboard
		// would.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		main.findViewById(R.id.performer_container).performClick();
		pickAndReturn(main, until(main, PerformerSelectFragment.class), R.id.band_list, "Carla Diaz");
		main.findViewById(R.id.venue_container).performClick();
		pickAndReturn(main, until(main, VenueSelectFragment.class), R.id.venue_search_list, "Copper Kettle Stage");
		// The event type and attendance rows open option dialogs, and choose taps the row with the
		// given text.
		choose(main, R.id.event_type_container, "Club Show");
		choose(main, R.id.attendance_container, "101 - 250");
		// The set list is filled through its own screens: search for a cover by title, check the
		// first result, then Done twice (results to set list, set list to form).
		main.findViewById(R.id.set_list_container).performClick();
		until(main, SetlistEditFragment.class);
		main.findViewById(R.id.add_cover).performClick();
		until(main, SetlistEditCoverSearchFragment.class);
		((EditText) main.findViewById(R.id.title_edit)).setText("Across The Water");
		main.findViewById(R.id.search_button).performClick();
		until(main, SetlistEditCoverResultsFragment.class);
		LinearLayout works = (LinearLayout) main.findViewById(R.id.checked_work_item_container);
		// The cover results load asynchronously, so the first row is only tapped once the
		// container has children.
		Screens.waitUntil("cover results", () -> works.getChildCount() > 0);
		works.getChildAt(0).findViewById(R.id.work_check_container).performClick();
		main.findViewById(R.id.done_editing).performClick();
		until(main, SetlistEditFragment.class);
		main.findViewById(R.id.done_editing).performClick();
		form(main);
		// Tapping the cover charge row is what makes the fourth field of summary() read true.
		main.findViewById(R.id.cover_charge_container).performClick();
		main.findViewById(R.id.done_editing).performClick(); // all but the date
		assertTrue(Screens.dialogTexts().contains("Please enter all required fields to submit"));
		ShadowDialog.getLatestDialog().dismiss();
		// Today's date, so saved(main, 0) below finds this performance.
		pickDate(main, 0);
		save(main);

		Performance saved = saved(main, 0);
		// The fields in summary's order: name, venue, event type, attendance, cover flag, then
		// titles joined by commas.
		assertEquals("Kettle Debut|Copper Kettle Stage|Club Show|101 - 250|true|Across The Water", summary(saved));
		assertEquals(CARLA, saved.getBand().getEntityId());
		until(main, BmiLiveMainFragment.class).getView().findViewById(R.id.performance).performClick();
		ListView list = (ListView) until(main, PerformanceListFragment.class).getView().findViewById(R.id.performanceList);
		// The row lookup must land on position 0, meaning the new performance is the first row of
		// the list.
		Screens.waitUntil("the new performance listed", () -> list.getAdapter() != null && LiveJobsTest.row(list, saved.getId()) == 0);
		// The record is removed behind the app's back, so tapping its still-listed row must end in
		// the details load error.
		assertTrue(PerformanceHelper.deletePerformance(main, saved.getId())); // deleted on another device
		LiveJobsTest.click(list, 0);
		Screens.waitUntil("the failed load", () -> Screens.dialogTexts().contains("Failed getting performance details"));
	}

	/**
	 * Editing an existing performance: Done while offline shows the connection error and leaves
	 * Done enabled; once back online the save keeps the venue and takes the new date.
	 */
	@Test
	public void editedPerformanceKeepsItsVenueAfterTheDatePicker() throws Exception {
		MainActivity main = LiveJobsTest.performances();
		details(main, 7509).findViewById(R.id.header_edit_icon).performClick();
		form(main);
		pickDate(main, 2);
		// The active NetworkInfo is kept so that it can be restored after the offline step.
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, Done must show the connection error instead of saving.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		main.findViewById(R.id.done_editing).performClick(); // offline
		assertTrue(Screens.dialogTexts().contains(main.getString(R.string.dialog_connection_error_header)));
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The failed offline attempt must not leave Done disabled, or the retry below could not
		// happen.
		assertTrue(main.findViewById(R.id.done_editing).isEnabled());
		save(main);
		Performance edited = PerformanceHelper.loadPerformanceDetails(main, 7509);
		// LocalDate prints as an ISO date, so the stored start must begin with the date two days
		// ago followed by T20:00, the 8 PM start that pickDate accepts.
		assertTrue(edited.getStartDateTime(), edited.getStartDateTime().startsWith(LocalDate.now().minusDays(2) + "T20:00"));
		assertEquals("Copper Kettle Stage", edited.getVenue().getName());
	}

	/**
	 * Quick add from a performance's details opens a copy with its fields locked, and saving it
	 * stores a new performance with the copied fields and both titles.
	 */
	@Test
	public void quickAddCopiesThePerformanceWithItsFieldsLocked() throws Exception {
		MainActivity main = LiveJobsTest.performances();
		details(main, 7507).findViewById(R.id.quick_add_performance).performClick();
		form(main);
		// The copied name is locked.
		assertFalse(main.findViewById(R.id.performance_edit_event_name).isEnabled());
		// A locked performer row must not open the picker, so the editor is still the screen after
		// the tap.
		main.findViewById(R.id.performer_container).performClick();
		until(main, PerformanceEditFragment.class);
		pickDate(main, 1);
		save(main);
		until(main, PerformanceListFragment.class);
		assertEquals("Kettle Night|Copper Kettle Stage|Concert|101 - 250|true|Across The Water,Back Porch Blues",
				summary(saved(main, 1)));
	}

	/**
	 * The form shows its accepted window as the day 60 days back to today, and the date picker
	 * clamps any date outside that window.
	 */
	@Test
	public void datePickerAllowsTheCurrentScheduleWindowUpToToday() throws Exception {
		MainActivity main = LiveJobsTest.dashboard();
		main.findViewById(R.id.addperformance).performClick();
		form(main);
		SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
		// The window label is formatted as "MMM dd, yyyy" in the US locale, so it can be compared
		// against day(60) and day(0) formatted the same way.
		Screens.waitUntil("window", () -> text(main, R.id.accept_dates).equals(df.format(day(60)) + " to " + df.format(day(0))));
		main.findViewById(R.id.date_time_container).performClick();
		until(main, PerformanceDateEditFragment.class);
		main.findViewById(R.id.start_date_container).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// set returns the day the picker shows after its own limits apply. 100 days back is raised
		// to 60 days back, 60 days back stays, and tomorrow is lowered to today.
		assertEquals(LocalDate.now().minusDays(60), set(picker, LocalDate.now().minusDays(100)));
		assertEquals(LocalDate.now().minusDays(60), set(picker, LocalDate.now().minusDays(60)));
		assertEquals(LocalDate.now(), set(picker, LocalDate.now().plusDays(1)));
	}

	/**
	 * An end time earlier than the start rolls over to the next day. After the end time is set
	 * again to a later hour, the end must fall back on the start day.
	 */
	@Test
	public void anEndTimeSetAgainAfterARollOverEndsOnTheStartDay() throws Exception {
		MainActivity main = LiveJobsTest.dashboard();
		main.findViewById(R.id.addperformance).performClick();
		form(main);
		main.findViewById(R.id.date_time_container).performClick();
		until(main, PerformanceDateEditFragment.class);
		main.findViewById(R.id.start_date_container).performClick();
		LocalDate day = set((DatePickerDialog) ShadowDialog.getLatestDialog(), LocalDate.now().minusDays(3));
		ok();
		// OK keeps the offered start time, 8 PM.
		main.findViewById(R.id.start_time_container).performClick();
		ok();
		main.findViewById(R.id.end_time_container).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(19, 0);
		ok();
		main.findViewById(R.id.done_editing).performClick(); // 8 PM to 7 PM the next day
		// 20:00 to 19:00 the next day is 23 hours, which the warning dialog must mention.
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().toString().contains("23 hours"));
		ShadowDialog.getLatestDialog().dismiss();
		// Reopening the end picker and accepting its offered 9 PM must put the end back on the
		// start day rather than keep the rolled-over date.
		main.findViewById(R.id.end_time_container).performClick();
		ok();
		main.findViewById(R.id.done_editing).performClick(); // 8 PM to 9 PM
		form(main);
		String end = text(main, R.id.performance_edit_end_date_time_sub);
		// The end label must hold the start day's day of month followed by 9:00; for a start on
		// the 12th it contains " 12 9:00".
		assertTrue(end, end.contains(" " + day.getDayOfMonth() + " 9:00"));
	}

	/** Waits for the edit form to be ready. */
	private static void form(MainActivity main) throws Exception {
		// until only waits for the fragment type. The listener check also waits for the fragment
		// to wire up Done, which is the sign used here that the form is ready.
		until(main, PerformanceEditFragment.class);
		Screens.waitUntil("edit form", () -> main.findViewById(R.id.done_editing).hasOnClickListeners());
	}

	/**
	 * Opens the details of the listed performance with the given id and returns the details
	 * fragment's root view, so callers can find its header buttons.
	 */
	private static View details(MainActivity main, int performanceId) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.performanceList);
		LiveJobsTest.click(list, LiveJobsTest.row(list, performanceId));
		PerformanceDetailsFragment details = until(main, PerformanceDetailsFragment.class);
		// A non-empty payment status is taken as the sign that the details have loaded.
		Screens.waitUntil("details", () -> text(main, R.id.textViewPaymentStatus).length() > 0);
		return details.getView();
	}

	/**
	 * Waits for the picker list to get an adapter, taps the row with the given text, and comes
	 * back to the editor through Done.
	 */
	private static void pickAndReturn(MainActivity main, AppFragment picker, int listId, String row) throws Exception {
		ListView list = (ListView) main.findViewById(listId);
		Screens.waitUntil("picker rows", () -> list.getAdapter() != null);
		pick(list, row);
		main.findViewById(R.id.done_editing).performClick();
		form(main);
	}

	/**
	 * The container opens an option dialog, and the option is picked from that dialog's
	 * dialog_list.
	 */
	private static void choose(MainActivity main, int row, String option) {
		main.findViewById(row).performClick();
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), option);
	}

	/** The date and time screen: a day, the offered start and end times (8 and 9 PM), Done. */
	private static void pickDate(MainActivity main, int daysAgo) throws Exception {
		main.findViewById(R.id.date_time_container).performClick();
		until(main, PerformanceDateEditFragment.class);
		main.findViewById(R.id.start_date_container).performClick();
		set((DatePickerDialog) ShadowDialog.getLatestDialog(), LocalDate.now().minusDays(daysAgo));
		ok();
		// The start and end pickers are only opened and accepted, so they keep the times they
		// offer.
		main.findViewById(R.id.start_time_container).performClick();
		ok();
		main.findViewById(R.id.end_time_container).performClick();
		ok();
		main.findViewById(R.id.done_editing).performClick();
		form(main);
	}

	/** Turns the picker to a day and returns the day it shows. */
	private static LocalDate set(DatePickerDialog dialog, LocalDate day) {
		// LocalDate counts months from 1 and DatePicker from 0, so March (3) goes in as 2, and the
		// + 1 below undoes it.
		dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		DatePicker shown = dialog.getDatePicker();
		// The date is read back from the picker, not from the argument, so any clamping to the
		// allowed window shows in the result.
		return LocalDate.of(shown.getYear(), shown.getMonth() + 1, shown.getDayOfMonth());
	}

	/**
	 * Taps the positive button of the newest AlertDialog, which the date and time pickers here
	 * are, then lets the posted work run.
	 */
	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
	}

	/** Done, Accept on the disclaimer, and the save's answer. */
	private static void save(MainActivity main) throws Exception {
		main.findViewById(R.id.done_editing).performClick();
		// Done first brings up the disclaimer, which must offer Accept. Its dialog_ok button
		// accepts it, and the next dialog must report the save.
		Screens.waitUntil("disclaimer", () -> !Screens.dialogTexts().isEmpty());
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains("Accept"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		Screens.waitUntil("saved", () -> !Screens.dialogTexts().isEmpty());
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains("Performance Saved"));
	}

	/** The member's performance on a day, as the service now has it. */
	private static Performance saved(MainActivity main, int daysAgo) throws Exception {
		// Goes through the CARLA entity's performance headers and loads the details of the first
		// one dated day(daysAgo). If none matches it fails with the day count.
		for (PerformanceHeader header : PerformanceHeaderHelper.loadPerformanceHeaders(main, CARLA)) {
			if (header.getPerformanceDate().equals(day(daysAgo))) {
				return PerformanceHelper.loadPerformanceDetails(main, header.getPerformanceID());
			}
		}
		throw new AssertionError("no performance " + daysAgo + " days ago");
	}

	/**
	 * Joins the fields compared by the tests with "|", and the titles with "," (for example
	 * "Across The Water,Back Porch Blues").
	 */
	private static String summary(Performance p) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < p.getTitleList().size(); i++) {
			// The comma is only added before the second and later titles, so the list has no
			// leading comma.
			titles.append(i > 0 ? "," : "").append(p.getTitleList().get(i).getTitleName());
		}
		return p.getName() + "|" + p.getVenue().getName() + "|" + p.getEventType() + "|" + p.getAttendance() + "|"
				+ p.isCoverInd() + "|" + titles;
	}
}
