/*
 * Shows the direct deposit status of one account and lets the user activate or remove it, with a
 * warning when the change falls near an upcoming payment. onCreateView starts LoadFragmentTask. In
 * the background it picks or lists accounts, then loads payment info and the future payment
 * schedule. On the UI thread it then fills the labels, switches between the active and inactive
 * views, wires the buttons and sets the next-payment notice. Button taps go through
 * PreDirectDepositUpdateDateCheck, which tests the sorted payment dates against a cutoff. It then
 * opens the activation screen or a confirm dialog, and a confirmed delete runs DeleteFragmentTask.
 * The tasks share state through fragment fields, so the date check only sees payment dates once
 * LoadFragmentTask has finished.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.AccountHelper;
import com.talbetix.android.onlineservices.data.helper.AuthenticationHelper;
import com.talbetix.android.onlineservices.data.helper.PaymentInfoHelper;
import com.talbetix.android.onlineservices.data.helper.PaymentScheduleHelper;
import com.talbetix.android.onlineservices.data.model.PaymentInfo;
import com.talbetix.android.onlineservices.data.model.PaymentSchedule;
import com.talbetix.android.onlineservices.utility.Connectivity;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.PaymentDatesActivity;
import com.talbetix.android.onlineservices.view.adapter.AccountListAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DirectDepositFragment extends AppFragment 
{
	private static final String TAG = DirectDepositFragment.class.getSimpleName();
	
	/**
	 * Filled by LoadFragmentTask for the selected account. setText, hasDirectDepositEnabled and
	 * DeleteFragmentTask read it, so it must be non-null before they run.
	 */
	private PaymentInfo paymentInfo;
	
	/**
	 * Load result flag: only ever set to false here, so one failed load keeps the error dialog
	 * path on every later LoadFragmentTask run.
	 */
	private boolean success = true;
	private boolean fromBMILive = false;
	/**
	 * Result of the last delete call; stays at its previous value (false initially) when the
	 * delete throws.
	 */
	private boolean updateSuccess;
	/**
	 * Future payment dates sorted earliest first, or null until LoadFragmentTask finds a non-empty
	 * schedule; a null list means no lockout is ever detected.
	 */
	private List<Date> futurePaymentDates = null;
	
	@Override
	public void onResume(){
		super.onResume();
    	EasyTracker.getInstance().activityStart(getActivity());
		EasyTracker.getInstance().setContext(context); 
    	Tracker tracker = EasyTracker.getTracker();
        tracker.setAppScreen(this.getClass().getSimpleName());
	}	
	
	@Override
	public void onStop()
	{
		super.onStop();
        EasyTracker.getInstance().activityStop(this.getActivity());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	EasyTracker.getInstance().activityStart(this.getActivity());
		
		// The flag is copied only when true, so a missing argument leaves fromBMILive at false.
		if (getArguments().getBoolean("fromBMILive")) {
			fromBMILive = getArguments().getBoolean("fromBMILive");
		}
		if (fromBMILive){
			entity = null;
			navActivity.setSelectedMenu("Direct Deposit");
		}
		// With no account chosen yet the fragment opens on the top-level list display instead of
		// the second one.
		if (account == null) {
			firstView = true;			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (getArguments().getBoolean("fromBMILive")) {
			fromBMILive = getArguments().getBoolean("fromBMILive");
		}
		root = inflater.inflate(R.layout.direct_deposit_main, null);
		showTitle(getString(R.string.Direct_Deposit_Heading));
		attachProgressViews();
		contentContainer = root.findViewById(R.id.content_container);
		contentList = (ListView)root.findViewById(R.id.list);
		if (firstView)
			setupTopListDisplay();
		else
			setupSecondListDisplay();

        // execute asynch task to load accounts, payment info and payment dates
        new LoadFragmentTask().execute();

		return root;
	}
	
	private void setText()
	{
		TextView label;
		label = (TextView)root.findViewById(R.id.bmiAccountName);
		//Full Account Title
		label.setText(account.getAccountName().toUpperCase());
		
		label = (TextView)root.findViewById(R.id.bmiAccountNumber);
		label.setText("BMI Account # "+ account.getAccountId());
		
		label = (TextView)root.findViewById(R.id.bankAccountNumber);
		label.setText(paymentInfo.getBankAcctNumber());
		
		label = (TextView)root.findViewById(R.id.paymentStatus);
		label.setText(paymentInfo.getAccountStatus());
	}
	
	/**
	 * True only for a DIRECT_DEPOSIT payment type whose status is ACTIVE or PENDING; after a
	 * delete the type is null, so this returns false.
	 */
	private boolean hasDirectDepositEnabled()
	{
		return paymentInfo.getPaymentType() != null && paymentInfo.getPaymentType().equals("DIRECT_DEPOSIT") && (paymentInfo.getAccountStatus().equals("ACTIVE") || paymentInfo.getAccountStatus().equals("PENDING"));
	}
	
	private void showDirectDepositInformation(boolean show)
	{
		if (show)
		{
			EasyTracker.getTracker().trackView("OLS/Direct Deposit/status/active");
			root.findViewById(R.id.bankInformationLabel).setVisibility(View.VISIBLE);
			root.findViewById(R.id.bankAccountNumber).setVisibility(View.VISIBLE);
			root.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
			root.findViewById(R.id.btnActivate).setVisibility(View.GONE);			
		}
		else
		{
			EasyTracker.getTracker().trackView("OLS/Direct Deposit/Status/Inactive");
			root.findViewById(R.id.bankInformationLabel).setVisibility(View.GONE);
			root.findViewById(R.id.bankAccountNumber).setVisibility(View.GONE);
			root.findViewById(R.id.btnDelete).setVisibility(View.GONE);
			root.findViewById(R.id.btnActivate).setVisibility(View.VISIBLE);
			((TextView)root.findViewById(R.id.paymentStatus)).setText(R.string.payment_status_inactive);
		}
	}
	
	private void setOnClicks()
	{
		root.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				EasyTracker.getTracker().trackView("OLS/Direct Deposit/Delete Direct Deposit");
				if(Connectivity.isOnline(context))
				{
					// 1 selects the delete rules in the date check; activation below passes 0 and
					// does no connectivity check of its own until its confirm dialog.
					PreDirectDepositUpdateDateCheck(1);
				}
				else
				{
					Connectivity.displayConnectionError(getActivity());
				}
			}
		});
		
		root.findViewById(R.id.btnActivate).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				PreDirectDepositUpdateDateCheck(0);	
			}
		});
		
		root.findViewById(R.id.btnPaymentDates).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTracker.getTracker().trackView("OLS/Direct Deposit/Payment Dates");
				startActivity(PaymentDatesActivity.createIntent(DirectDepositFragment.this.getActivity()));
			}
		});
	}
	
	/**
	 * Decides how an add (0) or delete (1) proceeds by finding future payments whose change cutoff
	 * has already passed. Activation with no such payment goes straight to the activate screen.
	 * Otherwise a confirm dialog warns about the earliest affected payment. Delete always shows a
	 * confirm dialog, with the warning only when a cutoff has passed.
	 */
	private void PreDirectDepositUpdateDateCheck(final int add0OrDelete1) {
		progressBar.setVisibility(View.VISIBLE);
		class RetrieveLatestDatesTask extends AsyncTask<DirectDepositFragment, Void, Void> {

	        private Exception exception;
	        private DirectDepositFragment directDepositFragment;
	        private int action=add0OrDelete1;
	        
	        @Override
	        protected Void doInBackground(DirectDepositFragment... directDepositFragment) {
	        	this.directDepositFragment=directDepositFragment[0];
				return null;	        	
	        }
	       
	        @Override
			protected void onPostExecute(Void result) {
	        	ArrayList<Date[]> paymentDatesWithinLockoutThreshold = new ArrayList<Date[]>();
				if (futurePaymentDates != null) {
					Date now = new Date();
					int daysBeforePaymentAfterWhichNoChangeAllowed;
					// Activation is locked 21 days before a payment and deletion 11 days before;
					// any action other than 0 uses the 11-day rule.
					if (action==0){
						daysBeforePaymentAfterWhichNoChangeAllowed=21;
					} else {
						daysBeforePaymentAfterWhichNoChangeAllowed=11;						
					}
					Calendar calendar = Calendar.getInstance();
					for (Date thisPaymentDate : futurePaymentDates) {
						calendar.setTime(thisPaymentDate);
						// Cutoff equals the payment date minus the lockout days, plus 19 h 30 min.
						// For example, a delete against a payment at midnight on 20 March gives a
						// cutoff of 9 March 19:30, so a tap on 10 March adds that payment.
						calendar.add(Calendar.DATE, daysBeforePaymentAfterWhichNoChangeAllowed* -1);
						calendar.add(Calendar.HOUR, 19);
						calendar.add(Calendar.MINUTE, 30);
						Date paymentDateMinusCutoffThreshold = calendar.getTime();
						if (now.after(paymentDateMinusCutoffThreshold)) {
							// Each pair holds the payment date and its cutoff. Because the list is
							// sorted ascending, index 0 is the earliest locked payment used in the
							// messages.
							paymentDatesWithinLockoutThreshold.add(new Date[] { thisPaymentDate, paymentDateMinusCutoffThreshold });
						}
					}
				}
				DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.LONG);
				DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.LONG);
				if (action ==0) {
					// Without a locked payment, activation skips the confirm dialog entirely.
					if (paymentDatesWithinLockoutThreshold.size() == 0) {
						displayDirectDepositActivateScreen();
					} else {
						String dialogMessage = getString(R.string.direct_deposit_activation_advisory1) + " " + timeFormatter.format(paymentDatesWithinLockoutThreshold.get(0)[1]) + " " + getString(R.string.direct_deposit_activation_advisory2) + " <font color=\"red\">" + dateFormatter.format(paymentDatesWithinLockoutThreshold.get(0)[1]) + "</font> " + getString(R.string.direct_deposit_activation_advisory3) + " <font color=\"red\">" + dateFormatter.format(paymentDatesWithinLockoutThreshold.get(0)[0]) + "</font> " + getString(R.string.direct_deposit_activation_advisory4);
						directDepositFragment.DisplayActivateConfirmDialog(dialogMessage);
					}
				} else if (action==1) {
					// A null message makes DisplayDeleteConfirmDialog fall back to its default
					// confirm text.
					String dialogMessage=null;
					if (paymentDatesWithinLockoutThreshold.size() > 0) {
						DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
						dialogMessage = getString(R.string.direct_deposit_deactivation_advisory1) + " " + timeFormatter.format(paymentDatesWithinLockoutThreshold.get(0)[1]) + " " + getString(R.string.direct_deposit_deactivation_advisory2) + " <font color=\"red\">" + dateFormatter.format(paymentDatesWithinLockoutThreshold.get(0)[1]) + "</font> " + getString(R.string.direct_deposit_deactivation_advisory3) + " <font color=\"red\">" + dateFormatter.format(paymentDatesWithinLockoutThreshold.get(0)[0]) + "</font> " + getString(R.string.direct_deposit_deactivation_advisory4);
					}
					directDepositFragment.DisplayDeleteConfirmDialog(dialogMessage);
				}
			}
	    }

		new RetrieveLatestDatesTask().execute(this);
	}
	
	private void displayDirectDepositActivateScreen() {
		EasyTracker.getTracker().trackView("OLS/DirectDeposit/Activate Direct Deposit");
		Bundle data = new Bundle();
		// The app name decides both the fromBMILive argument and the second flag passed to
		// loadNewFragment.
		if(app.getName().equals("BMI Live"))
		{
			data.putBoolean("fromBMILive", true);
			loadNewFragment(new DirectDepositActivateFragment(), false, data);
		}
		else
		{
			data.putBoolean("fromBMILive", false);
			loadNewFragment(new DirectDepositActivateFragment(), true, data);
		}
	}
	
	private void DisplayActivateConfirmDialog(String messageAddendum)
	{
		// A null or empty addendum selects the default activate question; otherwise the
		// HTML-marked advisory built by the date check is shown.
		final Dialog dialog = NotificationUtil.notifyInApp(getActivity(), getString(R.string.direct_deposit_confirm_activate_header), (messageAddendum!=null && messageAddendum.length() > 0) ? messageAddendum : getString(R.string.direct_deposit_confirm_activate_question), true,true);
		dialog.show();
		
		TextView okButton = (TextView)dialog.findViewById(R.id.dialog_ok);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if(Connectivity.isOnline(context))
				{
					// The progress bar set visible in the date check stays up while the activate
					// screen loads; only the cancel paths hide it.
					progressBar.setVisibility(View.VISIBLE);
					displayDirectDepositActivateScreen();
				}
				else
				{
					Connectivity.displayConnectionError(getActivity());
				}
			}
		});

		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				EasyTracker.getTracker().trackEvent("UI", "OLS/DirectDeposit/Activate/Cancel", "Success",1L);
				progressBar.setVisibility(View.GONE);
				dialog.dismiss();
			}
		});

		// Back or outside-tap cancellation must also hide the progress bar shown before the dialog
		// opened.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialogInterface) 
			{
				EasyTracker.getTracker().trackEvent("UI", "OLS/DirectDeposit/Activate/Cancel", "Success",1L);
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	private void DisplayDeleteConfirmDialog(String messageAddendum)
	{
		// Same message fallback as the activate dialog, using the default delete confirmation when
		// no cutoff has passed.
		final Dialog dialog = NotificationUtil.notifyInApp(getActivity(), getString(R.string.direct_deposit_confirm_delete_header), (messageAddendum!=null && messageAddendum.length() > 0) ? messageAddendum : getString(R.string.direct_deposit_confirm_delete), true,true);
		dialog.show();
		
		TextView okButton = (TextView)dialog.findViewById(R.id.dialog_ok);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EasyTracker.getTracker().trackEvent("UI", 
								"OLS/DirectDeposit/Delete/Confirm", "Success",1L);
				dialog.dismiss();
				if(Connectivity.isOnline(context))
				{
					progressBar.setVisibility(View.VISIBLE);
					// Only a confirmed, online delete reaches the server call.
					new DeleteFragmentTask().execute(); 
				}
				else
				{
					Connectivity.displayConnectionError(getActivity());
				}
			}
		});

		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				EasyTracker.getTracker().trackEvent("UI", 
							"OLS/DirectDeposit/Delete/Cancel", "Success",1L);
				progressBar.setVisibility(View.GONE);
				dialog.dismiss();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialogInterface) 
			{
				EasyTracker.getTracker().trackEvent("UI", 
								"OLS/DirectDeposit/Delete/Cancel", "Success",1L);
				progressBar.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Deletes the account's direct deposit in the background, then updates the view or shows an
	 * error on the UI thread.
	 */
	protected class DeleteFragmentTask extends AsyncTask<Void, Void, String[]>
	{
		@Override
		protected String[]	doInBackground(Void... params)
		{
			try
			{
				// Needs a non-null account, which is set once a single account is known.
				updateSuccess = PaymentInfoHelper.deletePaymentInfo(context, account.getAccountId());
			}
			catch (Exception e)
			{
				LOG.e(TAG, "failed to delete direct deposit information", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result)
		{
			super.onPostExecute(result);
			if(updateSuccess)
			{
				EasyTracker.getTracker().trackEvent("Service", 
						"OLS/DirectDeposit/Delete", "Success",1L);
				// Clearing the payment type makes the stored info read as not enabled without
				// reloading it.
				paymentInfo.setPaymentType(null);
				showDirectDepositInformation(false);
			}
			else
			{
				EasyTracker.getTracker().trackEvent("Service", 
						"OLS/DirectDeposit/Delete", "Unsuccessful",1L);
				Dialog dlg = NotificationUtil.okOnlyInApp(getActivity(), "Direct Deposit", "Unable To Delete Direct Deposit");
				dlg.show();
			}
			progressBar.setVisibility(View.GONE);
		}		
	}
	
    /**
     * Resolves the account, loads payment info and the future schedule off the UI thread, then
     * picks which view to show and builds the sorted payment dates.
     */
    protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]>
    {
    	/**
    	 * Holds the raw schedule between the two phases; it stays null if loading throws.
    	 */
    	private List<PaymentSchedule> futurePaymentSchedule = null;
        @Override
        protected String[] doInBackground(Void... params) 
        {
        	/**if activates Direct Deposit is from BMILive then list of availible accounts will show
        	 * if the availible accounts is one then info of that account will show 
        	 * 
        	 */
        	if(account == null)
    		{
    			// From BMI Live with no account chosen, more than one account builds a list
    			// adapter to pick from. Exactly one is selected directly. A load failure sets
    			// success to false.
    			if(fromBMILive){
    				try{
    					accounts = AccountHelper.loadAccounts(getActivity(),
	    						AuthenticationHelper.getUser().getUserId());    				 
    					if(accounts.size() > 1){    					
    						 accountListAdapter  = new AccountListAdapter(context, R.layout.nav_list_item, accounts);
    					}
    					if(accounts.size() == 1){
    						account = accounts.get(0);    						
    					}
    				}catch(Exception e)
    				{
    					success = false;
    				}
    			}else 
    			{
    				// Outside BMI Live, account selection is left to checkAccounts.
    				checkAccounts();
    			}
    		}
	
    		// Still null when several accounts exist, so payment info is not loaded until the user
    		// picks one.
    		if(account != null)
    		{
	            try
	            {
	            	paymentInfo = PaymentInfoHelper.loadPaymentInfo(context, account.getAccountId());
	            }
	            catch (Exception e)
				{
					LOG.e(TAG, "failed to retrieve direct deposit feed", e);
					success = false;
				}
    		}
            // Schedule failures are swallowed so they never set success to false; they only leave
            // the schedule null, which suppresses the notice and the lockout checks.
            try
            {
            	futurePaymentSchedule = PaymentScheduleHelper.loadFuturePaymentDates(getActivity());            	
            }
            catch (Exception e)
			{
            	
			} 
            return null;
        }
        
        @Override
        protected void onPostExecute(String[] result) 
        {
        	super.onPostExecute(result);

        	
    		if(success)
    		{
    			// Checked first: a list of several accounts wins over any payment info.
    			if (accountListAdapter != null) 
    			{
    				LOG.d(TAG, "show accounts");
    				TextView listHeader = (TextView)root.findViewById(R.id.list_header_text);
    				listHeader.setText(getString(R.string.accounts_heading));
    				showAccountList();
	    			contentContainer.setVisibility(View.VISIBLE);
	    			progressBar.setVisibility(View.GONE);
    			} 
	    		else if(paymentInfo != null)
    			{
    				setText();
					showDirectDepositInformation(hasDirectDepositEnabled());
    				setOnClicks();
	    			root.findViewById(R.id.direct_deposit_container).setVisibility(View.VISIBLE);	    		
	    			progressBar.setVisibility(View.GONE);
    			}
	    		else if(account == null)
    			{
	    			// Reached when loading succeeded but no account was found; this text replaces
	    			// the spinner.
	    			progressSpinner.setVisibility(View.GONE);
	    			progressText.setText(getString(R.string.no_accounts));
    			}
    		}
    		else
    		{
    			Dialog dlg = NotificationUtil.okOnlyInApp(getActivity(), "Account Info", "Unable To Load Direct Deposit Info");
    			dlg.show();
    		}
    		
    		if (futurePaymentSchedule!= null && futurePaymentSchedule.size() > 0) 
    		{
    			futurePaymentDates = new ArrayList<Date>();
    			// Payments with no date are skipped, so the list can end up empty even when the
    			// schedule was not.
    			for(PaymentSchedule payment: futurePaymentSchedule)
    			{
    				Date thisPaymentDate = payment.getPaymentDate();
    				if(thisPaymentDate != null)
    				{
    					futurePaymentDates.add(thisPaymentDate);
    				}
    			}
    			
	    		// Ascending order puts the next payment at index 0, which both the notice here and
	    		// the date check depend on.
	    		Collections.sort(futurePaymentDates, new Comparator<Date>() 
	    		{
		            @Override
		            public int compare(final Date date1, final Date date2) 
		            {
		                return date1.before(date2) ? -1 : 1; 
		            } } );

	    		if(futurePaymentDates.size() > 0)
	    		{
		    		final Calendar calendar = Calendar.getInstance();
		    		calendar.setTime(futurePaymentDates.get(0));
		    		// The notice appears only within 48 days of the next payment. For a payment at
		    		// midnight on 1 March in a non-leap year, that window starts 12 January.
		    		calendar.add(Calendar.DATE, -48);
		    		final Date nextPaymentMinusDisplayThreshold = calendar.getTime();
		    		TextView dateAvailabilityNoticeLabel = (TextView)root.findViewById(R.id.dateAvailabilityNotice); 
		    		if (new Date().after(nextPaymentMinusDisplayThreshold)) 
		    		{
		    			calendar.setTime(futurePaymentDates.get(0));
		    			// The shown cutoff uses the 21-day activation rule, so the March 1 example
		    			// gives 8 February 19:30.
		    			calendar.add(Calendar.DATE, -21);
		    			calendar.add(Calendar.HOUR, 19);
		    			calendar.add(Calendar.MINUTE, 30);
		    			Date nextPaymentMinusCutoffThreshold = calendar.getTime();
		    			DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.LONG);
		    			DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.LONG);
		    			dateAvailabilityNoticeLabel.setText(Html.fromHtml(getString(R.string.direct_deposit_main_date_advisory1) + " " + timeFormatter.format(nextPaymentMinusCutoffThreshold) + " " + getString(R.string.direct_deposit_main_date_advisory2) + " <font color=\"red\">" + dateFormatter.format(nextPaymentMinusCutoffThreshold) + "</font> " + getString(R.string.direct_deposit_main_date_advisory3) + " <font color=\"red\">" + dateFormatter.format(futurePaymentDates.get(0)) + "</font> " + getString(R.string.direct_deposit_main_date_advisory4)));
		    		} else {
		    			// Outside the 48-day window the notice is cleared rather than hidden.
		    			dateAvailabilityNoticeLabel.setText("");
		    		}
	    		}
    		}
        }
    }
}
