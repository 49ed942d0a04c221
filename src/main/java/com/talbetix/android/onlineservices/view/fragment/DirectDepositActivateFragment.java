package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.GenericWebViewHelper;
import com.talbetix.android.onlineservices.data.helper.PaymentInfoHelper;
import com.talbetix.android.onlineservices.data.model.PaymentInfo;
import com.talbetix.android.onlineservices.utility.Connectivity;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import org.apache.http.HttpResponse;

public class DirectDepositActivateFragment extends AppFragment{
	
	private static final String TAG = DirectDepositFragment.class.getSimpleName();
	
	private PaymentInfo paymentInfo;
	private RadioButton checkingRadio;
	private RadioButton savingsRadio;
	private Dialog dialog;
	
	private boolean updateSuccess = false;
	private String Body = null;
	private boolean fromBMILive = false;
	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		
	}

	/**
	 * Overridden to make sure analytics data is tracked for this screen.
	 */
	@Override
	public void onResume() {
		
		super.onResume();
	
		//Start analytics tracking for this screen
		EasyTracker.getInstance().activityStart(this.getActivity());
		EasyTracker.getInstance().setContext(this.context);
		Tracker tracker = EasyTracker.getTracker();
		tracker.setAppScreen(this.getClass().getSimpleName());
		
		
	}
	
	/**
	 * Overridden to make sure analytics data is tracked for this screen.
	 */
	@Override
	public void onStop() {
		
		super.onStop();
		
		EasyTracker.getInstance().activityStop(this.getActivity());
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The field is only set when the argument is true, so fromBMILive keeps its default of
		// false otherwise. getArguments() must not be null here.
		if(this.getArguments().getBoolean("fromBMILive")){
			fromBMILive = this.getArguments().getBoolean("fromBMILive");
		}
		
		// Inflated with a null parent, so the root's layout params are not resolved against the
		// container.
		root = inflater.inflate(R.layout.direct_deposit_activate, null);
		attachProgressViews();
		setText();
		setOnClicks();

		showTitle(app.getName());
		// The progress bar is hidden at start and shown only while the save runs.
		progressBar.setVisibility(View.GONE);
	
		return root;
		
	}
	
	/**
	 * Sets the on click actions.
	 */
	private void setOnClicks(){
		
		checkingRadio = (RadioButton) root.findViewById(R.id.checkingRadio);
		savingsRadio = (RadioButton) root.findViewById(R.id.savingsRadio);
		
		//Default the checking radio button to active
		checkingRadio.setChecked(true);
		
		// The row layouts and the radio buttons each get a handler, so tapping either the text row
		// or the button picks that type and clears the other.
		root.findViewById(R.id.checkingLayout).setOnClickListener(new View.OnClickListener() {
				
			//Handle the click of the checking radio button/text
			public void onClick(View view) {
				
				checkingRadio.setChecked(true);
				savingsRadio.setChecked(false);
	
			}
			
		});
		
		root.findViewById(R.id.checkingRadio).setOnClickListener(new View.OnClickListener() {
			
			//Handle the click of the checking radio button/text
			public void onClick(View view) {
				
				checkingRadio.setChecked(true);
				savingsRadio.setChecked(false);
	
			}
			
		});

		root.findViewById(R.id.savingsLayout).setOnClickListener(new View.OnClickListener() {
			
			//Handle the click of the savings radio button/text
			public void onClick(View view) {
								
				checkingRadio.setChecked(false);
				savingsRadio.setChecked(true);
	
			}
			
		});
		
		root.findViewById(R.id.savingsRadio).setOnClickListener(new View.OnClickListener() {
			
			//Handle the click of the savings radio button/text
			public void onClick(View view) {
								
				checkingRadio.setChecked(false);
				savingsRadio.setChecked(true);
	
			}
			
		});
		
		root.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			
			//Handle the click of the submit button
			public void onClick(View view) {
								
				// The checks run in order: every field filled, then account numbers match, then
				// network available. Only the first failing check shows its error.
				if(isFormComplete()){
					if(accountNumbersMatch()){
						if(Connectivity.isOnline(context)){	
							//Add analytics tracking
							EasyTracker.getTracker().trackEvent("Service", "OLS/Service/DirectDeposit/Submit/", "Success", Long.valueOf(1));
							// The disclaimer is fetched over the network first; its dialog opens
							// from GetDisclaimerTask.onPostExecute.
							prepareDisclaimer();
						}else{
							Connectivity.displayConnectionError(getActivity());
						}	
					}else{
						displayAcctMismatchError();
					}
				}else{
					displayIncompleteError();
				}
	
			}
			
		});
	
	}
	
	/**
	 * Sets the current page content.
	 */
	private void setText(){
		
		((TextView) root.findViewById(R.id.bmiAcctName)).setText(account.getAccountName());
		
		((TextView) root.findViewById(R.id.bmiAcctNumber)).setText("BMI Account # " + account.getAccountId());
		
	}
	
	/**
	 * Confirms that all of the form fields are populated.
	 * 
	 * @return boolean to indicates if the form fields are all populated.
	 */
	private boolean isFormComplete(){
		
		// Every field is checked, with no early return; the result is false if any field is blank.
		boolean complete = true;

		if(((EditText) root.findViewById(R.id.accountHolderName)).getText().toString().trim().equals("")){
			complete = false;
		}
		
		if(((EditText) root.findViewById(R.id.bankRoutingNumber)).getText().toString().trim().equals("")){
			complete = false;
		}
		
		if(((EditText) root.findViewById(R.id.bankAccountNumber)).getText().toString().trim().equals("")){
			complete = false;
		}
		
		// This field is the only one not trimmed, so a confirm field of only spaces passes here;
		// accountNumbersMatch then trims it and reports a mismatch instead of an incomplete form.
		if(((EditText) root.findViewById(R.id.bankAccountNumberConfirm)).getText().toString().equals("")){
			complete = false;
		}
		
		return complete;
		
	}

	/**
	 * Confirms that the values of the bank account number fields match.
	 * 
	 * @return boolean to indicate if the bank account numbers match.
	 */
	private boolean accountNumbersMatch(){
		
		// Both sides are trimmed, so entries that differ only by leading or trailing spaces count
		// as a match.
		return ((EditText) root.findViewById(R.id.bankAccountNumber)).getText().toString().trim().equals(((EditText) root.findViewById(R.id.bankAccountNumberConfirm)).getText().toString().trim());
		
	}
	
	/**
	 * Creates and executes a GetDisclaimerTask.
	 */
	private void prepareDisclaimer(){
		
		new GetDisclaimerTask().execute();
		
	}
		
	/**
	 * Displays a disclaimer dialog.
	 */
	private void displayDisclaimer(){
		
		//Add analytics tracking
		EasyTracker.getTracker().trackEvent("Service", "OLS/Service/DirectDeposit/Submit/Authorization", "Success", Long.valueOf(1));
		
		//Create the disclaimer dialog with its header and body
		dialog = NotificationUtil.acceptInApp(getActivity(), getString(R.string.dialog_direct_deposit_disclaimer_header), Body);
		
		//Submit button. On submission, create a new PaymentInfo object and call the SaveFragmentTask
		dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				EasyTracker.getTracker().trackEvent("UI", "OLS/Service/DirectDeposit/SubmitFromAuthorization", "Success", Long.valueOf(1));
				
				dialog.dismiss();
				
				// Connectivity is checked again because time may pass between the first check on
				// submit and this press of the disclaimer's OK button.
				if(Connectivity.isOnline(context)){
					
					// The PaymentInfo is built only after the disclaimer is accepted, using the
					// trimmed field values as they are at that moment.
					paymentInfo = new PaymentInfo();
					
					paymentInfo.setBankAcctHolderName(((EditText) root.findViewById(R.id.accountHolderName)).getText().toString().trim());
					paymentInfo.setBankRoutingNumber(((EditText) root.findViewById(R.id.bankRoutingNumber)).getText().toString().trim());
					paymentInfo.setBankAcctNumber(((EditText) root.findViewById(R.id.bankAccountNumber)).getText().toString().trim());
					
					// The two radio buttons are kept mutually exclusive by the click handlers in
					// setOnClicks, so anything other than checking is sent as SAVINGS.
					if(checkingRadio.isChecked()){
						paymentInfo.setAccountType("CHECKING");
					}else{
						paymentInfo.setAccountType("SAVINGS");
					}
					
					// The progress bar is shown before the save starts; onPostExecute hides it on
					// both success and failure.
					progressBar.setVisibility(View.VISIBLE);
					new SaveFragmentTask().execute();
					
				}else{
					Connectivity.displayConnectionError(getActivity());
				}
				
			}
			
		});
	
		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//Add analytics tracking
				EasyTracker.getTracker().trackEvent("UI", "OLS/Service/DirectDeposit/CancelFromAuthorization", "Success", Long.valueOf(1));
				((DataHolder) navActivity).setFromBMILive(false);
				
				dialog.dismiss();
				
			}
			
		});
		
		dialog.show();
		
	}
	
	/**
	 * Displays error for incomplete form submit.
	 */
	private void displayIncompleteError(){
		
		Dialog dialog = NotificationUtil.errorInApp(getActivity(), getString(R.string.dialog_form_incomplete_error_header), getString(R.string.dialog_form_incomplete_error_body));
		dialog.show();
		// The OK listener is attached after show(). The handler dismisses the local dialog, not
		// the field of the same name.
		dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				
			}
			
		});
		
	}
	
	/**
	 * Displays error for mismatched bank account numbers.
	 */
	private void displayAcctMismatchError(){
		
		Dialog dialog = NotificationUtil.errorInApp(getActivity(), getString(R.string.dialog_error_header), getString(R.string.dialog_direct_deposit_account_mismatch_body));
		dialog.show();
		dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				
			}
			
		});
		
	}
	
	
	/**
	 * Runs the save off the main thread; updateSuccess is written here in doInBackground and read
	 * in onPostExecute, so the flag carries the result across threads.
	 */
	protected class SaveFragmentTask extends AsyncTask<Void, Void, String[]> {
		
		private String failureReason = null;
				
		protected String[] doInBackground(Void... unused) {
					
			try {
				
				HttpResponse[] responseHolder = new HttpResponse[1];
			
				//Call the payment info helper to save the direct deposit information
				updateSuccess = PaymentInfoHelper.setPaymentInfo(context, account.getAccountId(), paymentInfo, responseHolder);
				
				if(!updateSuccess){
					// Reached only when the helper returns false without throwing;
					// responseHolder[0] is the response the helper stored, and its reason phrase
					// becomes the text shown in the failure dialog.
					failureReason = responseHolder[0].getStatusLine().getReasonPhrase();
				}
				
			}catch (Exception e) {
				
				//Log the error
				LOG.e(TAG, "Failed to save direct deposit information");
				
			}
				
			// The result array is never used; the outcome travels through updateSuccess and
			// failureReason instead.
			return null;
				
		}
			
		protected void onPostExecute(String[] result) {
			
			super.onPostExecute(result);
			
			// If doInBackground threw, updateSuccess keeps its earlier value, which is false
			// unless an earlier save succeeded, and failureReason stays null, so the dialog then
			// shows "(null)".
			if(updateSuccess){
				
				((DataHolder) navActivity).setFromBMILive(false);
				
				if(entity != null){
					entity.setDirectDepositEnabled(true);
				}
				
				FragmentManager fm = getActivity().getSupportFragmentManager();
				
				// On the normal path this screen is popped to go back; when it was opened from BMI
				// Live, BmiLiveMainFragment is loaded in its place instead.
				if(!fromBMILive){
					fm.popBackStack();
				}else{
					Fragment fragment = new BmiLiveMainFragment();
					loadNewFragment(fragment, true);
				}
				
				
				
			}else{
				
				Dialog dlg = NotificationUtil.notifyInApp(DirectDepositActivateFragment.this.getActivity(), "Direct Deposit", "Unable To Activate Direct Deposit (" + failureReason + ")");
				dlg.show();					
			}
			
			progressBar.setVisibility(View.GONE);
			
		}
	
	}
	
	/**
	 * Fetches the disclaimer text into Body, then shows the disclaimer dialog, or an error when the
	 * fetch failed and Body is null.
	 */
	protected class GetDisclaimerTask extends AsyncTask<Void, Void, String[]> {
				
		protected String[] doInBackground(Void... unused) {
					
			try {
			
				//Call the generic helper to retrieve the disclaimer text
				GenericWebViewHelper helper = new GenericWebViewHelper();
				// Body is a fragment field, so a later submit reuses whatever this call last
				// stored.
				Body = helper.getGenericWebview("notices", "directdeposit");
			
			} catch (Exception e) {
				
				//Log the error
				LOG.e(TAG, "Failed to retrieve legal disclaimer");
				Body = null;
				
			}
				
			return null;
			
		}
			
		protected void onPostExecute(String[] result) {
				
			super.onPostExecute(result);
			
			if (Body == null) {
				NotificationUtil.errorInApp(getActivity(), "Error", "Failed to retrieve legal disclaimer\n").show();
			} else {
				displayDisclaimer();
			}
		}
	
	}
}
