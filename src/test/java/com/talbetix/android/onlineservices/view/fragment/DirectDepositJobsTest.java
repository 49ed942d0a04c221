/*
 * Robolectric tests of the direct-deposit screen: the status view for a member who is only read,
 * activating through the form and disclaimer, a disclaimer that fails to load, an unreachable load
 * started from the Live prompt, deactivating, and the lockout windows before a payment. Tests that
 * write begin in openMlopez, which sets the account's deposit state through PaymentInfoHelper
 * before opening the screen, so each starts from a known state whatever the run order. The lockout
 * test skips the payment feed and writes the fragment's private futurePaymentDates through
 * paymentIn, then taps the buttons to see which dialog appears. Screen, dialog and wait helpers
 * come from AccountJobsTest.
 */
package com.talbetix.android.onlineservices.view.fragment;

import static com.talbetix.android.onlineservices.view.fragment.AccountJobsTest.screen;
import static com.talbetix.android.onlineservices.view.fragment.AccountJobsTest.tapDialog;
import static com.talbetix.android.onlineservices.view.fragment.AccountJobsTest.waitFor;
import static com.talbetix.android.onlineservices.view.fragment.AccountJobsTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.Screens;
import com.talbetix.android.onlineservices.data.helper.PaymentInfoHelper;
import com.talbetix.android.onlineservices.data.model.PaymentInfo;
import com.talbetix.android.onlineservices.view.activity.MainActivity;

