/*
 * Drives the account apps on the main screen in Robolectric against StandInService: contact-us
 * intents, editing the contact e-mail, royalty and tax statement PDFs, the paperless preference,
 * and the entity picker. Shared static steps log in, open a menu row, read the texts under
 * app_container, wait for a text on screen or in a dialog, tap list rows by their text, and tap
 * dialog buttons. Each test chains these steps as a user would. Writes touch a single member's
 * records, so the paperless tests first bring the checkbox to a known state left by any earlier
 * run in the same JVM.
 */
package com.talbetix.android.onlineservices.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.Screens;
import com.talbetix.android.onlineservices.data.helper.AppHelper;
import com.talbetix.android.onlineservices.data.helper.EntityHelper;
import com.talbetix.android.onlineservices.data.model.App;
import com.talbetix.android.onlineservices.view.activity.LocationActivity;
import com.talbetix.android.onlineservices.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;


/**
 * J15-J19 through the app's screens against the stand-in service. Writes go to mlopez (entity 1701,
 * account 300701), a member only these tests use; jdoe is only read.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** Logs in, waits for the menu to slide open, and taps the app's row as a user does. */
	static MainActivity open(String user, String password, String appName) throws Exception {
		return menu(Screens.logIn(user, password), appName);
	}

	static MainActivity menu(MainActivity main, String appName) throws Exception {
		// The menu counts as open once app_container is GONE. Rows are tapped only after that.
		Screens.waitUntil("the menu", () -> main.findViewById(R.id.app_container).getVisibility() == View.GONE);
		ViewGroup navbar = (ViewGroup) main.findViewById(R.id.navbar);
		for (int i = 0; i < navbar.getChildCount(); i++) {
			// Every row whose texts include the name gets a down event at (10, 10).
			if (Screens.texts(navbar.getChildAt(i)).contains(appName)) {
				navbar.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			}
		}
		// One second of looper time lets the menu close and the tapped app's screen start loading.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}

	static List<String> screen(MainActivity main) {
		return Screens.texts(main.findViewById(R.id.app_container));
	}

	static void waitFor(MainActivity main, String text) throws Exception {
		Screens.waitUntil(text, () -> screen(main).contains(text));
	}

	static void waitForDialog(String text) throws Exception {
		Screens.waitUntil(text, () -> Screens.dialogTexts().contains(text));
	}

	/** Taps the row of the screen's list whose texts hold the given text. */
	static void pick(MainActivity main, String text) {
		ListView list = (ListView) main.findViewById(R.id.app_container).findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh from the adapter with no convertView, so rows off screen are
			// searched too.
			if (Screens.texts(adapter.getView(i, null, list)).contains(text)) {
				// performItemClick with a null view still runs the item listener with the row's
				// position and id.
				list.performItemClick(null, i, adapter.getItemId(i));
				Screens.idle();
				return;
			}
		}
		// A missing row fails the test and lists the screen's texts.
		throw new AssertionError("no row " + text + " in " + screen(main));
	}

	static void tapDialog(int id) {
		// Acts on the dialog shown most recently. The id picks the button, for example dialog_ok.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		Screens.idle();
	}

	@Test
	public void contactUsOpensOfficesAndMailsSupportAndFeedback() throws Exception {
		MainActivity main = open("jdoe", "secret1", "Suggestions");
		main.findViewById(R.id.btnOfficeLocations).performClick();
		assertEquals(LocationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btnContactTechSupport).performClick();
		// The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// For a mailto: URI, the scheme-specific part is the bare address.
		assertEquals("support@company.example", mail.getData().getSchemeSpecificPart());
		main.findViewById(R.id.btnLeaveFeedback).performClick();
		mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@company.example", mail.getData().getSchemeSpecificPart());
	}

	@Test
	public void contactInfoRefusesAMalformedAddressAndSavesAGoodOne() throws Exception {
		MainActivity main = open("mlopez", "secret7", "Contact Info");
		waitFor(main, "Maria Lopez");
		main.findViewById(R.id.header_edit_icon).performClick();
		TextView edit = (TextView) main.findViewById(R.id.textEditEmail);
		// An address with no top-level domain disables the done button and shows the inline error.
		edit.setText("maria.lopez@example");
		assertFalse(main.findViewById(R.id.done_editing).isEnabled());
		assertTrue(screen(main).contains("Please enter a valid email address."));
		// nanoTime makes the address differ on each run, so the check sees this save even if an
		// earlier run wrote the same record.
		String address = "maria.lopez." + System.nanoTime() + "@example.com";
		edit.setText(address);
		main.findViewById(R.id.done_editing).performClick();
		waitForDialog("Save Successful");
		assertTrue(screen(main).contains(address));
		App paperless = AppHelper.getAppByName("Paperless Statements");
		// Reads the e-mail back through EntityHelper for entity 1701 under the paperless app,
		// showing the save reached the service.
		assertEquals(address, EntityHelper.getEntityList(main, 1701, paperless).get(0).getEmailAddress());

		// a later save that cannot reach the service is reported as failed
		main.findViewById(R.id.header_edit_icon).performClick();
		edit.setText("maria.lopez.unsaved@example.com");
		// Screens.unreachable runs the block with the service out of reach, so this save fails.
		Screens.unreachable(() -> {
			main.findViewById(R.id.done_editing).performClick();
			waitForDialog("Unable to save email");
			return null;
		});
		// The shown address stays the one last saved.
		assertEquals(address, ((TextView) main.findViewById(R.id.textEmail)).getText().toString());
	}

	@Test
	public void aStatementLoadThatEndsAfterTheScreenTurnedIsDropped() throws Exception {
		MainActivity main = Screens.logIn("jdoe", "secret1");
		// The screen is recreated while the statement load is held back. The test passes if held
		// returns without an error once the late result arrives.
		Screens.held(() -> {
			menu(main, "Royalty Statements");
			main.recreate();
			return null;
		});
	}

	@Test
	public void royaltyStatementsPickAnAccountAndOpenAPdfThatIsCleanedOnReturn() throws Exception {
		MainActivity main = open("jdoe", "secret1", "Royalty Statements");
		waitFor(main, "Select an account");
		// Picking the live-performance account lists only that account's statements.
		pick(main, "300102 - JOHN DOE - LIVE PERFORMANCE");
		waitFor(main, "Live Statement Q4 2024");
		assertFalse(screen(main).contains("Royalty Statement Q4 2024"));
		pick(main, "Live Statement Q4 2024");
		// The viewer starts only after the PDF has been fetched in the background.
		// peekNextStartedActivity polls without removing the intent.
		Screens.waitUntil("the PDF viewer", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals("application/pdf", viewer.getType());
		// The intent's data is a file path. Its bytes must begin with the PDF header, and
		// ISO-8859-1 maps each byte to one char.
		File pdf = new File(viewer.getData().getPath());
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF-"));
		// Back from the viewer the screen resumes and the saved statement is removed.
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Pausing and resuming the activity is how the return from the viewer is played. The
		// resume must delete the saved file.
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		Screens.idle();
		assertFalse(pdf.exists());
	}

	@Test
	public void taxStatementsOfASingleAccountShowWithoutAPicker() throws Exception {
		MainActivity main = open("mlopez", "secret7", "Tax Statements");
		waitFor(main, "Tax Form 2024");
		// With a single account, the list header names it and no picker is shown.
		assertEquals("Maria Lopez - Writer", ((TextView) main.findViewById(R.id.list_header_text)).getText().toString());
		assertFalse(screen(main).contains("Royalty Statement Q4 2024"));
		pick(main, "Tax Form 2024");
		Screens.waitUntil("the PDF viewer", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertTrue(shadowOf(main).getNextStartedActivity().getData().getPath().endsWith("TaxForm2024.pdf"));
	}

	@Test
	public void paperlessTurnedOnAfterTheDisclaimerIsWhatTheNextLoadShows() throws Exception {
		MainActivity main = open("mlopez", "secret7", "Paperless Statements");
		waitFor(main, "300701 - MARIA LOPEZ - WRITER");
		assertTrue(screen(main).contains("MARIA LOPEZ"));
		CheckedTextView box = (CheckedTextView) main.findViewById(R.id.checkedTextView);
		if (box.isChecked()) {
			// Turning it off asks nothing; left on by an earlier run in this JVM.
			box.performClick();
			Screens.waitUntil("paperless off", () -> !box.isChecked() && main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		}
		// Turning paperless on shows a disclaimer first, and OK confirms it.
		box.performClick();
		waitForDialog("Enable Paperless Statements");
		tapDialog(R.id.dialog_ok);
		Screens.waitUntil("paperless on", box::isChecked);
		// A fresh log-in and load shows the preference as the service kept it, not the old box's
		// local state.
		MainActivity again = open("mlopez", "secret7", "Paperless Statements");
		waitFor(again, "300701 - MARIA LOPEZ - WRITER");
		assertTrue(((CheckedTextView) again.findViewById(R.id.checkedTextView)).isChecked());
	}

	@Test
	public void paperlessSaveThatFailsAfterOneThatWorkedKeepsTheShownState() throws Exception {
		MainActivity main = open("mlopez", "secret7", "Paperless Statements");
		waitFor(main, "300701 - MARIA LOPEZ - WRITER");
		CheckedTextView box = (CheckedTextView) main.findViewById(R.id.checkedTextView);
		// Brings the box to on first, so the off-then-failing-on sequence below starts from a
		// known state.
		if (!box.isChecked()) {
			box.performClick();
			waitForDialog("Enable Paperless Statements");
			tapDialog(R.id.dialog_ok);
			Screens.waitUntil("paperless on", box::isChecked);
		}
		box.performClick();
		// The off save must finish, with the progress bar gone, before the failing on begins.
		Screens.waitUntil("paperless off", () -> !box.isChecked() && main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		// turning it on again fails: the box stays off and the next tap asks again
		Screens.unreachable(() -> {
			box.performClick();
			waitForDialog("Enable Paperless Statements");
			tapDialog(R.id.dialog_ok);
			waitForDialog("Failed to save paperless preference");
			return null;
		});
		// After the failed save the box is still off.
		assertFalse(box.isChecked());
		// Closes the failure dialog. The next tap must show the disclaimer again and then succeed.
		tapDialog(R.id.dialog_ok);
		box.performClick();
		waitForDialog("Enable Paperless Statements");
		tapDialog(R.id.dialog_ok);
		Screens.waitUntil("paperless on", box::isChecked);
	}

	@Test
	public void entityPickerShowsWhenAMemberManagesSeveral() throws Exception {
		MainActivity main = open("jdoe", "secret1", "Paperless Statements");
		// This member manages several entities, so a group picker comes before any account.
		waitFor(main, "Select a group");
		assertTrue(screen(main).contains("John Doe"));
		// Picking another entity loads that entity's account and its e-mail address.
		pick(main, "Doe Tunes Publishing");
		waitFor(main, "300201 - DOE TUNES PUBLISHING");
		assertTrue(screen(main).contains("OFFICE@DOETUNES.EXAMPLE"));
	}
}
