/*
 * Shows the selected entity's name and email, its accounts for the paperless-statements app, and a
 * checkbox for the paperless preference. onCreateView builds the view and starts LoadFragmentTask,
 * which looks up entities when none is selected and then loads that entity's accounts. Its
 * completion step shows an entity list to pick from, a no-entities message, or the accounts, text
 * and checkbox. Tapping the checkbox calls DisplayDialog, which asks for confirmation before
 * turning the preference on but turns it off at once; SaveFragmentTask then stores the entity's
 * flag through EntityHelper and flips the flag back if that fails. Screen views and switch events
 * go to Google Analytics through EasyTracker.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.AccountHelper;
import com.talbetix.android.onlineservices.data.helper.AppHelper;
import com.talbetix.android.onlineservices.data.helper.EntityHelper;
import com.talbetix.android.onlineservices.data.model.Account;
import com.talbetix.android.onlineservices.utility.Connectivity;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class PaperlessStatementsFragment extends AppFragment{
	
	private static final String TAG = PaperlessStatementsFragment.class.getSimpleName();
	private LinearLayout progressBarAccountList;
	private TextView progressTextAccountList;
	private ProgressBar progressSpinnerAccountList;
	private LinearLayout accountListItemLayout;
	private LinearLayout progressBarSubmitPreference;
	private CheckedTextView paperlessCheckbox;
	private LayoutInflater inflater;
	/**
	 * Set in SaveFragmentTask's background step and read in its onPostExecute; an exception during
	 * the save sets it to false.
	 */
	private boolean updateSuccess = false;
	private boolean fromBMILive = false;

	/**
	 * Update tracker
	 */
	@Override
	public void onResume() {
		super.onResume();
		EasyTracker.getInstance().activityStart(getActivity());
		EasyTracker.getInstance().setContext(context);
		Tracker tracker = EasyTracker.getTracker();
		tracker.setAppScreen(getClass().getSimpleName());
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Cleanup tracker
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}

	/**
	 * Stop the tracker and mark the first view when no entity is selected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance().activityStop(getActivity());

		// With no entity chosen yet, firstView makes onCreateView use the top-level list setup.
		if (entity == null)
			firstView = true;
		
	}

	/**
	 * Load the specify layout into this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		
		
		this.inflater = inflater;
		
		// getBoolean returns false for a missing key, so the field changes only when the argument
		// is present and true; getArguments must not be null here.
		if(getArguments().getBoolean("fromBMILive")) {
			fromBMILive = getArguments().getBoolean("fromBMILive");
		}

		EasyTracker.getInstance().activityStart(getActivity());
		EasyTracker.getTracker().trackView("OLS/Paperless Statements");

		// Inflate the layout
		root = inflater.inflate(R.layout.paperless_statements_main, null);

		// Attach views
		attachProgressViews();
		setAccountProgressBars();

		contentContainer = root.findViewById(R.id.content_container);
		contentList = (ListView) root.findViewById(R.id.list);

		// firstView chooses between the two inherited list setups before any data has loaded.
		if (firstView) {
			setupTopListDisplay();
		} else {
			setupSecondListDisplay();
		}

		// Launch AsyncTask to retrieve the data
		new LoadFragmentTask().execute();

		return root;
	}


	/**
	 * Confirm enabling paperless statements, or disable them directly.
	 */
	private void DisplayDialog() {

		// isEnabled holds the state before the tap and sets the direction: false leads to the
		// confirmation dialog, true turns the preference off at once.
		final boolean isEnabled = entity.isPaperlessStatementEnabled();
		// if not enabled, then we need to show dialog
		if (!isEnabled) {

			final Dialog dialog =
					NotificationUtil.notifyInApp(getActivity(), "Enable Paperless Statements",
							getString(R.string.paperless_disclaimer));

			dialog.show();

			// OK acts only when the device is online; offline, the dialog closes and a connection
			// error is shown, leaving the entity flag unchanged and starting no save.
			dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (Connectivity.isOnline(context)) {
						EasyTracker.getTracker().trackEvent("UI", "OLS/Service/Paperless Statements/Paperless Statements - On (Switch)", "Success", 1L);

						// The flag is set before the save task starts because SaveFragmentTask
						// stores whatever entity.isPaperlessStatementEnabled() returns.
						entity.setPaperlessStatementEnabled(true);
						paperlessCheckbox.setChecked(isEnabled);
						dialog.dismiss();
						// This progress layout is hidden again at the end of
						// SaveFragmentTask.onPostExecute, whatever the outcome.
						progressBarSubmitPreference.setVisibility(View.VISIBLE);

						// Launch AsyncTask to update paperless statements
						new SaveFragmentTask().execute();
					}
					else {
						dialog.dismiss();
						Connectivity.displayConnectionError(getActivity());
					}
				}
			});

			// Cancel only closes the dialog; the entity flag is not changed and nothing is saved.
			dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EasyTracker.getTracker().trackEvent("UI", "OLS/Service/Paperless Statements/CancelRequest", "Success", 1L);
					dialog.dismiss();
				}
			});
		} else {
			EasyTracker.getTracker().trackEvent("UI", "OLS/Service/Paperless Statements/Paperless Statements - Off (Switch)", "Success", 1L);
			// Turning the preference off skips both the dialog and the connectivity check; if the
			// save fails, SaveFragmentTask flips the flag back.
			entity.setPaperlessStatementEnabled(false);
			paperlessCheckbox.setChecked(isEnabled);

			// Launch AsyncTask to update paperless statements
			new SaveFragmentTask().execute();
		}
	}


	/**
	 * Set text
	 */
	private void setText() {
		String entityName = entity.getEntityName();
		String email = entity.getEmailAddress();

		// Each line is filled only when its value is present, in upper case; the email gets a
		// leading space.
		if (entityName != null) {
			((TextView) root.findViewById(R.id.textViewSelectedEntity)).setText(entityName.toUpperCase());
		}
		if (email != null) {
			((TextView) root.findViewById(R.id.textViewEmailAddress)).setText(" " + email.toUpperCase());
		}

	}


	/**
	 * Instantiate progress bar
	 */
	private void setAccountProgressBars() {

		// These views belong to the account section; progressBar, progressText and
		// progressSpinner, used in LoadFragmentTask, are separate fields not declared in this
		// class.
		progressBarAccountList = (LinearLayout) root.findViewById(R.id.progress_bar_account_list);
		progressTextAccountList = (TextView) root.findViewById(R.id.progress_text_account_list);
		progressSpinnerAccountList = (ProgressBar) root.findViewById(R.id.progress_spinner_account_list);
		progressBarSubmitPreference = (LinearLayout) root.findViewById(R.id.progress_bar);
	}


	/**
	 * Setup checkbox under accounts
	 */
	private void setupCheckbox() {

		paperlessCheckbox = (CheckedTextView) root.findViewById(R.id.checkedTextView);
		// The checkbox starts from the entity's stored flag; it is set up only from
		// LoadFragmentTask.onPostExecute, after an entity is known.
		paperlessCheckbox.setChecked(entity.isPaperlessStatementEnabled());

		// add onclick to checkbox
		paperlessCheckbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DisplayDialog();
			}
		});
	}


	/**
	 * Add all accounts related to this app.
	 */
	private void addAccounts() {

		try {

			// Each account becomes one inflated row reading "id - NAME" and is appended to
			// mainLayout in list order; an exception anywhere in the loop is caught below and
			// stops adding rows.
			for (Account account : accounts) {

				accountListItemLayout = (LinearLayout) inflater.inflate(R.layout.account_list_item, null, false);
				TextView tv = (TextView) accountListItemLayout.findViewById(R.id.accountListItemTextView);
				tv.setText(account.getAccountId() + " - " + account.getAccountName().toUpperCase());
				((LinearLayout) root.findViewById(R.id.mainLayout)).addView(accountListItemLayout);
			}

			// The field ends holding the last row inflated, so only the final row hides its
			// divider line; with no rows it stays null and this step is skipped.
			if (accountListItemLayout != null) {
				accountListItemLayout.findViewById(R.id.horizontalLine).setVisibility(View.GONE);
			}

		}catch (Exception e) {


		}
	}


	/**
	 * Go back to the BMI Live view.
	 */
	public void onBackPressed() {
		LoadBMILive("Paperless");
	};


	/**
	 * AsyncTask class to update paperless statements checkbox.
	 */
	protected class SaveFragmentTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Update paperless statements into data source.
		 */
		@Override
		protected String[] doInBackground(Void... params) {

			try {

				// Sends the entity id with its current flag, which the UI thread set just before
				// starting this task; any exception counts as failure.
				updateSuccess = EntityHelper.setEntityPreference(context, entity.getEntityId(),
						entity.isPaperlessStatementEnabled());

			} catch (Exception e) {
				LOG.e(TAG, "failed to save paperless preference", e);
				updateSuccess = false;
			}
			return null;
		}

		/**
		 * Report the result of saving the paperless preference.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			// On failure the entity is toggled back, so it matches the checkbox's previous state.
			if (updateSuccess) {
				if (entity.isPaperlessStatementEnabled()) {
					EasyTracker.getTracker().trackEvent("Service", "OLS/Paperless Statements/Paperless Statements/Switched On", "Success", 1L);
				} else {
					EasyTracker.getTracker().trackEvent("Service", "OLS/Paperless Statements/Paperless Statements/Switched Off", "Success", 1L);
				}

				paperlessCheckbox.setChecked(entity.isPaperlessStatementEnabled());
				entity.setPaperlessStatementEnabled(entity.isPaperlessStatementEnabled());

			} else {

				Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Failed to save paperless preference\n");
				dlg.show();
				
				if (entity.isPaperlessStatementEnabled()) {
					EasyTracker.getTracker().trackEvent("Service", "OLS/Paperless Statements/Paperless Statements/Switched Off", "Unsuccessful", 1L);
				} else {
					EasyTracker.getTracker().trackEvent("Service", "OLS/Paperless Statements/Paperless Statements/Switched On", "Unsuccessful", 1L);
				}
				entity.setPaperlessStatementEnabled(!entity.isPaperlessStatementEnabled());
			}

			// Hidden on both outcomes, so the spinner never stays up after a save finishes.
			progressBarSubmitPreference.setVisibility(View.GONE);
		}
	}



	/**
	 * AsyncTask class to retrieve paperless statements
	 */
	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Retrieve entities if none is selected, then the accounts
		 * of the selected entity for this app.
		 */
		@Override
		protected String[] doInBackground(Void... params) {

			// Retrieve entities
			if (entity == null) {
				LOG.d(TAG, "entity null");
				checkEntities();
			}

			// Get accounts
			if (entity != null) {
				try {
					// Loads only the accounts tied to the paperless-statements app id; on failure
					// accounts keeps its prior value, and null is later shown as no accounts.
					accounts = AccountHelper.loadAccountsByAppId(getActivity(), entity.getEntityId(), 
							AppHelper.APP.PAPERLESS_STATEMENTS.getAppId());
				} catch (Exception e) {
					LOG.e(TAG, "failed to retrieve account feed", e);
				}
			}
			return null;
		}

		/**
		 * Load the entity list into this fragment and populate some
		 * UI details afterwards.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			// Three outcomes, checked in order: an entity list to choose from comes first, then no
			// entity at all shows the no-entities message, and otherwise the account section is
			// filled.
			if (entityListAdapter != null) {
				
				((TextView) root.findViewById(R.id.list_header_text)).setText(getString(R.string.select_group_heading));
				showEntityList();
				contentContainer.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				LOG.d(TAG, "entityListAdapter not null");
			} else if (entity == null) {
				LOG.d(TAG, "entity null");
				progressSpinner.setVisibility(View.GONE);
				progressText.setText(getString(R.string.no_entities));
			} else {
				
				// Null and empty lists are treated alike: the account progress text becomes the
				// no-accounts message and its spinner is hidden.
				if (accounts == null || accounts.size() == 0) {
					progressTextAccountList.setText(R.string.no_accounts);
					progressSpinnerAccountList.setVisibility(View.GONE);
				}
				progressBarAccountList.setVisibility(View.GONE);
				root.findViewById(R.id.paperless_scrollview).setVisibility(View.VISIBLE);
				
				progressBar.setVisibility(View.GONE);
				
				// Rows, text and checkbox are built only in this branch because each of them reads
				// entity, which is non-null here.
				addAccounts();
				
				setText();
				setupCheckbox();
			}
		}
	}
}
