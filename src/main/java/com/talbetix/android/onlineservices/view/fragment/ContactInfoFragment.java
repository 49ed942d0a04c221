/*
 * Shows the signed-in user's name and email address and lets them edit the email in place.
 * startEdit swaps the display text for an edit field and the normal header for an edit header. A
 * text watcher checks each change with RegEx.validateEmail and enables or disables the done button
 * to match. Done runs checkRequiredfields and then stopEdit(true), which saves through
 * SaveFragmentTask when the device is online. Every stopEdit call hides the keyboard and restores
 * view mode, and onStop calls it without saving, so leaving the screen drops unsaved edits.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.AuthenticationHelper;
import com.talbetix.android.onlineservices.data.helper.EntityHelper;
import com.talbetix.android.onlineservices.data.model.User;
import com.talbetix.android.onlineservices.utility.Connectivity;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.utility.RegEx;
import com.talbetix.android.onlineservices.view.activity.MainActivity;
import com.talbetix.android.onlineservices.view.activity.NavActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class ContactInfoFragment extends AppFragment implements EditableFragment {
	private static final String TAG = ContactInfoFragment.class.getSimpleName();
	
	/**
	 * Static, so the flag is shared by every instance and outlives any one fragment; only
	 * setEditMode writes it.
	 */
	private static boolean editMode = false;
	
	/**
	 * The address to save: stopEdit(true) sets it before starting SaveFragmentTask, which reads it
	 * in the background and again in onPostExecute.
	 */
	private String emailAddress = "";
	
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs these one after the
	 * other.
	 */
	private boolean updateSuccess;
	
	@Override
	public void onResume() {
		super.onResume();
			
		// --- Google Analytics: Start Tracking this fragment
		EasyTracker.getInstance().activityStart(getActivity());
		
		EasyTracker.getInstance().setContext(context);
		
		Tracker easyTracker = EasyTracker.getTracker();
		easyTracker.setAppScreen(getClass().getSimpleName());
	}
	
	@Override
	public void onStop() {
		super.onStop();
			
		// Leave edit mode without saving
		stopEdit(false);
		
		// --- Google Analytics: Stop Tracking
		EasyTracker.getInstance().activityStop(getActivity());
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Throws ClassCastException if the host is not a NavActivity; startEdit and stopEdit
		// depend on navActivity being set here.
		navActivity = (NavActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// --- Google Analytics: Start Tracking this fragment
		EasyTracker.getInstance().activityStart(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		EasyTracker.getTracker().trackView("OLS/Contact Info");
		
		// Assumes a signed-in user; a null user would fail on the next line.
		User authUser = AuthenticationHelper.getUser();
		String emailString = authUser.getEmailAddress();
		
		root = inflater.inflate(R.layout.contact_info_main, null);
		// The screen opens in view mode with the edit header hidden.
		root.findViewById(R.id.edit_header).setVisibility(View.GONE);
		
		TextView acctName = (TextView) root.findViewById(R.id.bmiAccountName);
		acctName.setText(authUser.getFullName());
		
		TextView emailLbl = (TextView) root.findViewById(R.id.textEmail);
		emailLbl.setText(emailString);
		
		addShowMenuOnClick();
		showInfo();
		showEditIcon();
		showTitle(getString(R.string.contact_info_name));
		
		setOnClick();

		return root;
	}
	
	@Override
	public void stopEdit() {
		stopEdit(false);
	}
	
	public void stopEdit(boolean saveChanges) {
		// This local EditText shadows the emailAddress field, which is why the field is reached
		// through this.emailAddress below.
		EditText emailAddress = (EditText) root.findViewById(R.id.textEditEmail);
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(emailAddress.getWindowToken(),0);
		
		if (saveChanges) {
			CharSequence newemail = emailAddress.getText();
			 
			this.emailAddress = newemail.toString();	
			
			// When offline only an error is shown and nothing is saved; the field still holds the
			// new address, but the display keeps the old one.
			if(Connectivity.isOnline(context))
	    	    new SaveFragmentTask().execute();
	    	else
	    		Connectivity.displayConnectionError(getActivity());
			
			navActivity.setAppFragment(this);
		}

		// These steps run whether or not changes were saved, so the screen always returns to view
		// mode.
		TextView emailAddressDisp = (TextView) root.findViewById(R.id.textEmail);
		root.findViewById(R.id.textEditEmail).setVisibility(View.GONE);
		emailAddressDisp.setVisibility(View.VISIBLE);

		navActivity.setEditing(false);

		root.findViewById(R.id.edit_header).setVisibility(View.GONE);
		root.findViewById(R.id.header).setVisibility(View.VISIBLE);

		setEditMode(false);

	}

	@Override
	public void startEdit() {

		// Registers this fragment with the nav activity before the edit layout is shown.
		navActivity.setAppFragment(this);

		navActivity.setEditing(true);

		root.findViewById(R.id.edit_header).setVisibility(View.VISIBLE);
		root.findViewById(R.id.header).setVisibility(View.GONE);

		root.findViewById(R.id.textEmail).setVisibility(View.GONE);
		root.findViewById(R.id.textEditEmail).setVisibility(View.VISIBLE);

		setEditMode(true);

		((TextView) root.findViewById(R.id.textEditEmail)).setText(((TextView) root.findViewById(R.id.textEmail)).getText());
	}
	
	/**
	 * Only a MainActivity host gets the flags, and back override is the inverse of editing:
	 * enabling edit mode sets override back to false. Other hosts only update the static flag.
	 */
	public void setEditMode(boolean enabled) {
		 FragmentActivity activity = getActivity();
		 if (activity instanceof MainActivity) {
			 ((MainActivity) activity).setEditing(enabled);
			 ((MainActivity) activity).setOverrideBack(!enabled);
		 }
		 
		 editMode = enabled;
	}
	 
	public boolean getEditMode() {
		return editMode;
	}
	
	protected void setOnClick() {
		ImageView editBtn = (ImageView) root.findViewById(R.id.header_edit_icon);
		editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startEdit();
			}
		});
		
		RelativeLayout doneEdit = (RelativeLayout) root.findViewById(R.id.done_editing);
		doneEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	

				if (checkRequiredfields()) {	
					stopEdit(true);
				} else {
					final Dialog dialog = NotificationUtil.errorInApp(getActivity(),
							getString(R.string.dialog_form_contact_info_invalid_email_format_header),
							getString(R.string.dialog_form_contact_info_invalid_email_format_body));
					dialog.show();						
				}
			}
		});
		
		// Final alias of the done button so the anonymous watcher below can capture it.
		final View doneButton = doneEdit;
		
		final EditText textEditEmail = (EditText) root.findViewById(R.id.textEditEmail);
		textEditEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				
				String email = textEditEmail.getText().toString();
				// Runs on every keystroke. An invalid address disables done, hides the check mark
				// without freeing its space and shows the error in red italics; a valid one
				// restores the gray done text.
				boolean emailValid = RegEx.validateEmail(email);
				
				ImageView headerCheckMarkIcon = (ImageView) root.findViewById(R.id.header_checkmark_icon);
				TextView doneText = (TextView) root.findViewById(R.id.done_text);
				
				if (emailValid) {
					doneButton.setEnabled(true);
					headerCheckMarkIcon.setVisibility(View.VISIBLE);
					doneText.setTextColor(getResources().getColor(R.color.text_gray));
					doneText.setText(R.string.bmi_live_done_edit_text);
				} else {
					doneButton.setEnabled(false);
					headerCheckMarkIcon.setVisibility(View.INVISIBLE);
					doneText.setTextColor(getResources().getColor(R.color.red));
					
					String errorString = getResources().getString(R.string.dialog_form_contact_info_invalid_email_format_body);
					// The error string is placed inside HTML, so any markup in the resource is
					// interpreted.
					doneText.setText(Html.fromHtml("<i>"+errorString+"</i>"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
	}
	
	private boolean checkRequiredfields() {
		
		EditText editEmail = (EditText) root.findViewById(R.id.textEditEmail);
		
		String emailString = editEmail.getText().toString();
    	
	    boolean fieldsAreValid = true;
	    
	    boolean emailOK = RegEx.validateEmail(emailString);
	    
	    if (!emailOK) {
	    	// A hint shows only while the field is empty, so the red hint color is visible only in
	    	// that case.
	    	editEmail.setHintTextColor(getResources().getColor(R.color.red));
	    	fieldsAreValid = false;
	    }
      
	    // A blank or all-space address such as "  " fails even if it passed the regex check;
	    // either failure makes the method return false.
	    if (emailString.trim().equals(""))
	    	fieldsAreValid = false;
	       
	    return fieldsAreValid;
	}
		
	protected class SaveFragmentTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			
			// Only a positive user id is saved; otherwise the save reads as failed.
			updateSuccess = false;
			// Reads the cached user on the background thread; a user id of zero or less skips the
			// save.
			int userId = AuthenticationHelper.getUser().getUserId();
			
			if (userId > 0) {
				try {
					// A thrown exception leaves updateSuccess false, so the save reads as failed.
					updateSuccess = EntityHelper.setEntityEmail(context, userId, emailAddress);
				} catch (Exception e) {
					LOG.e(TAG, "failed to save email address", e);
				}
			}
				
			return null;
		}
		
		@Override
		protected void onPostExecute(String result[]) {
			super.onPostExecute(result);
			
			// Fetched on the main thread so the cached user can be updated with the saved address,
			// which the next onCreateView then shows.
			User authUser = AuthenticationHelper.getUser();
			
			if (updateSuccess) {
				
				// --- Google Analytics
				EasyTracker.getTracker().trackEvent("Service", "OLS/ContactInfo/Submit", "Success", 1L);
				
				TextView emailText = (TextView) root.findViewById(R.id.textEmail);
				emailText.setText(emailAddress);
				emailText.requestFocus();
				
				authUser.setEmailAddress(emailAddress);
				
				// stopEdit has already hidden the edit field, so this only confirms view mode once
				// the save is done.
				root.findViewById(R.id.textEditEmail).setVisibility(View.GONE);
				emailText.setVisibility(View.VISIBLE);
				
				NotificationUtil.okOnlyInApp(getActivity(), "Save Successful", "Email Saved").show();
			} else {
				// On failure the display still shows the old address and the cached user is left
				// unchanged.
				EasyTracker.getTracker().trackEvent("Service", "OLS/ContactInfo/Submit", "Unsuccessful", 1L);
				NotificationUtil.okOnlyInApp(getActivity(), "Save Email Failed", "Unable to save email").show();
			}
		}

	}
	
}
