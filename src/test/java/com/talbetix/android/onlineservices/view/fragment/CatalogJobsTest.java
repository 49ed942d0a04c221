/*
 * Exercises the Catalog app's screens under Robolectric: choosing an entity and an account to list
 * works, searching works by the first letters of the title, and opening work details with their
 * parties. openCatalog logs in and opens Catalog through its app-list entry. list and tap wait
 * until a ListView's adapter yields a given row text and then click that row by position. rows and
 * rowTexts build each adapter row view and collect its texts, which the tests compare with whole
 * expected lists.
 */
package com.talbetix.android.onlineservices.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.Screens;
import com.talbetix.android.onlineservices.data.model.App;
import com.talbetix.android.onlineservices.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J23-J25: the catalog through its screens against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class CatalogJobsTest {

	/** J23: entity, then account (Doe Tunes has two catalog accounts), then that account's works and count. */
	@Test
	public void myWorksAfterPickingEntityAndAccount() throws Exception {
		MainActivity main = openCatalog("jdoe", "secret1");
		// The first list shows the person and the publishing entity; tapping the entity leads to
		// its two catalog accounts.
		assertEquals(Arrays.asList("John Doe", "Doe Tunes Publishing"), rows(list(main, R.id.list, "Doe Tunes Publishing")));
		tap(main, R.id.list, "Doe Tunes Publishing");
		assertEquals(Arrays.asList("300201 - DOE TUNES PUBLISHING", "300202 - DOE TUNES LIBRARY"),
				rows(list(main, R.id.list, "300202 - DOE TUNES LIBRARY")));
		tap(main, R.id.list, "300202 - DOE TUNES LIBRARY");
		ListView works = list(main, R.id.workList, "Xylophone Rain");
		// The count "2" matches the two works listed for that account.
		assertEquals("2", LiveJobsTest.text(main, R.id.works_count));
		assertEquals("Doe Tunes Library", LiveJobsTest.text(main, R.id.account_name));
		assertEquals(Arrays.asList("X Marks The Shore", "Xylophone Rain"), rows(works));
	}

	/** J24: the first letters find the entity's matching works; no match leaves an empty list. */
	@Test
	public void searchByFirstLettersAndNoMatch() throws Exception {
		MainActivity main = openCatalog("asmith", "secret2");
		list(main, R.id.workList, "Summer Static");
		// The header search icon opens the search screen, where search types the title and clicks
		// the button.
		main.findViewById(R.id.header_search_icon).performClick();
		search(main, "su");
		// The search results header shows the typed letters upper-cased, so "su" appears as
		// "Title: SU".
		assertTrue(AccountJobsTest.screen(main).contains("Title: SU"));
		assertEquals(Arrays.asList("Summer Static", "Sunday Best"), rows(list(main, R.id.workList, "Sunday Best")));
		// Popping the back stack returns to the search screen so that another search can be run.
		main.getSupportFragmentManager().popBackStackImmediate();
		search(main, "zq");
		// An empty result has no row to wait for, so the wait is on the progress bar being hidden
		// instead.
		Screens.waitUntil("the empty result", () -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		assertEquals(0, ((ListView) main.findViewById(R.id.workList)).getAdapter().getCount());
		main.getSupportFragmentManager().popBackStackImmediate();
		// This search is made to fail, and the screen is left before the failure comes back; the
		// search button must still be shown afterwards.
		Screens.unreachable(() -> Screens.held(() -> {
			search(main, "su");
			main.getSupportFragmentManager().popBackStackImmediate(); // left before the search fails
			return null;
		}));
		assertTrue(main.findViewById(R.id.search_button).isShown());
	}

	/** J25: a work tapped in my works, then one tapped in the search results, shows its details and parties. */
	@Test
	public void tappingAWorkInEitherListShowsItsDetails() throws Exception {
		MainActivity main = openCatalog("jdoe", "secret1");
		tap(main, R.id.list, "Doe Tunes Publishing");
		tap(main, R.id.list, "300202 - DOE TUNES LIBRARY");
		tap(main, R.id.workList, "Xylophone Rain");
		List<String> detail = details(main);
		// The details read as the title, then the work information, then each party row in order;
		// the shares add up to 37.5 + 12.5 + 50 = 100%.
		assertEquals(Arrays.asList("Xylophone Rain", "WORK INFORMATION", "Work #", "1200081", "Registration date", "03-01-2023",
				"ISWC", "T-070.000.056-8", "Alternate titles", "Rain On Xylophone",
				"SONGWRITERS/COMPOSERS", "MORROW TESS", "Current Affiliation: OTHER SOCIETY", "Shares: 37.5%", "IP Name #: 00990000013",
				"VALE OWEN", "Current Affiliation: OTHER SOCIETY", "Shares: 12.5%", "IP Name #: 00990000014",
				"ARTISTS", "TESS MORROW",
				"PUBLISHERS", "DOE TUNES LIBRARY", "Current Affiliation: MRS", "Shares: 50%", "IP Name #: 00587654322"), detail);

		main.getSupportFragmentManager().popBackStackImmediate();
		list(main, R.id.workList, "Xylophone Rain");
		main.findViewById(R.id.header_search_icon).performClick();
		// Two prefixes separated by a space find "X Marks The Shore".
		search(main, "x m");
		tap(main, R.id.workList, "X Marks The Shore");
		detail = details(main);
		// For the second work only the opening entries are compared exactly; the rest is checked
		// by containment.
		assertEquals(Arrays.asList("X Marks The Shore", "WORK INFORMATION", "Work #", "1200082"), detail.subList(0, 4));
		assertTrue(detail.containsAll(Arrays.asList("T-070.000.057-5", "MORROW TESS", "TESS MORROW", "DOE TUNES LIBRARY")));
	}

	/** Logs in and opens Catalog as its menu row does. */
	private static MainActivity openCatalog(String user, String password) throws Exception {
		MainActivity main = Screens.logIn(user, password);
		// Catalog is opened the way its menu row opens it: refreshFragment with that App entry,
		// then the menu's closing animation.
		for (App app : BmiApplication.getAppList()) {
			if (app.getName().equals("Catalog")) {
				main.refreshFragment(app, true, false);
				main.startCloseAnim();
			}
		}
		// Runs the main looper's posted and delayed work for one second, so the fragment change
		// and the animation finish before the test goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}

	/** On the search screen: the title typed, then the search button. */
	private static void search(MainActivity main, String title) throws Exception {
		((TextView) main.findViewById(R.id.work_title_edit)).setText(title);
		main.findViewById(R.id.search_button).performClick();
		// Lets queued main-thread work run after the click, so the result screen has started
		// before the caller waits on it.
		Screens.idle();
	}

	/** The list once it shows a row with that text. */
	private static ListView list(MainActivity main, int id, String row) throws Exception {
		// Polls until the list exists, has an adapter and shows the row; the view is looked up
		// again on return because the screen may have been replaced meanwhile.
		Screens.waitUntil(row, () -> {
			ListView list = main.findViewById(id);
			return list != null && list.getAdapter() != null && rows(list).contains(row);
		});
		return main.findViewById(id);
	}

	private static void tap(MainActivity main, int id, String row) throws Exception {
		ListView list = list(main, id, row);
		// The row is sure to be present after list returns, so indexOf cannot give -1; the
		// position also serves as the item id.
		int position = rows(list).indexOf(row);
		list.performItemClick(null, position, position);
		Screens.idle();
	}

	/** The first text of each row the list's adapter makes. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (List<String> row : rowTexts(list)) {
			// An empty row still yields an entry, so that positions here stay equal to adapter
			// positions for tap.
			rows.add(row.isEmpty() ? "" : row.get(0));
		}
		return rows;
	}

	private static List<List<String>> rowTexts(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView with no view to reuse builds a fresh row each time, so every row is read,
			// including those not laid out on screen.
			rows.add(Screens.texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** The work-details screen once loaded: its title, then the texts of the header and each party row. */
	private static List<String> details(MainActivity main) throws Exception {
		// Waits for the details list to exist and the progress bar to be gone, so the rows read
		// below are the loaded ones.
		Screens.waitUntil("the work details", () -> main.findViewById(R.id.workInfoList) != null
				&& main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		List<String> texts = new ArrayList<String>();
		texts.add(LiveJobsTest.text(main, R.id.main_header_text));
		for (List<String> row : rowTexts((ListView) main.findViewById(R.id.workInfoList))) {
			texts.addAll(row);
		}
		return texts;
	}
}
