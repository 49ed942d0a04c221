/*
 * Robolectric tests of the venue screens: picking a venue for a performance, tagging the current
 * location, editing and adding venues, and validating the venue form. openLive sets the main field
 * and puts a GPS fix in Knoxville through the shadow LocationManager, so it must run before the
 * readers top, view, list and waitFor. Those readers always look at the fragment now in
 * app_container. State and city lists open the IndexedList activity, which pick() builds by hand
 * while pausing and resuming main around it. rows, row and position read list rows through the
 * adapter, so they see rows that are off screen; checked only sees rows that are laid out. Results
 * are checked against the service through VenueHelper.
 */
package com.talbetix.android.onlineservices.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.Screens;
import com.talbetix.android.onlineservices.data.helper.VenueHelper;
import com.talbetix.android.onlineservices.data.model.App;
import com.talbetix.android.onlineservices.data.model.Option;
import com.talbetix.android.onlineservices.data.model.Venue;
import com.talbetix.android.onlineservices.view.activity.IndexedList;
import com.talbetix.android.onlineservices.view.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J31-J34 through the app's screens, as jdoe standing in Knoxville, where only this class's seeded
 * "Volunteer ..." venues are (stubs/service/seed/venues.json).
 */
@RunWith(RobolectricTestRunner.class)
public class VenueJobsTest {

	/**
	 * Set by openLive; JUnit makes a new instance for each test, so each test logs in afresh.
	 */
	private MainActivity main;

	/**
	 * A venue is chosen through the tagged list, the nearby map (which reloads on resume) and a
	 * name search, and the chosen venue's details end up in the performance form and in
	 * MainActivity.
	 */
	@Test
	public void chooseAVenueNearbyOrBySearchForThePerformance() throws Exception {
		openEditor();
		toVenues();
		assertTrue(rows(list(R.id.venue_search_list)).toString().contains("Volunteer Porch Stage"));
		toMap();
		GoogleMap before = map();
		// Pausing and resuming the activity as Android would; the wait then needs a different map
		// instance with markers, meaning the map screen set itself up again.
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		Screens.waitUntil("the venues again", () -> map() != before && !map().markers.isEmpty() && SetlistJobsTest.frame());
		List<String> near = rows(list(R.id.venue_list));
		// After the resume, the search row must still come first and appear only once among the
		// nearby rows.
		assertTrue(near.toString(), near.get(0).equals("[Search for a Venue]") && near.toString().contains("Volunteer Landing Hall"));
		assertEquals(1, Collections.frequency(near, "[Search for a Venue]"));
		List<String> markers = new ArrayList<String>();
		for (Marker marker : map().markers) {
			markers.add(marker.getTitle());
		}
		assertTrue(markers.toString(), markers.contains("Volunteer Depot Stage"));
		toSearch();
		((TextView) view(R.id.venue_name)).setText("Volunteer Land");
		view(R.id.done_editing).performClick();
		waitFor(VenueSearchListFragment.class);
		Screens.waitUntil("matches", () -> rows(list(R.id.venuesList)).size() > 1);
		// A partial name within the state and city gives exactly one match, followed by the row
		// that adds a new venue.
		assertEquals("[[Volunteer Landing Hall, 800 Neyland Dr, Knoxville], [Add a New Venue]]", rows(list(R.id.venuesList)).toString());
		click(list(R.id.venuesList), "Volunteer Landing Hall");
		waitFor(VenueMapSearchFragment.class);
		Screens.waitUntil("the pick", () -> rows(list(R.id.venue_list)).toString().contains("Volunteer Landing Hall"));
		view(R.id.done_editing).performClick();
		waitFor(PerformanceEditFragment.class);
		assertEquals("Volunteer Landing Hall", ((TextView) view(R.id.performance_edit_venue_sub)).getText().toString());
		Venue venue = main.getPerformanceVenue();
		// The picked venue's state, zip and phone are read from MainActivity after the editor
		// shows its name.
		assertEquals("TN 37902 865-555-0201", venue.getState() + " " + venue.getZip() + " " + venue.getPhone());
	}

