/*
 * Drives the Live app's band screens through MainActivity under Robolectric. Taps on the UI are
 * mixed with direct BandHelper and PerformanceHelper calls that change the same bands on the
 * service underneath the open screens. Each test logs in with openLive, creates its bands by
 * direct calls, moves through the list, info, edit, invite and join screens with the shared
 * SetlistJobsTest helpers, and reads dialogs through Screens.dialogTexts, dismissing them with ok.
 * Results are checked both on screen and on the service through BandHelper, and the tests delete
 * what they created before they end.
 */
package com.talbetix.android.onlineservices.view.fragment;

import static com.talbetix.android.onlineservices.view.fragment.SetlistJobsTest.click;
import static com.talbetix.android.onlineservices.view.fragment.SetlistJobsTest.clickRow;
import static com.talbetix.android.onlineservices.view.fragment.SetlistJobsTest.ok;
import static com.talbetix.android.onlineservices.view.fragment.SetlistJobsTest.openLive;
import static com.talbetix.android.onlineservices.view.fragment.SetlistJobsTest.screen;
import static com.talbetix.android.onlineservices.view.fragment.SetlistJobsTest.texts;
import static com.talbetix.android.onlineservices.view.fragment.SetlistJobsTest.view;
import static com.talbetix.android.onlineservices.view.fragment.SetlistJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.Screens;
import com.talbetix.android.onlineservices.data.helper.BandHelper;
import com.talbetix.android.onlineservices.data.helper.PerformanceHelper;
import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.data.model.BandMember;
import com.talbetix.android.onlineservices.data.model.Performance;
import com.talbetix.android.onlineservices.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J37-J41: performers (bands), through the Live app's screens against the stand-in service. Bands
 * made here get unique names; jdoe's own ones are deleted again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BandJobsTest {

	@Test
	public void j37OwnerDeletesDeactivatesAndReactivates() throws Exception {
		MainActivity main = openLive("jdoe", "secret1");
		String gone = "Zz Gone " + System.nanoTime();
		String busy = "Zz Busy " + System.nanoTime();
		// This band gets no performance, so the edit-mode list offers to delete it outright.
		BandHelper.createBand(main, 1001, 0, gone, false);
		Band band = BandHelper.createBand(main, 1001, 0, busy, false);
		// A band with a performance can only be deactivated.
		Performance performance = playedBy(main, band);
		click(main, R.id.band);
		waitFor(main, BandListFragment.class, busy);
		// The edit icon puts the list into edit mode, where tapping a row asks to delete,
		// deactivate or activate that band.
		click(main, R.id.header_edit_icon);
		confirm(main, gone, "delete");
		assertFalse(texts(main).contains(gone));
		confirm(main, busy, "deactivate");
		waitFor(main, BandListFragment.class, "Inactive");
		// The status label is the text that comes right after the band's name in the screen's text
		// order.
		assertEquals("Inactive", texts(main).get(texts(main).indexOf(busy) + 1));
		click(main, R.id.header_edit_icon);
		confirm(main, busy, "activate");
		// Waits until the list is back and no row is labelled Inactive.
		Screens.waitUntil("the active band", () -> SetlistJobsTest.frame() && !texts(main).contains("Inactive"));
		// The performance is deleted before the band, because a band that has one can only be
		// deactivated.
		assertTrue(PerformanceHelper.deletePerformance(main, performance.getId()) && BandHelper.deleteBand(main, band.getEntityId()));
	}

	@Test
	public void j37StatusChangeOfABandGoneElsewhereIsReportedAsFailed() throws Exception {
		MainActivity main = openLive("jdoe", "secret1");
		String gone = "Zz Gone " + System.nanoTime();
		String elsewhere = "Zz Elsewhere " + System.nanoTime();
		BandHelper.createBand(main, 1001, 0, gone, false);
		Band band = BandHelper.createBand(main, 1001, 0, elsewhere, false);
		Performance performance = playedBy(main, band);
		click(main, R.id.band);
		waitFor(main, BandListFragment.class, elsewhere);
		click(main, R.id.header_edit_icon);
		// The list stays in edit mode after the delete, so the next tap on the other band offers a
		// status change.
		confirm(main, gone, "delete");
		// the band goes on another device while this list still offers to deactivate it
		assertTrue(PerformanceHelper.deletePerformance(main, performance.getId()) && BandHelper.deleteBand(main, band.getEntityId()));
		// The tap now acts on a band the service no longer has, so accepting the change must end
		// in a "Delete failed" dialog.
		clickRow(main, R.id.bandList, elsewhere);
		ok();
		Screens.waitUntil("the failure", () -> Screens.dialogTexts().contains("Delete failed"));
	}

	/** Saves a performance of the band on the service, so the band can only be deactivated. */
	private static Performance playedBy(MainActivity main, Band band) throws Exception {
		Performance performance = new Performance();
		// The performance is tied to the band both through its performer id and through the Band
		// object itself.
		performance.setAttendanceId(0);
		performance.setPerformerId(band.getEntityId());
		performance.setBand(band);
		// The returned performance carries the service's id, which the callers use later to delete
		// it.
		return PerformanceHelper.setPerformance(main, performance);
	}

	@Test
	public void j38KeyboardDoneSearchesOnceAndAFailedSearchCreatesNoBand() throws Exception {
		MainActivity main = openLive("jdoe", "secret1");
		String name = "Zz Keyboard " + System.nanoTime();
		click(main, R.id.band);
		waitFor(main, BandListFragment.class, "The Night Owls");
		click(main, R.id.header_add_icon);
		EditText title = (EditText) view(main, R.id.add_band_title);
		title.setText(name);
		List<String> bodies = new ArrayList<String>();
		// Screens.recording serves "{}" as the answer while the block runs and collects the
		// request bodies into the list, so the search fails with an Error dialog.
		Screens.recording("{}", bodies, () -> { // an answer the search cannot read
			click(main, R.id.done_editing);
			Screens.waitUntil("the failed search", () -> Screens.dialogTexts().contains("Error"));
			return null;
		});
		ok();
		// None of the bodies sent during the failed search may carry the new name, so no band was
		// created.
		assertFalse(bodies.toString(), bodies.toString().contains(name));
		// Done is sent twice from the keyboard; the count check below requires that exactly one
		// band with this name comes of it.
		title.onEditorAction(EditorInfo.IME_ACTION_DONE);
		title.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(main, BandInfoFragment.class, "Creator");
		assertEquals(1, BandHelper.getBandListSearch(main, name).size());
		// The info screen's BandId argument identifies the new band for cleanup.
		assertTrue(BandHelper.deleteBand(main, screen(main).getArguments().getInt("BandId")));
	}

	@Test
	public void j38NameWithSpaceOffersJoiningOrCreating() throws Exception {
		Screens.logIn("bwong", "secret3");
		String name = "Zz Two Words " + System.nanoTime();
		// The other user's band is created first, under entity 1004, so that when jdoe types the
		// same name it matches an existing performer.
		Band theirs = BandHelper.createBand(RuntimeEnvironment.getApplication(), 1004, 0, name, false);
		MainActivity main = openLive("jdoe", "secret1");
		click(main, R.id.band);
		waitFor(main, BandListFragment.class, "The Night Owls");
		addBand(main, name);
		// Tapping the existing band sends a join request, which the service then lists as a
		// pending member.
		clickRow(main, R.id.existingBandList, name);
		Screens.waitUntil("the join request", () -> Screens.dialogTexts().contains("Request has been sent"));
		ok();
		waitFor(main, BandListFragment.class, "The Night Owls");
		assertTrue(members(main, theirs).contains("John Doe Pending"));

		addBand(main, name);
		// On the second pass Done on the existing-band screen creates a new band of the same name
		// instead of joining.
		click(main, R.id.done_editing);
		waitFor(main, BandInfoFragment.class, "Creator");
		assertTrue(texts(main).contains(name));
		assertTrue(BandHelper.deleteBand(main, screen(main).getArguments().getInt("BandId")));
	}

	@Test
	public void j39OwnerRenamesAndRemovesMember() throws Exception {
		MainActivity main = openLive("jdoe", "secret1");
		String name = "Zz Manage " + System.nanoTime();
		String renamed = "Zz Renamed " + System.nanoTime();
		Band band = BandHelper.createBand(main, 1001, 0, name, false);
		BandHelper.sendBandInvite(main, 1001, band.getEntityId(), "pat.lee@mail.example.com", "Pat Lee");
		// Members come back as the creator, then the first invitee, then this one, so index 2 is
		// the second invite, whose pending id is used to withdraw it directly.
		int sam = BandHelper.sendBandInvite(main, 1001, band.getEntityId(), "sam.roe@mail.example.com", "Sam Roe")
				.getBandMembers().get(2).getPendingId();
		click(main, R.id.band);
		waitFor(main, BandListFragment.class, name);
		clickRow(main, R.id.bandList, name);
		waitFor(main, BandInfoFragment.class, "Sam Roe");
		assertTrue(texts(main).containsAll(Arrays.asList("John Doe", "Creator", "Pending")));
		click(main, R.id.header_edit_icon);
		((EditText) view(main, R.id.edit_band_name)).setText(renamed);
		click(main, R.id.done_editing);
		waitFor(main, BandInfoFragment.class, renamed);
		click(main, R.id.header_edit_icon);
		assertEquals(renamed, ((EditText) view(main, R.id.edit_band_name)).getText().toString());
		SetlistJobsTest.tap(main, view(main, R.id.bottomline)); // the footer row, outside its buttons
		BandHelper.deleteBandMember(main, band.getEntityId(), null, sam); // withdrawn on another device
		// This member was already withdrawn on the service, so the delete fails with a dialog and
		// the member stays.
		clickRow(main, R.id.band_member_list, "Sam Roe");
		click(main, R.id.edit_delete_icon);
		Screens.waitUntil("the failed delete", () -> Screens.dialogTexts().contains("Failed to delete band member"));
		ok();
		clickRow(main, R.id.band_member_list, "Pat Lee");
		click(main, R.id.edit_delete_icon);
		// The first invitee's removal is only sent with Done, together with the rename.
		click(main, R.id.done_editing);
		waitFor(main, BandInfoFragment.class, renamed);
		assertFalse(texts(main).contains("Pat Lee"));
		// Polls the service until the new name is stored, and then checks that only the creator is
		// left.
		Screens.waitUntil("the saved band", () -> BandHelper.getBandByBandId(main, band.getEntityId()).getName().equals(renamed));
		assertEquals("[John Doe Creator]", members(main, band).toString());
		// No dialog may be left open after the successful save.
		assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().isEmpty());
		assertTrue(BandHelper.deleteBand(main, band.getEntityId())); // and the band goes on another device
		click(main, R.id.header_edit_icon);
		((EditText) view(main, R.id.edit_band_name)).setText(name);
		click(main, R.id.done_editing);
		// With the band gone, the rename fails with an Error dialog, and the screen keeps showing
		// the last saved name.
		Screens.waitUntil("the failed rename", () -> Screens.dialogTexts().contains("Error"));
		assertTrue(texts(main).toString(), texts(main).contains(renamed));
	}

	@Test
	public void j40InviteRefusesMalformedEmailAndSendsValidOne() throws Exception {
		MainActivity main = openLive("jdoe", "secret1");
		String name = "Zz Invite " + System.nanoTime();
		Band band = BandHelper.createBand(main, 1001, 0, name, false);
		click(main, R.id.band);
		waitFor(main, BandListFragment.class, name);
		clickRow(main, R.id.bandList, name);
		waitFor(main, BandInfoFragment.class, "Creator");
		click(main, R.id.invite);
		((EditText) view(main, R.id.email_edit)).setText("pat.lee@mail");
		view(main, R.id.send_button).performClick();
		main.onBackPressed(); // left while the send runs
		waitFor(main, BandInfoFragment.class, "Creator");
		// The second try fills in the name but keeps the same malformed email, which must be
		// refused with the send button enabled again.
		click(main, R.id.invite);
		((EditText) view(main, R.id.name_edit)).setText("Pat Lee");
		((EditText) view(main, R.id.email_edit)).setText("pat.lee@mail");
		click(main, R.id.send_button);
		Screens.waitUntil("the refusal", () -> Screens.dialogTexts().contains("Error"));
		ok();
		assertTrue(view(main, R.id.send_button).isEnabled());
		// A valid email is still refused while the band is inactive; after it is reactivated, the
		// same send succeeds.
		BandHelper.setBand(main, null, band.getEntityId(), null, true); // deactivated on another device
		((EditText) view(main, R.id.email_edit)).setText("pat.lee@mail.example.com");
		click(main, R.id.send_button);
		Screens.waitUntil("the refusal", () -> Screens.dialogTexts().contains("Error"));
		ok();
		assertTrue(view(main, R.id.send_button).isEnabled());
		BandHelper.setBand(main, null, band.getEntityId(), null, false);
		click(main, R.id.send_button);
		waitFor(main, BandInfoFragment.class, "Pat Lee");
		// The invitee is listed as Pending after the creator.
		assertEquals("[John Doe Creator, Pat Lee Pending]", members(main, band).toString());
		assertTrue(BandHelper.deleteBand(main, band.getEntityId()));
	}

	@Test
	public void j41CodeJoinsTheBand() throws Exception {
		Screens.logIn("bwong", "secret3");
		Context context = RuntimeEnvironment.getApplication();
		String name = "Zz Join " + System.nanoTime();
		Band band = BandHelper.createBand(context, 1004, 0, name, false);
		// The invite goes to jdoe's email, so once jdoe enters the code the band appears in jdoe's
		// own list.
		band = BandHelper.sendBandInvite(context, 1004, band.getEntityId(), "john.doe@mail.example.com", "John Doe");
		// The stand-in service mails the code JOIN-<invitation id>; the invitation is the pending member.
		String code = "JOIN-" + band.getBandMembers().get(1).getPendingId();
		MainActivity main = openLive("jdoe", "secret1");
		click(main, R.id.band);
		waitFor(main, BandListFragment.class, "The Night Owls");
		// jdoe is not yet a member, so the band must be absent before the code is entered.
		assertFalse(texts(main).contains(name));
		click(main, R.id.band_have_code);
		((EditText) view(main, R.id.code_edit)).setText(code);
		click(main, R.id.submit_button);
		waitFor(main, BandListFragment.class, name);
		assertTrue(Screens.dialogTexts().contains("Success"));
		// Only jdoe's membership is removed; the band created under 1004 is left on the service.
		BandHelper.deleteBandMember(main, band.getEntityId(), 1001, null); // jdoe leaves again
	}

	/** From the band list: add icon, the name, Done; the name matches an existing band. */
	private static void addBand(MainActivity main, String name) throws Exception {
		click(main, R.id.header_add_icon);
		((EditText) view(main, R.id.add_band_title)).setText(name);
		click(main, R.id.done_editing);
		// Waits for the existing-band screen to list the matching band, then dismisses the
		// "Performer Exists" dialog shown over it.
		waitFor(main, BandAddExistingFragment.class, name);
		assertTrue(Screens.dialogTexts().contains("Performer Exists"));
		ok();
	}

	/** Taps a band in edit mode, accepts the action and dismisses its success note. */
	private static void confirm(MainActivity main, String band, String action) throws Exception {
		clickRow(main, R.id.bandList, band);
		// For example, "delete" gives "Are you sure you want to delete band 'X' ?" and then
		// "Successfully deleted band.", since the action word is followed by d.
		assertTrue(Screens.dialogTexts().contains("Are you sure you want to " + action + " band '" + band + "' ?"));
		ok();
		Screens.waitUntil(action, () -> Screens.dialogTexts().contains("Successfully " + action + "d band."));
		ok();
	}

	/** The band's members on the service, as "name status". */
	private static List<String> members(MainActivity main, Band band) throws Exception {
		List<String> members = new ArrayList<String>();
		for (BandMember member : BandHelper.getBandByBandId(main, band.getEntityId()).getBandMembers()) {
			// Each entry reads like "John Doe Creator", so whole member lists can be compared as
			// strings.
			members.add(member.getBaseUser().getName() + " " + member.getStatus());
		}
		return members;
	}
}
