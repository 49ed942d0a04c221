/*
 * Robolectric tests of the set-list screens that drive MainActivity from fragment to fragment and
 * check results through SetlistHelper, which also deletes the set lists the tests create. The
 * package-visible static helpers always read whatever fragment is currently in R.id.app_container,
 * so every lookup follows the latest navigation. Each wait polls through frame(), which advances
 * the main looper 20 ms per poll so that animations finish and lists lay out. texts(), clickRow
 * and find only see rows that exist as views, so the class-wide h2000dp screen lets lists lay out
 * many rows at once; one test overrides it with h400dp so its list has to scroll.
 */
package com.talbetix.android.onlineservices.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.Screens;
import com.talbetix.android.onlineservices.data.helper.SetlistHelper;
import com.talbetix.android.onlineservices.data.model.Setlist;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J35-J36: set lists, through the Live app's screens against the stand-in service. Set lists made
 * here get unique names and are deleted again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SetlistJobsTest {

	/**
	 * The set list screen shows song counts and deletes in edit mode; a failed list load is
	 * recovered from, and a set list's songs are added to a new performance.
	 */
	@Test
	public void j35SetlistsShowDeleteAndJoinAPerformance() throws Exception {
		MainActivity main = openLive("jdoe", "secret1");
		// nanoTime gives each run its own set list name, so earlier runs cannot match.
		String name = "Zz Delete " + System.nanoTime();
		Title song = new Title();
		song.setTitleNumber(1200001);
		// Created through the helper before the screen opens, so the list shows it when it first
		// loads.
		SetlistHelper.createSetlist(main, 1001, name, Arrays.asList(song));
		click(main, R.id.setlist);
		waitFor(main, SetlistListFragment.class, name);
		List<String> texts = texts(main);
		// The text right after a set list's name is its song count.
		assertEquals("4 songs", texts.get(texts.indexOf("Friday Night Set") + 1));

		click(main, R.id.header_edit_icon);
		clickRow(main, R.id.list, name);
		click(main, R.id.edit_delete_icon);
		// frame() comes first in the condition so that each poll advances time before the list is
		// read.
		Screens.waitUntil("the deleted set list to go", () -> frame() && !texts(main).contains(name));

		main.onBackPressed(); // ends edit mode
		main.onBackPressed(); // back to the tiles
		click(main, R.id.addperformance);
		Screens.waitUntil("the performance editor", () -> frame() && view(main, R.id.set_list_container).isShown()
				&& view(main, R.id.progress_bar).getVisibility() == View.GONE);
		click(main, R.id.set_list_container);
		// Inside Screens.unreachable the set list picker is opened; the wait looks for the list
		// screen to stop loading, and Done is tapped from there.
		Screens.unreachable(() -> {
			click(main, R.id.add_from_set_list);
			Screens.waitUntil("the failed list", () -> frame() && screen(main) instanceof SetlistListFragment
					&& view(main, R.id.progress_bar).getVisibility() == View.GONE);
			click(main, R.id.done_editing);
			return null;
		});
		// Back leaves the failed picker for the performance's song screen, from which the picker
		// is opened again.
		main.onBackPressed();
		Screens.waitUntil("the performance's songs", () -> frame() && screen(main) instanceof SetlistEditFragment
				&& screen(main).getView() != null);
		click(main, R.id.add_from_set_list);
		waitFor(main, SetlistListFragment.class, "Friday Night Set");
		clickRow(main, R.id.list, "Friday Night Set");
		click(main, R.id.done_editing);
		waitFor(main, SetlistEditFragment.class, "Broken Compass");
		click(main, R.id.done_editing);
		waitFor(main, PerformanceEditFragment.class, "Broken Compass");
		// The songs of the chosen set list appear in the performance form.
		assertTrue(texts(main).containsAll(Arrays.asList("Across The Water", "Back Porch Blues", "Amazing Sunday")));
	}

	/**
	 * On a short screen, edit mode must check the row that was tapped even after the list has
	 * scrolled and reused its row views.
	 */
	@Test
	@Config(qualifiers = "h400dp")
	public void j35EditModeChecksTheRowTappedAfterAScroll() throws Exception {
		MainActivity main = openLive("jdoe", "secret1");
		// The trailing space makes each name end in " " plus a two-digit number from 10 to 21.
		String name = "Zz Row " + System.nanoTime() + " ";
		Title song = new Title();
		song.setTitleNumber(1200001);
		for (int i = 10; i < 22; i++) {
			SetlistHelper.createSetlist(main, 1001, name + i, Arrays.asList(song));
		}
		click(main, R.id.setlist);
		waitFor(main, SetlistListFragment.class, "Friday Night Set");
		click(main, R.id.header_edit_icon);
		ListView list = (ListView) view(main, R.id.list);
		Screens.waitUntil("the last set list", () -> { // rows bound before edit mode scroll in again for later set lists
			// The list scrolls 100 px per poll until the last new set list is shown and the list
			// cannot scroll further down.
			list.scrollListBy(100);
			return frame() && texts(main).contains(name + 21) && !list.canScrollList(1);
		});
		// A real touch through the window is used instead of performItemClick, so the row under
		// the finger decides what is checked.
		tap(main, find(list, name + 21));
		click(main, R.id.edit_delete_icon);
		Screens.waitUntil("the deleted set list to go", () -> frame() && !texts(main).contains(name + 21));
		// Every set list of this run is deleted while the names are collected. The check then
		// requires the row-21 set list gone and the others (including 10 and 20) still there.
		List<String> left = new ArrayList<String>();
		for (Setlist setlist : SetlistHelper.loadSetlistList(main, 1001)) {
			left.add(setlist.getTemplateName());
			if (setlist.getTemplateName().startsWith(name)) {
				SetlistHelper.deleteSetlist(main, setlist.getTemplateId());
			}
		}
		assertTrue(left.toString(), left.containsAll(Arrays.asList("Acoustic Sunday", "Friday Night Set", name + 10, name + 20))
				&& !left.contains(name + 21));
	}

	/**
	 * A new set list gets songs from the paged available list and from a cover search. Opening a
	 * song's catalog info keeps the set list's state, and saving leaves the other set lists
	 * unchanged.
	 */
	@Test
	public void j36CreateSetlistFromAvailableSongsAndCovers() throws Exception {
		MainActivity main = openLive("jdoe", "secret1");
		String name = "Zz New " + System.nanoTime();
		click(main, R.id.setlist);
		waitFor(main, SetlistListFragment.class, "Friday Night Set");
		click(main, R.id.header_add_icon);
		((EditText) view(main, R.id.setlist_edit_setlist_name)).setText(name);

		click(main, R.id.add_available);
		waitFor(main, SetlistEditAddAvailableFragment.class, "Across The Water");
		ViewGroup rows = (ViewGroup) view(main, R.id.checked_work_item_container);
		assertEquals(51, rows.getChildCount()); // a page of 50 and the footer that loads more
		// A footer tap inside Screens.unreachable must leave the page at its 51 rows.
		Screens.unreachable(() -> {
			rows.getChildAt(50).performClick();
			Screens.waitUntil("the page again", () -> frame() && rows.getChildCount() == 51);
			return null;
		});
		// The second footer tap loads the next page, so the row count goes above 51.
		rows.getChildAt(50).performClick();
		Screens.waitUntil("the next page", () -> frame() && rows.getChildCount() > 51);
		// The checked song must survive the search for "Across" and Done, which is what the wait
		// on the set list screen proves.
		row(main, "Untitled Demo Waltz").findViewById(R.id.work_check_container).performClick();
		click(main, R.id.edit_delete_icon);
		((EditText) view(main, R.id.catalog_list_search_text)).setText("Across");
		click(main, R.id.search_icon);
		waitFor(main, SetlistEditAddAvailableFragment.class, "Across The Water");
		click(main, R.id.done_editing);
		waitFor(main, SetlistEditFragment.class, "Untitled Demo Waltz");

		click(main, R.id.add_cover);
		((EditText) view(main, R.id.title_edit)).setText("Zzyzx");
		click(main, R.id.search_button);
		// A title with no match shows the empty-results message; Back returns to the search screen
		// for a second try.
		waitFor(main, SetlistEditCoverResultsFragment.class, "No matching works found.");
		main.onBackPressed();
		Screens.waitUntil("the cover search", () -> frame() && screen(main) instanceof SetlistEditCoverSearchFragment
				&& screen(main).getView() != null);
		((EditText) view(main, R.id.title_edit)).setText("Amazing");
		click(main, R.id.search_button);
		waitFor(main, SetlistEditCoverResultsFragment.class, "Amazing Sunday");
		row(main, "Amazing Sunday").findViewById(R.id.work_check_container).performClick();
		click(main, R.id.done_editing);
		waitFor(main, SetlistEditFragment.class, "Amazing Sunday");

		// The song name opens its catalog info, and Back returns to the same set list with the
		// song still in it.
		row(main, "Amazing Sunday").findViewById(R.id.song_name_container).performClick();
		waitFor(main, CatalogInfoFragment.class, "Amazing Sunday");
		main.onBackPressed();
		waitFor(main, SetlistEditFragment.class, "Amazing Sunday");
		click(main, R.id.done_editing);
		waitFor(main, SetlistListFragment.class, name);
		List<String> texts = texts(main);
		// The two songs are the waltz from the available list and the cover.
		assertEquals("2 songs", texts.get(texts.indexOf(name) + 1));
		((View) find(view(main, R.id.list), "Friday Night Set").getParent()).performClick();
		waitFor(main, SetlistEditFragment.class, "Friday Night Set");
		// The existing set list still has its own songs and none of the new ones.
		assertTrue(texts(main).contains("Broken Compass") && !texts(main).contains("Untitled Demo Waltz"));
		// The set list made here is found by its name and deleted, so later runs start clean.
		for (Setlist setlist : SetlistHelper.loadSetlistList(main, 1001)) {
			if (setlist.getTemplateName().equals(name)) {
				SetlistHelper.deleteSetlist(main, setlist.getTemplateId());
			}
		}
	}

	/**
	 * A song whose only party is a publisher still shows in the available list, and leaving the
	 * set list editor before its save fails returns to the set list screen.
	 */
	@Test
	public void j36AvailableSongsShowATitleWithNoWriterParty() throws Exception {
		MainActivity main = LiveJobsTest.dashboard();
		click(main, R.id.setlist);
		waitFor(main, SetlistListFragment.class, "Carla Diaz");
		click(main, R.id.header_add_icon);
		click(main, R.id.add_available);
		waitFor(main, SetlistEditAddAvailableFragment.class, "Quarry Road Reel"); // its only party is a publisher
		row(main, "Quarry Road Reel").findViewById(R.id.work_check_container).performClick();
		click(main, R.id.done_editing);
		waitFor(main, SetlistEditFragment.class, "Quarry Road Reel");
		((EditText) view(main, R.id.setlist_edit_setlist_name)).setText("Zz Left " + System.nanoTime());
		Screens.unreachable(() -> Screens.held(() -> {
			click(main, R.id.done_editing);
			main.onBackPressed(); // left before the save fails
			return null;
		}));
		assertTrue(screen(main) instanceof SetlistListFragment);
	}

	/** Logs in, taps the Live row of the menu once it has opened after log-in and waits for the tiles. */
	static MainActivity openLive(String user, String password) throws Exception {
		// Waits until the Live tiles are up: the fragment is BmiLiveMainFragment, its progress bar
		// is gone and the band tile is shown.
		MainActivity main = AccountJobsTest.menu(Screens.logIn(user, password), "Live");
		Screens.waitUntil("the Live tiles", () -> frame() && screen(main) instanceof BmiLiveMainFragment
				&& view(main, R.id.progress_bar).getVisibility() == View.GONE && view(main, R.id.band).isShown());
		return main;
	}

	/** Lets a frame's time pass, so animations end and lists lay out their rows. */
	static boolean frame() {
		// Returns true so that it can lead a && chain in wait conditions, advancing 20 ms on every
		// poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return true;
	}

	static Fragment screen(MainActivity main) {
		// The fragment now in the app container. Every helper below goes through it, so they all
		// follow navigation.
		return main.getSupportFragmentManager().findFragmentById(R.id.app_container);
	}

	static View view(MainActivity main, int id) {
		// Searches only the current fragment's view tree, not the activity's whole window.
		return screen(main).getView().findViewById(id);
	}

	static List<String> texts(MainActivity main) {
		return Screens.texts(screen(main).getView());
	}

	/** Taps a view of the screen, once a screen that has it is shown. */
	static void click(MainActivity main, int id) throws Exception {
		// After navigation the new fragment's view may not exist yet, so the tap waits for the
		// fragment's view and for the id inside it.
		Screens.waitUntil("view " + id, () -> screen(main).getView() != null && view(main, id) != null);
		view(main, id).performClick();
		Screens.idle();
	}

	/** Taps OK on the dialog on top. */
	static void ok() {
		// Taps dialog_ok, the OK button of the app's own dialog layouts (not the AlertDialog
		// positive button).
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		Screens.idle();
	}

	/** Waits until the screen is of the type and shows the text. */
	static void waitFor(MainActivity main, Class<?> type, String text) throws Exception {
		// Requires the type, a created view and the text all at once, each poll after a frame.
		Screens.waitUntil(text, () -> frame() && type.isInstance(screen(main)) && screen(main).getView() != null
				&& texts(main).contains(text));
	}

	/** Taps the row of a list that shows the text, as a user's tap does. */
	static void clickRow(MainActivity main, int listId, String text) {
		// Only the laid-out rows are searched. The adapter position is the first visible position
		// plus the child index: with position 5 first on screen, child 2 is position 7.
		ListView list = (ListView) view(main, listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.texts(list.getChildAt(i)).contains(text)) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				Screens.idle();
				return;
			}
		}
		// The failure message lists the texts the list showed.
		throw new AssertionError(text + " not in " + Screens.texts(list));
	}

	/** Taps the middle of a view as a finger does: the touch goes down through the window's views. */
	static void tap(MainActivity main, View view) {
		// The touch lands on the view's center in window coordinates. A view at (0, 300) that is
		// 400 by 60 is tapped at (200, 330).
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		View window = main.getWindow().getDecorView();
		// Down at time 0 and up at time 10 go through the decor view, so the views on the touch's
		// path handle them as they would a finger.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// Gives 300 ms of main looper time for the work the touch posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** The row of a song list (two levels up from the text). */
	private static View row(MainActivity main, String text) {
		return (View) find(screen(main).getView(), text).getParent().getParent();
	}

	/**
	 * Depth-first search for a TextView whose text equals the string exactly; the first match in
	 * child order wins, and it returns null when none matches.
	 */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