import org.apache.http.HttpResponse;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * J20-J22 and the lockout rules through the app's screens. Writes go to account 300701 of mlopez,
 * which only these tests use; each test first sets the state it starts from. jdoe is only read.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectDepositJobsTest {

	/**
	 * All writes target this account, and its number also appears in the heading openMlopez waits
	 * for.
	 */
	private static final int ACCOUNT = 300701;

	/** Logs mlopez in, puts direct deposit on or off through the app's helper, opens Direct Deposit. */
	private static MainActivity openMlopez(Boolean depositOn) throws Exception {
		MainActivity main = Screens.logIn("mlopez", "secret7");
		// The argument is compared by identity: a caller's autoboxed true or false is the cached
		// Boolean constant, and null skips both branches, leaving the stored state as it is.
		if (depositOn == Boolean.TRUE) {
			PaymentInfo info = new PaymentInfo();
			info.setBankAcctHolderName("Maria Lopez");
			info.setBankRoutingNumber("011000015");
			info.setBankAcctNumber("55501234");
			info.setAccountType("SAVINGS");
			// The one-element response array is passed to the helper and not read afterwards; only
			// the success flag is checked.
			assertTrue(PaymentInfoHelper.setPaymentInfo(main, ACCOUNT, info, new HttpResponse[1]));
		} else if (depositOn == Boolean.FALSE) {
			assertTrue(PaymentInfoHelper.deletePaymentInfo(main, ACCOUNT));
		}
		AccountJobsTest.menu(main, "Direct Deposit");
		// Waiting for the account heading confirms the screen has loaded this account before the
		// test goes on.
		waitFor(main, "BMI Account # " + ACCOUNT);
		return main;
	}

	private static String dialogMessage() {
		// The dialog's own text view is read, so the latest dialog must carry a dialog_message
		// view.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	@Test
	public void statusShowsAccountBankAccountStatusAndTheNextCutoff() throws Exception {
		MainActivity main = AccountJobsTest.open("jdoe", "secret1", "Direct Deposit");
		waitFor(main, "Select an account");
		// Picking from the account list loads that account, and ACTIVE appears only once its
		// status has arrived.
		AccountJobsTest.pick(main, "300101 - JOHN DOE - WRITER");
		waitFor(main, "ACTIVE");
		// The bank account number shows masked, with only its last four digits visible.
		assertTrue(screen(main).containsAll(Arrays.asList("JOHN DOE - WRITER", "BMI Account # 300101", "XXXXXX4321")));
		// An active account offers only removal: the delete button is shown and activate is
		// hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnDelete).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btnActivate).getVisibility());
		// The feed's next payment is 35 days out, within the 48 days the notice is shown for.
		assertTrue(((TextView) main.findViewById(R.id.dateAvailabilityNotice)).getText().toString().startsWith("Changes made after"));
	}

	@Test
	public void activateFillsTheFormAcceptsTheDisclaimerAndReadsPending() throws Exception {
		MainActivity main = openMlopez(false);
		assertTrue(screen(main).contains("Inactive"));
		View form = activationForm(main);
		// Submitting does not save at once; it first shows the disclaimer, and the save follows
		// only after OK.
		form.findViewById(R.id.submit).performClick();
		waitForDialog("Disclaimer");
		assertTrue(dialogMessage().contains("You authorize us to deposit royalty payments"));
		tapDialog(R.id.dialog_ok);
		waitFor(main, "ACTIVE");
		// The masked number ends with the last four digits typed into the form: "987656789" shows
		// as "XXXXXX6789".
		assertTrue(screen(main).contains("XXXXXX6789"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnDelete).getVisibility());
	}

	/** Opens the activation form from the direct-deposit screen and fills it with Maria Lopez's bank account. */
	private static View activationForm(MainActivity main) throws Exception {
		main.findViewById(R.id.btnActivate).performClick();
		waitFor(main, "Maria Lopez - Writer");
		// The fields are set directly on the form's text views, with the confirmation matching the
		// number so the form is accepted.
		View form = main.findViewById(R.id.app_container);
		((TextView) form.findViewById(R.id.accountHolderName)).setText("Maria Lopez");
		((TextView) form.findViewById(R.id.bankRoutingNumber)).setText("021000021");
		((TextView) form.findViewById(R.id.bankAccountNumber)).setText("987656789");
		((TextView) form.findViewById(R.id.bankAccountNumberConfirm)).setText("987656789");
		return form;
	}

	@Test
	public void aDisclaimerThatCannotBeFetchedIsNotOfferedForAcceptance() throws Exception {
		MainActivity main = openMlopez(false);
		View form = activationForm(main);
		// While submit runs, the notices feed is an empty object, so the disclaimer cannot be
		// fetched and the error dialog appears in place of it.
		Screens.seeded("notices", JsonNodeFactory.instance.objectNode(), () -> {
			form.findViewById(R.id.submit).performClick();
			waitForDialog("Failed to retrieve legal disclaimer");
			return null;
		});
		// The status read from the service is still INACTIVE, showing that nothing was saved
		// without an accepted disclaimer.
		assertEquals("INACTIVE", PaymentInfoHelper.loadPaymentInfo(main, ACCOUNT).getAccountStatus());
	}

	@Test
	public void accountsThatCannotLoadFromTheLivePromptAreReportedAsNotLoaded() throws Exception {
		MainActivity main = Screens.logIn("cdiaz", "secret4");
		LiveJobsTest.openLive(main, "Diaz Street Music");
		// The prompt counts as ready only once it is showing with its direct-deposit button
		// visible.
		Screens.waitUntil("prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.directdeposit).getVisibility() == View.VISIBLE);
		// Inside Screens.unreachable the button must end in the load-failure dialog rather than a
		// screen of accounts.
		Screens.unreachable(() -> {
			ShadowDialog.getLatestDialog().findViewById(R.id.directdeposit).performClick();
			waitForDialog("Unable To Load Direct Deposit Info");
			return null;
		});
		// The failure is reported by the dialog, not by the empty-list message.
		assertFalse(screen(main).contains("No accounts found."));
	}

	@Test
	public void deactivateConfirmedReadsInactive() throws Exception {
		// The account starts active so that deactivating has something to remove.
		MainActivity main = openMlopez(true);
		assertTrue(screen(main).contains("ACTIVE"));
		main.findViewById(R.id.btnDelete).performClick();
		waitForDialog("Remove Direct Deposit");
		assertEquals("Remove direct deposit for this account?", dialogMessage());
		tapDialog(R.id.dialog_ok);
		waitFor(main, "Inactive");
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnActivate).getVisibility());
		// The service is read back as well, so the removal reached it and not just the screen.
		assertEquals("INACTIVE", PaymentInfoHelper.loadPaymentInfo(main, ACCOUNT).getAccountStatus());
	}

	@Test
	public void changesLockOut21DaysBeforeAPaymentToActivateAnd11ToRemove() throws Exception {
		MainActivity main = openMlopez(null);
		Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.app_container);
		// Both buttons' handlers are set whatever the state; the dates stand in for the payment feed's.
		Date payment = paymentIn(screen, 15);
		// A payment 15 days out is inside the 21-day activation lockout, so activating warns and
		// shows the payment date in the long format. It is outside the 11-day removal lockout, so
		// removing shows the plain confirmation.
		main.findViewById(R.id.btnActivate).performClick();
		waitForDialog("Activate Direct Deposit");
		assertTrue(dialogMessage().startsWith("Direct deposit changes made after"));
		assertTrue(dialogMessage().contains(DateFormat.getDateInstance(DateFormat.LONG).format(payment)));
		tapDialog(R.id.dialog_cancel);
		main.findViewById(R.id.btnDelete).performClick();
		waitForDialog("Remove Direct Deposit");
		assertEquals("Remove direct deposit for this account?", dialogMessage());
		tapDialog(R.id.dialog_cancel);

		// At 5 days out removal is locked as well, so its dialog gains the warning and ends by
		// asking whether to remove now.
		paymentIn(screen, 5);
		main.findViewById(R.id.btnDelete).performClick();
		waitForDialog("Remove Direct Deposit");
		assertTrue(dialogMessage().endsWith("Remove direct deposit now?"));
		tapDialog(R.id.dialog_cancel);

		// At 30 days out neither lockout applies, so activating goes straight to the form.
		paymentIn(screen, 30);
		main.findViewById(R.id.btnActivate).performClick();
		waitFor(main, "Maria Lopez - Writer");
	}

	private static Date paymentIn(Fragment screen, int days) throws Exception {
		// The int day count is multiplied by a long literal, so the product is long and cannot
		// overflow: 15 days is 1,296,000,000 ms.
		Date payment = new Date(System.currentTimeMillis() + days * 86400000L);
		// This replaces the list the fragment would fill from the payment feed with a fixed
		// one-element list.
		Field dates = DirectDepositFragment.class.getDeclaredField("futurePaymentDates");
		dates.setAccessible(true);
		dates.set(screen, Arrays.asList(payment));
		return payment;
	}
}