	/**
	 * Tagging the current location adds the chosen nearby venue to the tagged venues of both
	 * entity ids 1001 and 5001.
	 */
	@Test
	public void tagMyLocationForMeAndMyBands() throws Exception {
		openLive();
		view(R.id.add_location).performClick();
		waitFor(VenueMapSearchFragment.class);
		Screens.waitUntil("nearby venues", () -> list(R.id.venue_list).getAdapter() != null);
		click(list(R.id.venue_list), "Volunteer Depot Stage");
		Screens.waitUntil("the pick", () -> SetlistJobsTest.frame() && checked(list(R.id.venue_list), "Volunteer Depot Stage"));
		// Tapping the marker of the already checked venue must leave its row checked once the list
		// redraws.
		for (Marker marker : map().markers) {
			if (marker.getTitle().equals("Volunteer Depot Stage")) {
				map().onMarkerClickListener.onMarkerClick(marker); // the list redraws the pick
			}
		}
		// Two frames give the list time to redraw before the check is read.
		assertTrue(SetlistJobsTest.frame() && SetlistJobsTest.frame() && checked(list(R.id.venue_list), "Volunteer Depot Stage"));
		view(R.id.done_editing).performClick();
		Screens.waitUntil("tagged", () -> Screens.dialogTexts().contains("Added to Tagged Venues"));
		assertTrue(names(1001).contains("Volunteer Depot Stage"));
		assertTrue(names(5001).contains("Volunteer Depot Stage"));
	}

	/**
	 * A tagged venue that the account does not own opens as read-only details; its own venue opens
	 * as an edit form whose saved changes show when it is opened again.
	 */
	@Test
	public void viewAndEditAVenueThenSeeTheSavedValues() throws Exception {
		openEditor();
		toVenues();
		openVenue("The Bluebird Room"); // tagged, not jdoe's own
		String details = Screens.texts(top().getView()).toString();
		assertTrue(details, details.contains("Venue Details") && details.contains("State, Tennessee"));
		main.onBackPressed();
		waitFor(VenueSelectFragment.class);
		openVenue("Volunteer Porch Stage");
		assertTrue(Screens.texts(top().getView()).contains("Edit Venue"));
		((TextView) view(R.id.venue_edit_phone)).setText("5185550199");
		((TextView) view(R.id.venue_edit_zip)).setText("12207");
		choose(R.id.capacity_container, "251 - 500");
		choose(R.id.venue_type_container, "Concert Hall");
		view(R.id.state_container).performClick();
		// The state and city lists return through onActivityResult here, unlike in toSearch.
		pick("New York", true);
		view(R.id.city_container).performClick();
		pick("Albany", true);
		view(R.id.done_editing).performClick();
		waitFor(PerformanceEditFragment.class);
		assertEquals("Volunteer Porch Stage", ((TextView) view(R.id.performance_edit_venue_sub)).getText().toString());
		toVenues();
		openVenue("Volunteer Porch Stage");
		String form = Screens.texts(top().getView()).toString();
		// The form lists each label followed by its value, so the saved city, state, zip, phone,
		// capacity and type read in that order.
		assertTrue(form, form.contains("Albany, State, New York, Zip code, 12207, Phone, 5185550199, Capacity, 251 - 500, Venue type, Concert Hall"));
	}

	/**
	 * A search that finds nothing offers only the add row; the new venue form starts from the
	 * searched name, city and state, and the saved venue is picked and listed by the service.
	 */
	@Test
	public void addANewVenueWhereTheSearchFindsNone() throws Exception {
		// nanoTime keeps the name unmatched by any venue already saved.
		String name = "Volunteer Attic " + System.nanoTime();
		openEditor();
		toVenues();
		toMap();
		toSearch();
		((TextView) view(R.id.venue_name)).setText(name);
		// Inside Screens.unreachable the search must end in the load error shown on the list
		// screen.
		Screens.unreachable(() -> {
			view(R.id.done_editing).performClick();
			waitFor(VenueSearchListFragment.class);
			Screens.waitUntil("the error", () -> Screens.texts(top().getView()).contains("The venues could not be loaded."));
			return null;
		});
		main.onBackPressed();
		waitFor(VenueSearchFragment.class);
		((TextView) view(R.id.venue_name)).setText(name);
		view(R.id.done_editing).performClick();
		waitFor(VenueSearchListFragment.class);
		Screens.waitUntil("no matches", () -> list(R.id.venuesList).getAdapter() != null);
		assertEquals("[[Add a New Venue]]", rows(list(R.id.venuesList)).toString());
		row(list(R.id.venuesList), "Add a New Venue").performClick();
		waitFor(VenueEditFragment.class);
		String form = Screens.texts(top().getView()).toString();
		// The form is prefilled with the searched name, Knoxville and Tennessee.
		assertTrue(form, form.startsWith("[Add Venue, Done, " + name + ", Address, City, Knoxville, State, Tennessee"));
		fill("5 Market Sq", "37902", "8655550300");
		// Saving the new venue returns to the map list, which must show it.
		waitFor(VenueMapSearchFragment.class);
		Screens.waitUntil("the new venue", () -> rows(list(R.id.venue_list)).toString().contains(name));
		view(R.id.done_editing).performClick();
		waitFor(PerformanceEditFragment.class);
		assertEquals(name, ((TextView) view(R.id.performance_edit_venue_sub)).getText().toString());
		assertTrue(names(1001).contains(name));
	}

	/**
	 * On the venue form, missing name, address, zip, capacity and type block the save; a bad phone
	 * is only flagged in red, and the zip and phone are formatted.
	 */
	@Test
	public void venueFormNeedsNameAddressZipCapacityAndTypeAndOnlyFlagsAPhone() throws Exception {
		openLive();
		// The search state, city and name are set on MainActivity, where the form reads them to
		// prefill; here this sets the prefilled name.
		Option state = new Option();
		state.setName("Tennessee");
		state.setKey("TN");
		Option city = new Option();
		city.setName("Knoxville");
		main.setSearchState(state);
		main.setSearchCity(city);
		main.setSearchName("Volunteer Form " + System.nanoTime());
		// The dashboard's arguments are copied and performerId 1001 is added, so the form opens as
		// it would from the performance flow.
		Bundle args = new Bundle(top().getArguments());
		args.putInt("performerId", 1001);
		Fragment form = new VenueEditFragment();
		form.setArguments(args);
		// Added to the back stack, so the form sits on the dashboard as when it is reached by
		// navigation.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.app_container, form).addToBackStack(null).commit();
		waitFor(VenueEditFragment.class);
		Screens.waitUntil("the form", () -> view(R.id.done_editing).hasOnClickListeners());
		view(R.id.done_editing).performClick();
		assertTrue(Screens.dialogTexts().contains("Missing Information"));
		// The name is prefilled, so only its label is not red; the address, zip, phone, capacity
		// and type labels are all red.
		assertEquals("[false, true, true, true, true, true]", flagged(R.id.venue_edit_location_name, R.id.venue_address1,
				R.id.venue_zip, R.id.phone_zip, R.id.venue_edit_capacity, R.id.venue_edit_venue_type));
		// Choosing Other opens a prompt for a description, and the type then reads "Other " plus
		// that text.
		choose(R.id.venue_type_container, "Other");
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.edittxtDescription)).setText("Barn");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals("Other Barn", ((TextView) view(R.id.venue_edit_venue_type_sub)).getText().toString());
		// "3790a" is not a valid zip. In the flags that follow, only the zip label stays red once
		// the address, phone, capacity and type are filled.
		fill("1 Gay St", "3790a", "8655550300");
		assertTrue(Screens.dialogTexts().contains("Missing Information"));
		assertEquals("[false, true, false, false, false]", flagged(R.id.venue_address1, R.id.venue_zip, R.id.phone_zip,
				R.id.venue_edit_capacity, R.id.venue_edit_venue_type));
		// The ten digits entered are shown formatted, with the area code in parentheses and a dash
		// before the last four.
		assertEquals("(865)555-0300", ((TextView) view(R.id.venue_edit_phone)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		((TextView) view(R.id.venue_edit_address1)).setText(""); // cleared again
		view(R.id.done_editing).performClick();
		assertEquals("[true]", flagged(R.id.venue_address1));
		ShadowDialog.getLatestDialog().dismiss();
		((TextView) view(R.id.venue_edit_address1)).setText("1 Gay St");
		((TextView) view(R.id.venue_edit_zip)).setText("379021234");
		((TextView) view(R.id.venue_edit_phone)).setText("555");
		// Inside Screens.unreachable, the save must end in the venue save error dialog.
		Screens.unreachable(() -> {
			view(R.id.done_editing).performClick();
			Screens.waitUntil("the failed save", () -> Screens.dialogTexts().contains("There was an error saving venue"));
			ShadowDialog.getLatestDialog().dismiss();
			return null;
		});
		Screens.idle();
		// After the failed save the form stays on top with Done enabled, so it can be retried.
		assertTrue(top() instanceof VenueEditFragment && view(R.id.done_editing).isEnabled());
		view(R.id.done_editing).performClick();
		// A three-digit phone no longer brings up Missing Information, but its label is still red
		// and the save goes on to the dashboard.
		assertFalse(Screens.dialogTexts().contains("Missing Information"));
		assertEquals("[false, true]", flagged(R.id.venue_zip, R.id.phone_zip));
		// Nine digits are shown as five digits, a dash and four digits.
		assertEquals("37902-1234", ((TextView) view(R.id.venue_edit_zip)).getText().toString());
		Screens.waitUntil("saved", () -> top() instanceof BmiLiveMainFragment);
	}

	// ---------------------------------------------------------------- the screens' steps

	/** Logs in as jdoe standing in Knoxville and opens the Live dashboard as the menu row does. */
	private void openLive() throws Exception {
		main = Screens.logIn("jdoe", "secret1");
		LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.9606);
		here.setLongitude(-83.9207);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The GPS provider is enabled and given a last known location, so location lookups in the
		// app get this fix.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		for (App app : BmiApplication.getAppList()) {
			// Opens the Live app as its menu row does, then closes the menu.
			if (app.getName().equals("Live")) {
				main.refreshFragment(app, true, false);
				main.startCloseAnim();
			}
		}
		Screens.waitUntil("the dashboard", () -> top() instanceof BmiLiveMainFragment
				&& Screens.texts(top().getView()).contains("Tag Location"));
	}

	private void openEditor() throws Exception {
		openLive();
		view(R.id.addperformance).performClick();
		waitFor(PerformanceEditFragment.class);
		// The editor's progress bar must be gone before its rows are tapped.
		Screens.waitUntil("the editor", () -> view(R.id.progress_bar).getVisibility() == View.GONE);
	}

	/** The venue row of the performance editor: the tagged venues. */
	private void toVenues() throws Exception {
		view(R.id.venue_container).performClick();
		waitFor(VenueSelectFragment.class);
		Screens.waitUntil("tagged venues", () -> list(R.id.venue_search_list).getAdapter() != null);
	}

	private void toMap() throws Exception {
		// The list getting an adapter is the sign that the nearby venues loaded.
		view(R.id.add_current).performClick();
		waitFor(VenueMapSearchFragment.class);
		Screens.waitUntil("nearby venues", () -> list(R.id.venue_list).getAdapter() != null);
	}

	/** The map list's search row, then Tennessee and Knoxville from the lists. */
	private void toSearch() throws Exception {
		row(list(R.id.venue_list), "Search for a Venue").findViewById(R.id.search).performClick();
		waitFor(VenueSearchFragment.class);
		// Cities only load after a state is picked, so the progress bar is waited out before each
		// list is opened.
		Screens.waitUntil("states", () -> view(R.id.progress_bar).getVisibility() == View.GONE);
		view(R.id.state_container).performClick();
		pick("Tennessee", false);
		Screens.waitUntil("cities", () -> view(R.id.progress_bar).getVisibility() == View.GONE);
		view(R.id.city_container).performClick();
		pick("Knoxville", false);
	}

	/** A tap on the right part of a tagged venue's row opens its form, once the list shows the venue. */
	private void openVenue(String name) throws Exception {
		Screens.waitUntil(name, () -> rows(list(R.id.venue_search_list)).toString().contains(name));
		// A down event at x 200 comes first, so the row click that follows is taken as a tap on
		// the row's right part.
		list(R.id.venue_search_list).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
		click(list(R.id.venue_search_list), name);
		waitFor(VenueEditFragment.class);
		// The form is ready once Done has its listener and the venue's name is filled in.
		Screens.waitUntil("the form", () -> view(R.id.done_editing).hasOnClickListeners()
				&& ((TextView) view(R.id.venue_edit_location_name)).getText().length() > 0);
	}

	private void fill(String address, String zip, String phone) {
		((TextView) view(R.id.venue_edit_address1)).setText(address);
		((TextView) view(R.id.venue_edit_zip)).setText(zip);
		((TextView) view(R.id.venue_edit_phone)).setText(phone);
		// Fixed capacity and type choices, so only the three text fields vary between callers.
		choose(R.id.capacity_container, "1 - 100");
		choose(R.id.venue_type_container, "Bar / Club");
		view(R.id.done_editing).performClick();
	}

	/**
	 * The state or city list the screen started: a row is picked there and the screen comes back
	 * as Android brings it back (the pick is read from MainActivity's statics).
	 */
	private void pick(String name, boolean forResult) throws Exception {
		Intent[] started = new Intent[1];
		// Polls the started activities until the one for IndexedList appears, keeping its intent.
		Screens.waitUntil("the list", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(IndexedList.class.getName()));
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// main is paused while the list activity is on top, as Android does, and resumed after the
		// list finishes.
		instrumentation.callActivityOnPause(main);
		// The list is built from the same intent the app sent, so it sees the same extras.
		IndexedList list = Robolectric.buildActivity(IndexedList.class, started[0]).setup().get();
		click((ListView) list.findViewById(R.id.ListView01), name);
		// Tapping a row must finish the list activity.
		assertTrue(list.isFinishing());
		if (forResult) {
			// Delivered as RESULT_CANCELED with no data, because the pick itself travels through
			// MainActivity's statics.
			shadowOf(main).receiveResult(started[0], Activity.RESULT_CANCELED, null);
		}
		instrumentation.callActivityOnResume(main);
		Screens.idle();
	}

	/** A row of an option dialog (capacity, venue type). */
	private void choose(int container, String name) {
		view(container).performClick();
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), name);
	}

	// ---------------------------------------------------------------- reading the screens

	private Fragment top() {
		return main.getSupportFragmentManager().findFragmentById(R.id.app_container);
	}

	private View view(int id) {
		return top().getView().findViewById(id);
	}

	private ListView list(int id) {
		return (ListView) view(id);
	}

	private void waitFor(Class<?> screen) throws Exception {
		// Requires isResumed, so the fragment has reached onResume and not only been attached.
		Screens.waitUntil(screen.getSimpleName(), () -> screen.isInstance(top()) && top().isResumed());
	}

	private GoogleMap map() {
		// Returns the map the callback set by the time getMapAsync returns, or null if the
		// callback has not run by then.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> map[0] = m);
		return map[0];
	}

	/** Whether each label shows in the form's red. */
	private String flagged(int... ids) {
		List<Boolean> red = new ArrayList<Boolean>();
		for (int id : ids) {
			// A label counts as flagged when its current text color equals R.color.red; results
			// keep the order of the ids, as in "[false, true]".
			red.add(((TextView) view(id)).getCurrentTextColor() == main.getResources().getColor(R.color.red));
		}
		return red.toString();
	}

	/** The names of the venues the service lists for an entity. */
	private List<String> names(int entityId) {
		List<String> names = new ArrayList<String>();
		// The query uses zero coordinates and an empty name.
		for (Venue venue : VenueHelper.getVenuesByLatLongAndName(main, entityId, 0.0, 0.0, "")) {
			names.add(venue.getName());
		}
		return names;
	}

	/** Whether the row of a list on screen that shows the text has its check box checked. */
	private static boolean checked(ListView list, String text) {
		// Only laid-out rows are searched, so a row that is not shown counts as not checked.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.texts(list.getChildAt(i)).contains(text)) {
				return ((CheckedTextView) list.getChildAt(i).findViewById(R.id.checkbox)).isChecked();
			}
		}
		return false;
	}

	/** The texts of each row of a list, header and footer rows included. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// getView with no convertView builds a fresh view for each position, so rows off screen
		// and header or footer rows are included; each entry is a row's text list as a string,
		// such as "[Add a New Venue]".
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(Screens.texts(adapter.getView(i, null, list)).toString());
		}
		return rows;
	}

	private static View row(ListView list, String text) {
		// The view returned is newly built by the adapter, not the one laid out in the list.
		return list.getAdapter().getView(position(list, text), null, list);
	}

	private static void click(ListView list, String text) {
		// Clicks by adapter position through the shadow, with no touch.
		shadowOf(list).performItemClick(position(list, text));
	}

	private static int position(ListView list, String text) {
		// The match is a substring test on each row's joined texts, so "Search for a Venue" finds
		// "[Search for a Venue]"; the first matching row wins, and a miss fails with the rows
		// listed.
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " not in " + rows);
	}
}
